// Stand-in for firebase-database's DatabaseReference (not served): reads one path of the
// backend's Realtime Database tree.
package com.google.firebase.database;

import com.google.gson.JsonParser;

import stubs.backend.BackendClient;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the current value and calls the listener with it on the main thread. The stand-in
     * tree does not change while the app runs, so no later call follows.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        BackendClient.execute(() -> {
            DataSnapshot snapshot = null;
            String failure;
            try {
                StringBuilder target = new StringBuilder("/database");
                for (String segment : path.split("/")) {
                    if (!segment.isEmpty()) {
                        target.append('/').append(BackendClient.segment(segment));
                    }
                }
                BackendClient.Response response = BackendClient.request("GET", target.toString(), null);
                if (response.code == 200) {
                    snapshot = new DataSnapshot(JsonParser.parseString(response.body));
                    failure = null;
                } else {
                    failure = BackendClient.errorMessage(response);
                }
            } catch (Exception e) {
                failure = String.valueOf(e);
            }
            final DataSnapshot value = snapshot;
            final String error = failure;
            BackendClient.onMain(() -> {
                if (error == null) {
                    listener.onDataChange(value);
                } else {
                    listener.onCancelled(new DatabaseError(error));
                }
            });
        });
        return listener;
    }
}
