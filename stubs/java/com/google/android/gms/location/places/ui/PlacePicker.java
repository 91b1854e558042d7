// Stand-in for the Places PlacePicker: opens PlacePickerActivity; the result intent carries the place as extras "id", "name", "address", "lat", "lon".
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static class IntentBuilder {
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here; the real builder throws when Play services are missing or need
            // repair.
            return new Intent(activity, PlacePickerActivity.class);
        }
    }

    public static Place getPlace(Intent data, Context context) {
        return new Place(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("address"),
                new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0)));
    }
}
