// Stand-in for the Places AutocompletePrediction: a place whose name or address contains the typed text (styles are not applied).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) { this.place = place; }

    public String getPlaceId() { return place.getId(); }
    public CharSequence getPrimaryText(CharacterStyle style) { return place.getName(); }
    public CharSequence getFullText(CharacterStyle style) { return place.getName() + ", " + place.getAddress(); }
}
