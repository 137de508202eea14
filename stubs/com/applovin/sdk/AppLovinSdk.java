// Stand-in for the AppLovin SDK (an ad service, not rebuilt here). A load succeeds when the SDK key
// is non-empty and fails when it is empty; the answer comes later on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public void initializeSdk() {
    }

    public AdService getAdService() {
        return new AdService();
    }

    public class AdService {
        public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (sdkKey == null || sdkKey.isEmpty()) {
                        listener.failedToReceiveAd(-1);
                    } else {
                        listener.adReceived(new AppLovinAd() {
                        });
                    }
                }
            });
        }
    }
}
