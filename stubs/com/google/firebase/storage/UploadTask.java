// Replacement for com.google.firebase.storage.UploadTask (called members only).
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    public class TaskSnapshot {
    }
}
