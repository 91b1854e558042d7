// Stand-in for the HorizonSDK's LockedYawFilter: follows the yaw, but holds the value it had when a recording began.
package com.garmevel.horizonSDK.hEngine;

import com.garmevel.horizonSDK.HVTVars;

class LockedYawFilter {
    private final float followMs;
    private final float transitionMs;
    private long lastMs = -1;
    private float target;
    private float yaw;

    LockedYawFilter(float followMs, float transitionMs) {
        this.followMs = followMs;
        this.transitionMs = transitionMs;
    }

    float resultForInput(long timestampMs, float yaw, HVTVars.HVTLevelerLockedOrientation orientation, boolean hasTransitioned, boolean isRecording) {
        if (!isRecording || hasTransitioned || lastMs < 0)
            target = yaw;
        this.yaw = lastMs < 0 ? target : MathUtils.smoothAngle(this.yaw, target, timestampMs - lastMs, hasTransitioned ? transitionMs : followMs);
        lastMs = timestampMs;
        return this.yaw;
    }
}
