package com.google.firebase.database;

/** Test side of the Realtime Database stand-in: the listeners that screens have left attached. */
public final class Attached {

    private Attached() {
    }

    /** How many listeners are attached at this path. */
    public static long at(String path) {
        return DatabaseReference.attached.values().stream().filter(path::equals).count();
    }
}
