// Stand-in for firebase-database's DataSnapshot (not served): the value read at one path.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import stubs.backend.BackendClient;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** String, Long, Double, Boolean, Map or List; null when nothing is there. */
    public Object getValue() {
        return BackendClient.plain(value);
    }

    /** The value mapped onto the class by its fields; null when nothing is there. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(value, valueType);
    }
}
