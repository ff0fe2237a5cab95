// Stand-in for Google Mobile Ads (not rebuilt): no ad network is reached; initialize only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.d("Ads", "MobileAds.initialize " + applicationId);
    }
}
