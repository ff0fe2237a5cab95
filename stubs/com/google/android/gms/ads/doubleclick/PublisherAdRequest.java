// Stand-in for Google Mobile Ads (not rebuilt): a request with nothing in it.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
