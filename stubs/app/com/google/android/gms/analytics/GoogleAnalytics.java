// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics cannot be used here, see BUILD.md).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration XML is not read: the stand-in sends nowhere. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
