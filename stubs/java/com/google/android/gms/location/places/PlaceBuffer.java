// Stand-in for the Places PlaceBuffer: the places a lookup found.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class PlaceBuffer extends AbstractDataBuffer<Place> implements Result {
    PlaceBuffer(List<Place> places, Status status) { super(places, status); }
}
