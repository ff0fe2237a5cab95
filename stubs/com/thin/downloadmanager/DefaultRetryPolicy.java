// Replacement for ThinDownloadManager (not served by a registry): 5 s timeouts, one retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int timeoutMs;
    private final int maxRetries;

    public DefaultRetryPolicy() {
        this(5000, 1);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return maxRetries;
    }
}
