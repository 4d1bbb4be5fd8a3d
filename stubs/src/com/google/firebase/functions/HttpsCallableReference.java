// Stand-in for firebase-functions' HttpsCallableReference (not served): posts the call to the
// backend's /functions/<name> as {"data": ...} and reads {"result": ...}.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendClient;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /** The data may be an org.json object or array, or plain maps, lists and values. */
    public Task<HttpsCallableResult> call(Object data) {
        JsonElement argument;
        if (data == null) {
            argument = JsonNull.INSTANCE;
        } else if (data instanceof JSONObject || data instanceof JSONArray) {
            argument = JsonParser.parseString(data.toString());
        } else {
            argument = new Gson().toJsonTree(data);
        }
        JsonObject body = new JsonObject();
        body.add("data", argument);
        String text = new Gson().toJson(body);
        return BackendClient.run(() -> {
            BackendClient.Response response = BackendClient.request("POST", "/functions/" + BackendClient.segment(name), text);
            if (response.code != 200) {
                throw new Exception(BackendClient.errorMessage(response));
            }
            JsonElement result = JsonParser.parseString(response.body).getAsJsonObject().get("result");
            return new HttpsCallableResult(BackendClient.plain(result));
        });
    }
}
