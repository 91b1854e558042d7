/*
 * Immutable map cluster item for one CID and category, kept both as a LatLng for clustering and as
 * raw LAT/LON doubles.
 */
package earth.odi.service.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyItem implements ClusterItem {
    public final LatLng mPosition;
    public final double LAT;
    public final double LON;
    public final String mCID;
    public final String CATEGORY;

    public MyItem(double lat, double lng , String CID, String Category) {
        // The LatLng is built once here from the same inputs stored in LAT and LON.
        mPosition = new LatLng(lat, lng);
        this.LAT = lat;
        this.LON = lng;
        this.mCID = CID;
        this.CATEGORY = Category;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }


}
