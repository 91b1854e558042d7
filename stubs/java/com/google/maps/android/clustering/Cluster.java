// Stand-in for android-maps-utils Cluster: the items of one grid cell, placed at their mean position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Cluster<T extends ClusterItem> {
    final List<T> items = new ArrayList<>();

    Cluster() {}

    public LatLng getPosition() {
        double lat = 0, lon = 0;
        for (T item : items) {
            lat += item.getPosition().latitude;
            lon += item.getPosition().longitude;
        }
        return new LatLng(lat / items.size(), lon / items.size());
    }

    public Collection<T> getItems() { return items; }
    public int getSize() { return items.size(); }
}
