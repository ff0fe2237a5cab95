// Replacement for com.google.firebase.storage.FileDownloadTask (called members only).
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask() {
    }

    public class TaskSnapshot {
    }
}
