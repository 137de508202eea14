// Stand-in helper for Facebook Audience Network's loads (an ad service, not rebuilt here): a load
// succeeds when the placement id is non-empty and fails when it is empty, later on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

class Loader {
    interface Result {
        void run(AdListener listener);
    }

    static void load(final Ad ad, final String placementId, final Result loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = ad instanceof AdView ? ((AdView) ad).listener : ((InterstitialAd) ad).listener;
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    listener.onError(ad, new AdError());
                } else {
                    loaded.run(listener);
                }
            }
        });
    }
}
