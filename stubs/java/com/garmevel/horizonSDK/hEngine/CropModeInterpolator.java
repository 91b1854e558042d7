// Stand-in for the HorizonSDK's CropModeInterpolator: picks the yaw and scale of the current crop mode, blending linearly from the previous mode's for a moment after a change.
package com.garmevel.horizonSDK.hEngine;

import com.garmevel.horizonSDK.HVTVars;

class CropModeInterpolator {
    private static final float BLEND_MS = 300f;
    private HVTVars.HVTLevelerCropMode mode;
    private HVTVars.HVTLevelerCropMode previous;
    private long changedMs = -1;

    /** True when the mode changed. */
    boolean setCropMode(HVTVars.HVTLevelerCropMode cropMode) {
        if (cropMode == mode)
            return false;
        previous = mode == null ? cropMode : mode;
        mode = cropMode;
        changedMs = -1;
        return true;
    }

    float yawForInput(long timestampMs, float flexYaw, float rotateYaw, float lockedYaw) {
        return blend(timestampMs, flexYaw, rotateYaw, lockedYaw);
    }

    float scaleForInput(long timestampMs, float filteredScale, float diagonal, float frameScale, float lockedScale) {
        return blend(timestampMs, filteredScale, diagonal, lockedScale);
    }

    float photoScaleForInput(long timestampMs, float frameScale, float diagonal, float lockedScale) {
        return blend(timestampMs, frameScale, diagonal, lockedScale);
    }

    private float blend(long timestampMs, float flex, float rotate, float locked) {
        if (changedMs < 0)
            changedMs = timestampMs;
        float w = Math.min(1f, (timestampMs - changedMs) / BLEND_MS);
        return pick(previous, flex, rotate, locked) * (1 - w) + pick(mode, flex, rotate, locked) * w;
    }

    private static float pick(HVTVars.HVTLevelerCropMode m, float flex, float rotate, float locked) {
        return m == HVTVars.HVTLevelerCropMode.ROTATE ? rotate : m == HVTVars.HVTLevelerCropMode.LOCKED ? locked : flex;
    }
}
