// Stand-in for the HorizonSDK's GimbalFilter: exponential smoothing of the device yaw, held while the device lies nearly flat.
package com.garmevel.horizonSDK.hEngine;

class GimbalFilter {
    private final float flatLimit;
    private final float timeConstantMs;
    private long lastMs = -1;
    private float yaw;

    /** flatLimit: |sin(pitch)| above which the yaw is too unreliable to follow. */
    GimbalFilter(float flatLimit, float timeConstantMs) {
        this.flatLimit = flatLimit;
        this.timeConstantMs = timeConstantMs;
    }

    float resultForInput(long timestampMs, float yaw, float pitch) {
        if (lastMs < 0)
            this.yaw = yaw;
        else if (Math.abs(Math.sin(pitch)) < flatLimit)
            this.yaw = MathUtils.smoothAngle(this.yaw, yaw, timestampMs - lastMs, timeConstantMs);
        lastMs = timestampMs;
        return this.yaw;
    }
}
