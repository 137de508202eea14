// Stand-in for Google Analytics' tracker (not served here): each hit is logged, tag
// "GoogleAnalytics", with the tracker's id, app name, version and screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String appName;
    private String appVersion;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "tid=" + trackingId + " an=" + appName + " av=" + appVersion
                + " cd=" + screenName + " " + hit);
    }
}
