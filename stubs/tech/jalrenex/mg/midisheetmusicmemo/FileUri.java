// Stand-in (plain): part of the sheet-music engine of midisheetmusicmemo, written from its callers.
package tech.jalrenex.mg.midisheetmusicmemo;

import android.app.Activity;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A MIDI file named by a Uri, with a title to show. */
public class FileUri {
    private final Uri uri;
    private final String title;

    public FileUri(Uri uri, String title) {
        this.uri = uri;
        this.title = title;
    }

    public Uri getUri() { return uri; }

    /** The file's bytes, or null when it cannot be read. */
    public byte[] getData(Activity activity) {
        InputStream in = null;
        try {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                in = new FileInputStream(new File(uri.getPath()));
            } else {
                in = activity.getContentResolver().openInputStream(uri);
            }
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }

    @Override
    public String toString() { return title; }

    public String toStringFull() { return uri.toString(); }
}
