// Stand-in for Google Analytics' Tracker: a sent hit is only written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;
    private boolean anonymizeIp;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAnonymizeIp(boolean anonymize) {
        this.anonymizeIp = anonymize;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", "screen=" + screenName + " aip=" + anonymizeIp + " " + hit);
    }
}
