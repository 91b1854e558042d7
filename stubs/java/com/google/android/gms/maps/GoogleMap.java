// Stand-in for Google Maps GoogleMap: keeps the camera and markers in memory, derives the visible region and calls the app's listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnMapClickListener mapClick;
    private OnMapLongClickListener mapLongClick;
    private OnCameraChangeListener cameraChange;
    private OnMarkerClickListener markerClick;
    private OnInfoWindowClickListener infoWindowClick;

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() { return camera; }
    public UiSettings getUiSettings() { return uiSettings; }

    public void moveCamera(CameraUpdate update) { animateCamera(update, 0, null); }
    public void animateCamera(CameraUpdate update) { animateCamera(update, 0, null); }

    /** The camera changes at once; the listener and the callback run on the main looper, as after a real map's frame. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        final CameraPosition position = camera = update.apply(camera);
        main.post(() -> {
            if (cameraChange != null) cameraChange.onCameraChange(position);
            if (callback != null) callback.onFinish();
        });
    }

    /** Web-Mercator region of the view (1080x1920 px while it has no size) around the camera target. */
    public Projection getProjection() {
        int w = view == null || view.getWidth() == 0 ? 1080 : view.getWidth();
        int h = view == null || view.getHeight() == 0 ? 1920 : view.getHeight();
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double s = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
        return new Projection(new LatLngBounds(point(x - w / 2.0, y + h / 2.0, world), point(x + w / 2.0, y - h / 2.0, world)));
    }

    private static LatLng point(double x, double y, double world) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))),
                Math.max(-180, Math.min(180, x / world * 360 - 180)));
    }

    /**
     * Only the position is kept; a real marker also keeps the title, icon and other options.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }

    public void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { mapLongClick = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChange = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClick = l; }

    // Not in the real API: what a test needs to tap the map or a marker through the app's own listeners.
    public List<Marker> getMarkers() { return markers; }
    public OnMapClickListener getOnMapClickListener() { return mapClick; }
    public OnMapLongClickListener getOnMapLongClickListener() { return mapLongClick; }
    public OnMarkerClickListener getOnMarkerClickListener() { return markerClick; }
    public OnInfoWindowClickListener getOnInfoWindowClickListener() { return infoWindowClick; }
}
