// Stand-in for firebase-functions' HttpsCallableResult (not served): what a callable answered,
// as plain maps, lists and values (whole numbers as Long).
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
