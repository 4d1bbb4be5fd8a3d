// Stand-in for firebase-auth's AuthResult (not served): the result of an anonymous sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
