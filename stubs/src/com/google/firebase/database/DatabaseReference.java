// Stand-in for firebase-database's DatabaseReference (not served): reads one path of the
// backend's Realtime Database tree.
package com.google.firebase.database;

import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.backend.BackendClient;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Listeners attached by addValueEventListener and not yet removed, each with its path. */
    static final Map<ValueEventListener, String> attached = new ConcurrentHashMap<>();

    /**
     * Reads the current value and calls the listener with it on the main thread. The stand-in
     * tree does not change while the app runs, so no later call follows; the listener stays
     * attached until removeEventListener, and a removed one is not called.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        attached.put(listener, path);
        read(listener, false);
        return listener;
    }

    /** Reads the current value once and calls the listener with it on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        read(listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        attached.remove(listener);
    }

    private void read(ValueEventListener listener, boolean once) {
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
                if (!once && !attached.containsKey(listener)) {
                    return;
                }
                if (error == null) {
                    listener.onDataChange(value);
                } else {
                    listener.onCancelled(new DatabaseError(error));
                }
            });
        });
    }
}
