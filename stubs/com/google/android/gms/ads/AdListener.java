// Stand-in for Google Mobile Ads (not rebuilt): the listener the app's ads report to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
