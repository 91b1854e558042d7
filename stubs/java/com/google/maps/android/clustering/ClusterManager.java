// Stand-in for android-maps-utils ClusterManager: groups items on a grid of about 100 px at the map's zoom, has the renderer draw them on each camera change, and routes marker clicks to the item listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {
    public interface OnClusterItemClickListener<T extends ClusterItem> { boolean onClusterItemClick(T item); }
    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> { void onClusterItemInfoWindowClick(T item); }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClick;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClick;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) { this.renderer = renderer; }
    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) { itemClick = l; }
    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> l) { itemInfoWindowClick = l; }
    public void addItem(T item) { items.add(item); }
    public void clearItems() { items.clear(); }

    /**
     * Runs synchronously on the calling thread, while the real manager clusters in a background
     * task.
     */
    public void cluster() {
        double cell = 100 * 360 / (256 * Math.pow(2, map.getCameraPosition().zoom));
        Map<String, Cluster<T>> grid = new LinkedHashMap<>();
        for (T item : items) {
            String key = Math.floor(item.getPosition().latitude / cell) + "," + Math.floor(item.getPosition().longitude / cell);
            grid.computeIfAbsent(key, k -> new Cluster<>()).items.add(item);
        }
        renderer.onClustersChanged(grid.values());
    }

    @Override
    public void onCameraChange(CameraPosition position) { cluster(); }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        return item != null && itemClick != null && itemClick.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && itemInfoWindowClick != null) itemInfoWindowClick.onClusterItemInfoWindowClick(item);
    }
}
