// Stand-in for Google Analytics (play-services-analytics; its implementation is not served): only the members this app calls. It keeps the hits it is sent; nothing leaves the process.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps each hit sent, with the screen name set at the time as "&cd", as the real tracker adds it. */
public class Tracker {

    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        // Kept only in this list, while the real tracker dispatches each hit to Google Analytics.
        sent.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(sent);
    }
}
