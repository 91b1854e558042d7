// Stand-in for the Places GeoDataApi: looks places up by id and by typed text (bounds and filter are ignored) in the stand-in's place list.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    GeoDataApi() {}

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (Place p : Places.all()) if (Arrays.asList(placeIds).contains(p.getId())) found.add(p);
        return new PendingResult<>(new PlaceBuffer(found, new Status(found.isEmpty() ? 13 : 0)));
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> found = new ArrayList<>();
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Place p : Places.all()) {
            // Plain case-insensitive substring match on name and address, not a server query as in
            // the real API.
            if ((p.getName() + ", " + p.getAddress()).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(new AutocompletePrediction(p));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(found, new Status(0)));
    }
}
