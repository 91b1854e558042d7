/*
 * Reads a position once, at construction, from the cached fixes of every enabled provider and
 * keeps the most recent. It never asks for a new fix, so the value can be old or absent.
 */
package earth.odi.service.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The newest last-known fix of the enabled providers; 0, 0 when there is none. */
public class GpsInfo {
    private double latitude;
    private double longitude;

    public GpsInfo(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newer fix time wins whatever the accuracy: a fix at time 200 beats one at
                // time 100 from another provider.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
        // With no fix the fields keep their default 0.0, which cannot be told apart from a real
        // position at 0, 0.
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
