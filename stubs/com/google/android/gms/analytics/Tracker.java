// Stand-in for Google Analytics (play-services-analytics; its implementation is not served): a plain no-op with only the members this app calls.
package com.google.android.gms.analytics;

import java.util.Map;

/** Hits are dropped; nothing is sent. */
public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
