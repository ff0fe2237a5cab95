// Replacement for ThinDownloadManager (not served by a registry): how long to wait and how often to retry.
package com.thin.downloadmanager;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();
}
