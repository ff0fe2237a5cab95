// Replacement for com.google.firebase.storage.FirebaseStorage: a bucket kept as a folder,
// <files dir of the running Application>/firebase-storage/<bucket>; objects are addressed as
// gs://<bucket>/<path>.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    /**
     * getReference() always uses this fixed bucket, where the real class takes the bucket from the
     * app's Firebase options.
     */
    static final String BUCKET = "mg-local";

    private static FirebaseStorage instance;

    private final Object app;
    private final File root;

    private FirebaseStorage(Object app, File root) {
        this.app = app;
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        Object app = currentApplication();
        if (instance == null || instance.app != app) {
            File base = app instanceof Context ? ((Context) app).getFilesDir()
                    : new File(System.getProperty("java.io.tmpdir"));
            instance = new FirebaseStorage(app, new File(base, "firebase-storage"));
        }
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, BUCKET, "");
    }

    /** Accepts gs://<bucket>/<path>, the form StorageReference.toString() and getDownloadUrl() give. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        // Unlike the real method, https download URLs are rejected here.
        if (fullUrl == null || !fullUrl.startsWith("gs://")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        String rest = fullUrl.substring("gs://".length());
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        return new StorageReference(this, bucket, "").child(path);
    }

    File fileFor(String bucket, String path) {
        return new File(new File(root, bucket), path);
    }
}
