// Stand-in for firebase-firestore's CollectionReference (not served): one collection of the
// backend's Firestore documents.
package com.google.firebase.firestore;

public class CollectionReference {

    private final String collection;

    CollectionReference(String collection) {
        this.collection = collection;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection, documentPath);
    }
}
