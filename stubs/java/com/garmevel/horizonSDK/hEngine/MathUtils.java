// Stand-in for the HorizonSDK's MathUtils: float angle constants and the smoothing steps the stand-in filters share.
package com.garmevel.horizonSDK.hEngine;

final class MathUtils {
    static final float M_PI = (float) Math.PI;
    static final float M_PI_2 = (float) (Math.PI / 2);

    /** Moves from toward to by the share an exponential filter with time constant tauMs covers in dtMs. */
    static float smooth(float from, float to, long dtMs, float tauMs) {
        return from + (to - from) * (float) (1 - Math.exp(-Math.max(dtMs, 0) / tauMs));
    }

    /** The same for angles, along the shorter way round. */
    static float smoothAngle(float from, float to, long dtMs, float tauMs) {
        return smooth(from, from + (float) Math.atan2(Math.sin(to - from), Math.cos(to - from)), dtMs, tauMs);
    }

    /** The multiple of a quarter turn nearest to the angle. */
    static float nearestQuarter(float angle) {
        return Math.round(angle / M_PI_2) * M_PI_2;
    }
}
