// Replacement for com.google.firebase.storage.UploadTask (called members only).
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask() {
    }

    public class TaskSnapshot {
        private final StorageReference ref;
        private final long bytes;

        TaskSnapshot(StorageReference ref, long bytes) {
            this.ref = ref;
            this.bytes = bytes;
        }

        public StorageReference getStorage() {
            return ref;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
