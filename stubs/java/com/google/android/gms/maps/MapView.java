// Stand-in for Google Maps MapView: a FrameLayout whose getMap() gives the in-memory map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) { super(context); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Lifecycle calls do nothing; a real MapView needs them forwarded.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onLowMemory() {}

    public GoogleMap getMap() {
        if (map == null) map = new GoogleMap(this);
        return map;
    }
}
