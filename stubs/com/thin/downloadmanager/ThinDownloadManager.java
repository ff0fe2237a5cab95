// Replacement for ThinDownloadManager (not served by a registry): downloads each request over HTTP on a
// thread pool into a temporary file beside the destination, renames it when complete, and reports
// progress, completion and failure to the request's listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    /** The server answered with a status other than 200; the status is passed as the message. */
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1010;
    /** The connection or the file failed. */
    public static final int ERROR_DOWNLOAD_FAILED = 1008;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        request.setDownloadId(id);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return id;
    }

    public void release() {
        executor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        RetryPolicy policy = request.getRetryPolicy();
        String lastError = null;
        for (int attempt = 0; attempt <= policy.getCurrentRetryCount(); attempt++) {
            try {
                int status = fetch(request, policy.getCurrentTimeout());
                if (status == HttpURLConnection.HTTP_OK) {
                    complete(request);
                } else {
                    fail(request, ERROR_UNHANDLED_HTTP_CODE, "HTTP " + status);
                }
                return;
            } catch (IOException e) {
                lastError = e.toString();
            }
        }
        fail(request, ERROR_DOWNLOAD_FAILED, lastError);
    }

    /**
     * Returns the HTTP status; the destination file is written only for 200.
     */
    private int fetch(final DownloadRequest request, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            final long total = connection.getContentLengthLong();
            File destination = new File(request.getDestinationURI().getPath());
            File part = new File(destination.getPath() + ".part");
            long done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(request, total, done, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && done != total) {
                part.delete();
                throw new IOException("received " + done + " of " + total + " bytes");
            }
            if (destination.exists() && !destination.delete() || !part.renameTo(destination)) {
                throw new IOException("cannot write " + destination);
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }

    private void progress(final DownloadRequest request, final long total, final long done, final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.getStatusListener() != null) {
                    request.getStatusListener().onProgress(request, total, done, percent);
                }
            }
        });
    }

    private void complete(final DownloadRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.getStatusListener() != null) {
                    request.getStatusListener().onDownloadComplete(request);
                }
            }
        });
    }

    private void fail(final DownloadRequest request, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.getStatusListener() != null) {
                    request.getStatusListener().onDownloadFailed(request, code, message);
                }
            }
        });
    }
}
