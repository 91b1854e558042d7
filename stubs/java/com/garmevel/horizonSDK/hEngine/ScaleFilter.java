// Stand-in for the HorizonSDK's ScaleFilter: caps the crop scale; it grows at once but shrinks smoothly unless snapped.
package com.garmevel.horizonSDK.hEngine;

class ScaleFilter {
    private static final float SHRINK_MS = 300f;
    private final float maxScale;
    private long lastMs = -1;
    private float scale;

    ScaleFilter(float maxScale) {
        this.maxScale = maxScale;
    }

    float resultForInput(long timestampMs, float yaw, float scale, boolean isSnapped) {
        float target = Math.min(scale, maxScale);
        this.scale = lastMs < 0 || isSnapped || target > this.scale ? target : MathUtils.smooth(this.scale, target, timestampMs - lastMs, SHRINK_MS);
        lastMs = timestampMs;
        return this.scale;
    }
}
