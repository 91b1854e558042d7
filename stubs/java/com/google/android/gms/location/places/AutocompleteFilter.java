// Stand-in for the Places AutocompleteFilter: the app passes none; the stand-in filters by text only.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
