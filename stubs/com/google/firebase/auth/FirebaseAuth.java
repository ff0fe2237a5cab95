// Stand-in for com.google.firebase.auth.FirebaseAuth: sign-in is not rebuilt; the one local user
// of this device is always signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final FirebaseUser localUser = new FirebaseUser("local-user", "Local user", null);

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return localUser;
    }
}
