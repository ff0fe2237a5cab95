// Replacement for com.google.firebase.database.FirebaseDatabase: one in-memory database (see
// LocalTree) for the running Application; its data lives as long as that Application.
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    static final String URL = "local://database";

    private static FirebaseDatabase instance;

    private final LocalTree tree = new LocalTree();
    private final Object app;

    private FirebaseDatabase(Object app) {
        this.app = app;
    }

    /**
     * No FirebaseApp is needed; a different Application object gets a new, empty in-memory
     * database, unlike the real server-backed one.
     */
    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseDatabase(app);
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, DatabaseReference.split(path));
    }
}
