// Stand-in for Google Mobile Ads (not rebuilt): a full-screen ad that never loads, so it is never shown.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd {

    private final InterstitialAd ad;

    public PublisherInterstitialAd(Context context) {
        ad = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(PublisherAdRequest request) {
        ad.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void show() {
        ad.show();
    }
}
