// Stand-in for Google Analytics Tracker: keeps and logs the hits sent, tagged with the screen name ("&cd"); no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) { this.trackingId = trackingId; }

    public void setScreenName(String screenName) { this.screenName = screenName; }
    /**
     * The flag is ignored here; in Google Analytics it turns advertising-ID collection on or off.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {}

    public void send(Map<String, String> hit) {
        Map<String, String> h = new HashMap<>(hit);
        h.put("&cd", screenName);
        hits.add(h);
        Log.d("Tracker", trackingId + " " + h);
    }

    /** Not in the real API: the hits sent so far. */
    public List<Map<String, String>> getHits() { return hits; }
}
