// Stand-in for firebase-firestore's DocumentSnapshot (not served): the fields of one document as
// read, or none when it does not exist.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DocumentSnapshot {

    private final JsonObject fields;

    DocumentSnapshot(JsonObject fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    /** The field as a Long, or null when the document or the field is missing or not a number. */
    public Long getLong(String field) {
        JsonElement value = fields == null ? null : fields.get(field);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            return null;
        }
        return value.getAsLong();
    }
}
