// Stand-in for Google Mobile Ads (not rebuilt): a full-screen ad that never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdLoader.failLater("InterstitialAd " + adUnitId, () -> adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
