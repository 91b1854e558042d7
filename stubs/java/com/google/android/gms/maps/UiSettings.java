// Stand-in for Google Maps UiSettings: the map stand-in draws no controls, so the switches do nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {}
    public void setZoomControlsEnabled(boolean enabled) {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setMapToolbarEnabled(boolean enabled) {}
}
