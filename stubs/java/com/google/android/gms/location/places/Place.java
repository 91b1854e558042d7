// Stand-in for the Places Place: id, name, address and position of one place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Place {
    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    public Place(String id, CharSequence name, CharSequence address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() { return id; }
    public CharSequence getName() { return name; }
    public CharSequence getAddress() { return address; }
    public LatLng getLatLng() { return latLng; }
    /**
     * Always empty here; a real place lists its place types.
     */
    public List<Integer> getPlaceTypes() { return Collections.emptyList(); }

    @Override
    public String toString() { return String.valueOf(name); }
}
