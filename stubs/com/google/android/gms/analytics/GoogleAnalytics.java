// Stand-in for Google Analytics (play-services-analytics; its implementation is not served): only the members this app calls. Nothing leaves the process.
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

    /** A tracker configured by an XML resource (e.g. R.xml.global_tracker). */
    public Tracker newTracker(int configResId) {
        // Ignores the id here, while the real method reads the tracker's settings from that XML.
        return new Tracker();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
