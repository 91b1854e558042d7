// Stand-in for Google Maps Marker: a marker kept in the map stand-in's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final LatLng position;

    public Marker(List<Marker> map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public LatLng getPosition() { return position; }
    public void setIcon(BitmapDescriptor icon) {}
    public void remove() { map.remove(this); }
}
