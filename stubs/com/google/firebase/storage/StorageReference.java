// Replacement for com.google.firebase.storage.StorageReference: an object in the local bucket
// folder; putFile copies a file in, getFile copies it out.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String seg : pathString.split("/")) {
            if (seg.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(seg);
        }
        return new StorageReference(storage, bucket, sb.toString());
    }

    private File file() {
        return storage.fileFor(bucket, path);
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            // Only file: Uris are copied; the real putFile also reads content: Uris.
            if (uri.getPath() == null || !"file".equals(uri.getScheme())) {
                throw new FileNotFoundException("Only file: Uris can be read: " + uri);
            }
            copy(new File(uri.getPath()), file());
            // The task is finished before putFile returns, while the real upload runs in the
            // background.
            task.finish(task.new TaskSnapshot(), null);
        } catch (IOException e) {
            task.finish(null, e);
        }
        return task;
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            if (!file().isFile()) throw new FileNotFoundException("Object does not exist at location: " + this);
            copy(file(), destination);
            task.finish(task.new TaskSnapshot(), null);
        } catch (IOException e) {
            task.finish(null, e);
        }
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        if (file().isFile()) source.setResult(Uri.parse(toString()));
        else source.setException(new FileNotFoundException("Object does not exist at location: " + this));
        return source.getTask();
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) {
                out.write(buf, 0, r);
            }
        }
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
