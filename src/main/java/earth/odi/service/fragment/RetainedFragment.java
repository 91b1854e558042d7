/*
 * A fragment with no view that asks to be retained, so the same instance outlives rotation and
 * other configuration changes.
 */
package earth.odi.service.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** A view-less fragment kept across configuration changes. */
public class RetainedFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
