// Stand-in for the network layer of the Firebase client libraries: the Firebase stand-ins reach
// stubs.backend.Backend through it and get their results back as play-services Tasks.
package stubs.backend;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP/1.1 over a socket (HttpURLConnection has no PATCH), one request at a time on a
 * background thread, in the order they were made.
 */
public class BackendClient {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "backend-client");
        thread.setDaemon(true);
        return thread;
    });

    public static class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Runs the work on the background thread and completes the task on the main thread. */
    public static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        worker.execute(() -> {
            T result = null;
            Exception failure = null;
            try {
                result = work.call();
            } catch (Exception e) {
                failure = e;
            }
            final T value = result;
            final Exception error = failure;
            onMain(() -> {
                if (error == null) {
                    source.setResult(value);
                } else {
                    source.setException(error);
                }
            });
        });
        return source.getTask();
    }

    /** Runs the work on the background thread only, for callers that post their own results. */
    public static void execute(Runnable work) {
        worker.execute(work);
    }

    public static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Encodes one path segment, e.g. a document id. */
    public static String segment(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Response request(String method, String path, String body) throws IOException {
        URI uri = URI.create(Backend.url());
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        try (Socket socket = new Socket(uri.getHost(), port)) {
            socket.setSoTimeout(20000);
            OutputStream out = socket.getOutputStream();
            String head = method + " " + path + " HTTP/1.1\r\n"
                    + "Host: " + uri.getHost() + ":" + port + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + content.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.flush();

            InputStream in = new BufferedInputStream(socket.getInputStream());
            String status = readLine(in);
            int code = Integer.parseInt(status.split(" ")[1]);
            int length = -1;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            int b;
            while ((length < 0 || received.size() < length) && (b = in.read()) != -1) {
                received.write(b);
            }
            return new Response(code, new String(received.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** The message of a {"error":{"message":..}} answer, or the status code. */
    public static String errorMessage(Response response) {
        try {
            return JsonParser.parseString(response.body).getAsJsonObject()
                    .getAsJsonObject("error").get("message").getAsString();
        } catch (RuntimeException e) {
            return "HTTP " + response.code;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    /**
     * JSON as plain Java values: Map, List, String, Boolean, Long for whole numbers, Double for
     * the rest, null for JSON null.
     */
    public static Object plain(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(plain(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }
}
