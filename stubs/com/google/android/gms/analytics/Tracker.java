// Stand-in for Google Analytics (not rebuilt): a tracker that sends nothing and only logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", trackingId + " screen=" + screenName + " " + hit);
    }
}
