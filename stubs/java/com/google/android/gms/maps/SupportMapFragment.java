// Stand-in for Google Maps SupportMapFragment: a fragment with a plain view whose getMap() gives the in-memory map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getContext());
    }

    public GoogleMap getMap() {
        // Unlike the real one, never null, even before onCreateView.
        if (map == null) map = new GoogleMap(getView());
        return map;
    }
}
