/*
 * Static flags and watermark state that HorizonSDK.init fills in. The watermark fields stay null
 * or zero until init succeeds.
 */
package com.garmevel.horizonSDK;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class HorizonSDKInt {
    public static final boolean DEBUG = false;
    public static final boolean INFO = DEBUG || false;
    public static final boolean VERBOSE = DEBUG || false;
    public static final boolean TRACE = DEBUG || false;
    public static boolean SHOW_DROPPED_FRAMES = false;

    public static Drawable WATERMARK_DRAWABLE;
    public static Bitmap WATERMARK_BTMP;
    public static float WATERMARK_SCALE;
    public static float WATERMARK_OPACITY;
}
