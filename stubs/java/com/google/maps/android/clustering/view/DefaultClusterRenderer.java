// Stand-in for android-maps-utils DefaultClusterRenderer: replaces the map's cluster markers with one marker per cluster or per item, through the hooks subclasses override.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};
    private final GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, T> markerItems = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /**
     * Redraws at once with no animation, unlike the real renderer, which animates and works off
     * the main thread.
     */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        for (Marker m : markers) m.remove();
        markers.clear();
        markerItems.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                markers.add(map.addMarker(options));
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    Marker m = map.addMarker(options);
                    markers.add(m);
                    markerItems.put(m, item);
                }
            }
        }
    }

    public T getClusterItem(Marker marker) { return markerItems.get(marker); }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {}
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {}
    /**
     * Two or more items render as one cluster marker here; the real default needs more than four.
     */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) { return cluster.getSize() > 1; }

    /** The size, or from 10 up the largest of 10, 20, 50, 100, 200, 500, 1000 not above it. */
    protected int getBucket(Cluster<T> cluster) {
        int bucket = cluster.getSize();
        for (int b : BUCKETS) if (cluster.getSize() >= b) bucket = b;
        return bucket;
    }

    protected String getClusterText(int bucket) { return bucket < BUCKETS[0] ? String.valueOf(bucket) : bucket + "+"; }
}
