/*
 * Immutable cluster marker item: getPosition supplies its location to the map clustering utility,
 * while name, drawable resource id and CID are exposed as public final fields.
 */
package earth.odi.service.map_cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Person implements ClusterItem {
    public final String name;
    public final int profilePhoto;
    public final String mCID;
    private final LatLng mPosition;

    public Person(LatLng position, String name, int pictureResource, String CID) {
        this.name = name;
        profilePhoto = pictureResource;
        mPosition = position;
        this.mCID = CID;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }
}
