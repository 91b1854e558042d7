/*
 * Backs an autocomplete text field with Places API predictions. The widget runs the Filter's
 * performFiltering on a worker thread with the typed text, and that call blocks on the Places
 * request, copies the predictions out of the buffer and releases it. publishResults then replaces
 * the adapter's items on the main thread. Each dropdown row shows a prediction's full text, while
 * choosing a row puts only its primary text into the field.
 */
package earth.odi.service.google_place;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Place suggestions for the typed text, asked of the Places API as the user types. */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    private final GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    /**
     * The bias region and place-type filter are passed as given on every request.
     */
    private final AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, android.R.layout.simple_list_item_1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates simple_list_item_1, whose root is a TextView, and fills it with
        // the item's toString. The next line overwrites that text with the full text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getFullText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint sends no request and leaves values null, which publishResults
                // turns into an empty list.
                if (constraint != null) {
                    List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
                    // await blocks the filtering thread for up to 60 seconds waiting for the
                    // reply.
                    AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(
                            mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter).await(60, TimeUnit.SECONDS);
                    // On a failed or timed-out status the list stays empty, so the dropdown clears
                    // rather than keeping old rows.
                    if (buffer.getStatus().isSuccess()) {
                        for (AutocompletePrediction prediction : buffer) {
                            predictions.add(prediction);
                        }
                    }
                    // Runs on both the success and the failure path.
                    buffer.release();
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clears first, so each result set replaces the previous one instead of adding to
                // it.
                clear();
                if (results.values != null) {
                    addAll((List<AutocompletePrediction>) results.values);
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This is the text placed in the field when a suggestion is chosen. The null
                // argument asks for no style spans.
                return ((AutocompletePrediction) resultValue).getPrimaryText(null);
            }
        };
    }
}
