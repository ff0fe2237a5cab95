package tech.jalrenex.mg.analitics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Keeps the app's single analytics tracker.
 */
public final class AnalyticsTrackers {

    private static final String APP_TRACKING_ID = "UA-00000000-0";

    private static Tracker appTracker;

    private AnalyticsTrackers() {
    }

    /**
     * StartActivity asks for the tracker before it hands its context to Settings, so none is
     * passed here.
     */
    public static synchronized Tracker getAppTracker() {
        if (appTracker == null) {
            appTracker = GoogleAnalytics.getInstance(null).newTracker(APP_TRACKING_ID);
        }
        return appTracker;
    }
}
