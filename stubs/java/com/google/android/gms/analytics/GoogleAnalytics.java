// Stand-in for Google Analytics GoogleAnalytics: hands out trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private GoogleAnalytics() {}

    /**
     * Each call builds a new instance in this stub, unlike Google Analytics, which returns one
     * shared instance per app.
     */
    public static GoogleAnalytics getInstance(Context context) { return new GoogleAnalytics(); }

    public Tracker newTracker(String trackingId) { return new Tracker(trackingId); }
}
