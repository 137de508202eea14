// Stand-in for the AppLovin SDK's click callback (an ad service, not rebuilt here).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
