// Stand-in for the AppLovin SDK's ad sizes (an ad service, not rebuilt here).
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
