// Stand-in for the HorizonSDK's Utils: reads a float-valued dimen resource.
package com.garmevel.horizonSDK.Utils;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {
    /** The raw float of an <item type="dimen" format="float"> resource. */
    public static float getFloatFromDimension(Context context, int dimenResId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(dimenResId, value, true);
        return value.getFloat();
    }
}
