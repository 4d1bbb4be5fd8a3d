// Stand-in for firebase-auth's FirebaseAuth (not served): anonymous sign-in only. The uid is made
// once and kept in the shared preferences of the default FirebaseApp's context.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

import stubs.backend.BackendClient;

public class FirebaseAuth {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    /** The signed-in user, or null before the first sign-in on this device. */
    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /** Signs in as the kept anonymous user, making its uid on the first sign-in. */
    public Task<AuthResult> signInAnonymously() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        BackendClient.onMain(() -> {
            FirebaseUser user = getCurrentUser();
            if (user == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder uid = new StringBuilder();
                for (int i = 0; i < 28; i++) {
                    uid.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
                }
                prefs().edit().putString("uid", uid.toString()).commit();
                user = new FirebaseUser(uid.toString());
            }
            final FirebaseUser signedIn = user;
            source.setResult(() -> signedIn);
        });
        return source.getTask();
    }
}
