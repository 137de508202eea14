// Stand-in helper for Facebook Audience Network's loads (an ad service, not rebuilt here): a load
// succeeds when the placement id is non-empty and fails when it is empty, later on the main looper,
// reaching the listener set by then.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

class Loader {
    static void load(final Ad ad, final String placementId, final Supplier<AdListener> listener, final Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener current = listener.get();
                if (current == null) {
                    return;
                }
                if (placementId == null || placementId.isEmpty()) {
                    current.onError(ad, new AdError());
                } else {
                    loaded.run();
                }
            }
        });
    }
}
