// Stand-in for the HorizonSDK's SnapFilter: pulls a yaw near a quarter turn onto it, smoothly in and out.
package com.garmevel.horizonSDK.hEngine;

import com.garmevel.horizonSDK.HVTVars;

class SnapFilter {
    private final float snapAngle;
    private final float snapMs;
    private final float releaseMs;
    private long lastMs = -1;
    private float yaw;
    private boolean snapped;

    SnapFilter(float snapAngleRad, float snapMs, float releaseMs) {
        this.snapAngle = snapAngleRad;
        this.snapMs = snapMs;
        this.releaseMs = releaseMs;
    }

    float resultForInput(long timestampMs, float yaw, float pitch, HVTVars.HVTLevelerCropMode cropMode) {
        float quarter = MathUtils.nearestQuarter(yaw);
        snapped = Math.abs(yaw - quarter) < snapAngle;
        float target = snapped ? quarter : yaw;
        this.yaw = lastMs < 0 ? target : MathUtils.smoothAngle(this.yaw, target, timestampMs - lastMs, snapped ? snapMs : releaseMs);
        lastMs = timestampMs;
        return this.yaw;
    }

    boolean isSnapped() {
        return snapped;
    }
}
