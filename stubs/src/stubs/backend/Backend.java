// Stand-in for the app's backend: the Firebase project (Realtime Database, Firestore, callable
// Functions), the REST server behind Urls/base_url and the VPN node, served on this machine.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * One small HTTP server holding the data file's tree in memory. Writes are kept in memory only.
 * The address comes from the system property backend.url, the data file from backend.data.
 */
public class Backend {

    private static HttpServer server;
    private static JsonObject data;

    /** Credentials issued by this backend: username to password. */
    private static final Map<String, String> issued = new HashMap<>();
    private static final Set<String> sessions = new HashSet<>();
    private static final SecureRandom random = new SecureRandom();
    /** The access log: method and path of each request, in the order they came. */
    private static final List<String> served = new ArrayList<>();

    /** The backend's address, without a trailing slash. */
    public static String url() {
        String url = System.getProperty("backend.url", "http://127.0.0.1:8780");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The live data tree, loaded from the data file on first use. */
    public static synchronized JsonObject data() {
        if (data == null) {
            data = load();
        }
        return data;
    }

    /** A copy of the access log. */
    public static synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        data();
        URI uri = URI.create(url());
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(uri.getHost(), port(uri)), 0);
            created.createContext("/", Backend::handle);
            created.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            // The server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(created::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = created;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend could not listen at " + url(), e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend listening at " + url());
        Thread.currentThread().join();
    }

    private static String dataPath() {
        return System.getProperty("backend.data", "stubs/backend/data.json");
    }

    private static int port(URI uri) {
        return uri.getPort() == -1 ? 80 : uri.getPort();
    }

    /**
     * Reads the data file and points the addresses in it at this backend: Urls/base_url, each
     * node's nodeIP and nodePort unless the node gives them, and flag paths starting with "/".
     */
    private static JsonObject load() {
        String path = dataPath();
        JsonObject tree;
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            tree = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend data file " + path + " could not be read", e);
        }
        URI uri = URI.create(url());
        tree.getAsJsonObject("database").getAsJsonObject("Urls").addProperty("base_url", url());
        if (tree.has("nodes")) {
            for (JsonElement element : tree.getAsJsonArray("nodes")) {
                JsonObject node = element.getAsJsonObject();
                if (!node.has("nodeIP")) {
                    node.addProperty("nodeIP", uri.getHost());
                }
                if (!node.has("nodePort")) {
                    node.addProperty("nodePort", port(uri));
                }
                String flag = node.get("flagImageUrl").getAsString();
                if (flag.startsWith("/")) {
                    node.addProperty("flagImageUrl", url() + flag);
                }
            }
        }
        return tree;
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return json(code, body);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (Backend.class) {
                served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getQuery(), body);
            }
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject parseObject(byte[] body) {
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Reply route(String method, String path, String query, byte[] body) {
        if (path.startsWith("/functions/") && method.equals("POST")) {
            JsonElement argument = parseObject(body).get("data");
            JsonObject request = argument != null && argument.isJsonObject() ? argument.getAsJsonObject() : new JsonObject();
            return function(path.substring("/functions/".length()), request);
        }
        if ((path.equals("/database") || path.startsWith("/database/")) && method.equals("GET")) {
            return json(200, databaseValue(path.substring("/database".length())));
        }
        if (path.startsWith("/firestore/")) {
            return firestore(method, path.substring("/firestore/".length()), body);
        }
        if (path.startsWith("/flags/") && method.equals("GET")) {
            return flag(path.substring("/flags/".length()));
        }
        if (method.equals("POST")) {
            switch (path) {
                case "/noon/getvpnuserpass":
                    return json(200, credentials(parseObject(body)));
                case "/noon/claimtrial":
                    JsonObject trial = new JsonObject();
                    trial.addProperty("claimTrialSuccess", false);
                    trial.addProperty("claimTrialDisplayMessage", message("claimTrialDisplayMessage"));
                    return json(200, trial);
                case "/noon/markandroiddevicepremium":
                    JsonObject purchase = new JsonObject();
                    purchase.addProperty("purchaseProcessCompleted", true);
                    purchase.addProperty("purchaseVerified", false);
                    purchase.addProperty("purchaseProcessDisplayMessage", message("purchaseProcessDisplayMessage"));
                    return json(200, purchase);
                case "/vpn/connect":
                    return vpnConnect(parseObject(body));
                case "/vpn/echo":
                    if (!sessions.contains(queryValue(query, "session"))) {
                        return error(401, "unknown session");
                    }
                    return new Reply(200, "application/octet-stream", body);
                case "/vpn/disconnect":
                    sessions.remove(queryValue(query, "session"));
                    return json(200, new JsonObject());
                default:
                    break;
            }
        }
        return error(404, "no route for " + method + " " + path);
    }

    /** A flag image from the folder flags beside the data file; 404 for a name it does not hold. */
    private static Reply flag(String name) {
        File file = new File(new File(new File(dataPath()).getParentFile(), "flags"), name);
        if (name.contains("/") || !file.isFile()) {
            return error(404, "no flag " + name);
        }
        try {
            return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return error(500, String.valueOf(e));
        }
    }

    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static Reply function(String name, JsonObject request) {
        JsonElement result;
        switch (name) {
            case "onCallGenInitResponse":
                result = initResponse(request);
                break;
            case "onCallGetStandardVpnNodeUserPass":
            case "onCallGetRewardedVpnNodeUserPass":
                result = credentials(request);
                break;
            case "onCallGetFaqs":
                JsonObject faqs = new JsonObject();
                faqs.add("faqsResArray", data.has("faqs") ? data.get("faqs").deepCopy() : new JsonArray());
                result = faqs;
                break;
            default:
                return error(404, "no function " + name);
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        return json(200, body);
    }

    private static JsonElement databaseValue(String path) {
        JsonElement value = data.get("database");
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (value == null || !value.isJsonObject()) {
                return JsonNull.INSTANCE;
            }
            value = value.getAsJsonObject().get(segment);
        }
        return value == null ? JsonNull.INSTANCE : value;
    }

    /** GET reads a document, PUT replaces it, POST changes the named fields of an existing one. */
    private static Reply firestore(String method, String path, byte[] body) {
        String[] parts = path.split("/");
        if (parts.length != 2) {
            return error(400, "expected /firestore/<collection>/<document>");
        }
        JsonObject collections = data.getAsJsonObject("firestore");
        JsonObject collection = collections.getAsJsonObject(parts[0]);
        JsonObject document = collection == null ? null : collection.getAsJsonObject(parts[1]);
        switch (method) {
            case "GET":
                return document == null ? error(404, "no document " + path) : json(200, document);
            case "PUT":
                if (collection == null) {
                    collection = new JsonObject();
                    collections.add(parts[0], collection);
                }
                collection.add(parts[1], parseObject(body));
                return json(200, new JsonObject());
            case "POST":
                if (document == null) {
                    return error(404, "no document " + path);
                }
                for (Map.Entry<String, JsonElement> field : parseObject(body).entrySet()) {
                    document.add(field.getKey(), field.getValue());
                }
                return json(200, new JsonObject());
            default:
                return error(405, method + " not allowed");
        }
    }

    private static String message(String name) {
        return data.getAsJsonObject("messages").get(name).getAsString();
    }

    /**
     * The record of the calling device, made from deviceDefaults on its first request and kept.
     * intPkDeviceID numbers devices in the order they first appear.
     */
    private static JsonObject device(JsonObject request) {
        String deviceID = request.has("deviceID") ? request.get("deviceID").getAsString() : "";
        if (!data.has("devices")) {
            data.add("devices", new JsonObject());
        }
        JsonObject devices = data.getAsJsonObject("devices");
        JsonObject device = devices.getAsJsonObject(deviceID);
        if (device == null) {
            device = data.getAsJsonObject("deviceDefaults").deepCopy();
            device.addProperty("intPkDeviceID", devices.size() + 1);
            devices.add(deviceID, device);
        }
        return device;
    }

    private static JsonObject initResponse(JsonObject request) {
        JsonObject response = data.getAsJsonObject("init").deepCopy();
        for (Map.Entry<String, JsonElement> field : device(request).entrySet()) {
            response.add(field.getKey(), field.getValue().deepCopy());
        }
        if (data.has("nodes")) {
            JsonArray nodesArray = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("nodes")) {
                JsonObject node = element.getAsJsonObject();
                JsonObject listed = new JsonObject();
                for (String key : new String[]{"listPlaceNumber", "isFreeOrTrialOrPremium", "displayString",
                        "flagImageUrl", "routeID", "routePrefix"}) {
                    listed.add(key, node.get(key));
                }
                nodesArray.add(listed);
            }
            response.add("nodesArray", nodesArray);
        }
        return response;
    }

    private static boolean isAuto(JsonObject node) {
        return node.get("routePrefix").getAsString().equalsIgnoreCase("Auto");
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /**
     * Credentials for the node the route asks for. "Auto" or an unknown route gets the first real
     * node. A premium node asked by a free device answers resetSessionAndStartOver; a node under
     * maintenance answers credentials for the first real node plus forceSelectFirstRoute.
     */
    private static JsonObject credentials(JsonObject request) {
        JsonObject response = new JsonObject();
        JsonArray nodes = data.has("nodes") ? data.getAsJsonArray("nodes") : new JsonArray();
        JsonObject first = null;
        JsonObject asked = null;
        String routePrefix = text(request, "routePrefix");
        String routeID = text(request, "routeID");
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            if (first == null && !isAuto(node)) {
                first = node;
            }
            if (asked == null && (node.get("routePrefix").getAsString().equalsIgnoreCase(routePrefix)
                    || node.get("routeID").getAsString().equalsIgnoreCase(routeID))) {
                asked = node;
            }
        }
        if (first == null) {
            return response;
        }
        JsonObject node = asked == null || isAuto(asked) ? first : asked;

        if (node.get("isFreeOrTrialOrPremium").getAsInt() != 1
                && device(request).get("isFreeOrTrialOrPremium").getAsInt() == 1) {
            response.addProperty("resetSessionAndStartOver", true);
            response.addProperty("resetSessionMessage", message("resetSessionMessage"));
            return response;
        }
        boolean maintenance = node.has("underMaintenance") && node.get("underMaintenance").getAsBoolean();
        if (maintenance) {
            node = first;
        }

        String username = "vpn" + token(4);
        String password = token(12);
        issued.put(username, password);
        response.addProperty("username", username);
        response.addProperty("password", password);
        response.add("maxSessionTimeMilliSeconds", data.get("maxSessionTimeMilliSeconds"));
        response.add("nodeIP", node.get("nodeIP"));
        response.add("nodePort", node.get("nodePort"));
        if (maintenance) {
            response.addProperty("forceSelectFirstRoute", true);
        }
        return response;
    }

    private static String token(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Reply vpnConnect(JsonObject request) {
        String password = issued.get(text(request, "username"));
        if (password == null || !password.equals(text(request, "password"))) {
            JsonObject refused = new JsonObject();
            refused.addProperty("error", "authentication failed");
            return json(401, refused);
        }
        String session = token(8);
        sessions.add(session);
        JsonObject accepted = new JsonObject();
        accepted.addProperty("session", session);
        return json(200, accepted);
    }
}
