/*
 * An Application subclass that builds one Google Analytics tracker on first request, named by the
 * package name, and returns that same instance on every later call.
 */
package earth.odi.service.ga;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    /**
     * Null until the first getDefaultTracker call.
     */
    private Tracker mTracker;

    /** The app's one Tracker, made on first use. */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
