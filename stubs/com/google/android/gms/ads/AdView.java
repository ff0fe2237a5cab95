// Stand-in for Google Mobile Ads (not rebuilt): a banner that stays empty; loading fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdLoader.failLater("AdView", () -> adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
