// Stand-in for Google Mobile Ads (not rebuilt): a request with nothing in it.
package com.google.android.gms.ads;

public class AdRequest {

    /** The only answer the stand-in gives: there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
