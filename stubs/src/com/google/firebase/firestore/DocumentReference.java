// Stand-in for firebase-firestore's DocumentReference (not served): reads and writes one document
// on the backend (/firestore/<collection>/<document>).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Map;

import stubs.backend.BackendClient;

public class DocumentReference {

    private final String path;

    DocumentReference(String collection, String document) {
        path = "/firestore/" + BackendClient.segment(collection) + "/" + BackendClient.segment(document);
    }

    /** A missing document gives a snapshot whose exists() is false. */
    public Task<DocumentSnapshot> get() {
        return BackendClient.run(() -> {
            BackendClient.Response response = BackendClient.request("GET", path, null);
            if (response.code == 200) {
                return new DocumentSnapshot(JsonParser.parseString(response.body).getAsJsonObject());
            }
            if (response.code == 404) {
                return new DocumentSnapshot(null);
            }
            throw new Exception(BackendClient.errorMessage(response));
        });
    }

    /** Replaces the whole document with the given fields. */
    public Task<Void> set(Object data) {
        return write("PUT", new Gson().toJson(data));
    }

    /** Changes the named fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return write("POST", new Gson().toJson(data));
    }

    private Task<Void> write(String method, String body) {
        return BackendClient.run(() -> {
            BackendClient.Response response = BackendClient.request(method, path, body);
            if (response.code != 200) {
                throw new Exception(BackendClient.errorMessage(response));
            }
            return null;
        });
    }
}
