// Stand-in for Google Maps BitmapDescriptor: a marker icon (the map stand-in draws nothing).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {}
}
