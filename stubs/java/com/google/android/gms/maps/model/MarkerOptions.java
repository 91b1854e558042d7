// Stand-in for Google Maps MarkerOptions: the position of a marker to add (icons are not drawn).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    /**
     * Ignored; markers here cannot be dragged.
     */
    public MarkerOptions draggable(boolean draggable) { return this; }
    public LatLng getPosition() { return position; }
}
