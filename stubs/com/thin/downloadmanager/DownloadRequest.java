// Replacement for ThinDownloadManager (not served by a registry): one download from a URI into a file URI.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority {
        LOW, MEDIUM, HIGH
    }

    private final Uri uri;
    private Uri destinationUri;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Object downloadContext;
    private DownloadStatusListenerV1 statusListener;
    private int downloadId;

    public DownloadRequest(Uri uri) {
        // Nothing is checked here; the real constructor rejects a null Uri and any scheme but http
        // or https.
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /** The pool takes requests in the order they are added; the priority is not used. */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationUri;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Object getDownloadContext() {
        return downloadContext;
    }

    public DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    public int getDownloadId() {
        return downloadId;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
