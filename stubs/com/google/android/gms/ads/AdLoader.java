// Stand-in for Google Mobile Ads (not rebuilt): every load fails with "no fill", reported on the
// main thread after the caller returns, as the network would.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class AdLoader {

    private AdLoader() {
    }

    /** The ad's listener as it is when the failure is reported. */
    interface Listener {
        AdListener get();
    }

    static void failLater(final String what, final Listener ad) {
        Log.d("Ads", what + ": no ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = ad.get();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
