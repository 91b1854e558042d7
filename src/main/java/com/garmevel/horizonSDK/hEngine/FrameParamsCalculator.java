/*
 * Turns a yaw and pitch reading plus two aspect ratios into a rotation angle and a crop scale for
 * one frame, returned as a two-element array. Angles derived from the aspect ratios are cached in
 * fields and refreshed only when either ratio changes. The yaw passes through the gimbal filter,
 * the snap filter when enabled, the locked-yaw filter and the crop mode interpolator. The
 * resulting angle drives computeCropScale, whose scale the interpolator blends with the cached
 * diagonal scale. The filters are fields, so their state carries over from call to call.
 */
package com.garmevel.horizonSDK.hEngine;

import com.garmevel.horizonSDK.HVTVars;

public class FrameParamsCalculator {

    /**
     * Picks which pair of formulas computeCropScale uses.
     */
    private enum AspectOrientation {
        TOP_BOTTOM,
        LEFT_RIGHT
    }

	/**
	 * All zero until the first call, so any positive aspect on that call runs updateAspectRatios.
	 */
	float outputAspect;
    float sourceAspect;
    float maskAngle;
    float horizontalAngle;
    float verticalAngle;
    float diagonalScale;

    private CropModeInterpolator cropModeInterpolator = new CropModeInterpolator();
    private GimbalFilter gimbalFilter = new GimbalFilter(0.9f, 600.0f);
    private LockedYawFilter lockedYawFilter = new LockedYawFilter(500.0f, 600.0f);
    private SnapFilter snapFilter = new SnapFilter((float) Math.toRadians(8.0), 500.0f, 700.0f);
    private ScaleFilter scaleFilter = new ScaleFilter(1.8f);

	/**
	 * Starts from TOP_BOTTOM, or LEFT_RIGHT when the output is wider than the source, then flips
	 * when maskAngle is positive and yaw lies strictly between maskAngle and π − maskAngle. With
	 * output 16/9 and source 4/3 (maskAngle ≈ 0.314), yaw 1.0 is 0.571 from π/2, under 1.257, so
	 * LEFT_RIGHT flips to TOP_BOTTOM; yaw 0.2 is 1.371 away and stays LEFT_RIGHT.
	 */
	private static AspectOrientation orientationFor(float yaw, float outputAspect, float sourceAspect, float maskAngle){
        boolean topToBottom = true;
		if(outputAspect > sourceAspect){
            topToBottom = false;
		}
        if(maskAngle > 0.0 && Math.abs(yaw - MathUtils.M_PI_2) < MathUtils.M_PI_2 - maskAngle){
            topToBottom = !topToBottom;
        }

        if(topToBottom){
            return AspectOrientation.TOP_BOTTOM;
        } else {
            return AspectOrientation.LEFT_RIGHT;
        }
    }

    private static float computeCropScale(float yaw, float outputAspect, float sourceAspect, float maskAngle, float horizontalAngle, float verticalAngle){
        float retval;
        // Java's % keeps the dividend's sign, so abs folds yaw into [0, π): both 4.0 and −4.0
        // become about 0.858.
        yaw = Math.abs(yaw % MathUtils.M_PI);
        if(orientationFor(yaw, outputAspect, sourceAspect, maskAngle) == AspectOrientation.TOP_BOTTOM){
            // True when yaw is below horizontalAngle or above π − horizontalAngle, where cos stays
            // away from zero; the else branch divides by sin, which there is at least
            // sin(horizontalAngle).
            if(Math.abs(yaw - MathUtils.M_PI_2) > MathUtils.M_PI_2 - horizontalAngle){
                // At yaw 0 this gives 1, so an unrotated TOP_BOTTOM frame keeps scale 1.
                retval = (float)((1.0 / Math.abs(Math.cos(yaw)) + Math.abs(Math.sin(yaw)) * (outputAspect - Math.abs(Math.tan(yaw)))));
            } else {
                float xFactor = (float)(outputAspect * 1.0 / Math.abs(Math.sin(yaw)) + Math.abs(Math.cos(yaw)) * (1.0 - outputAspect * Math.abs(Math.tan(yaw - MathUtils.M_PI_2))));
                retval = xFactor;
            }
        } else {
            if(Math.abs(yaw - MathUtils.M_PI_2) > MathUtils.M_PI_2 - verticalAngle){
                // For output 16/9 and source 4/3 at yaw 0 (no flip, since 0 is below maskAngle)
                // this yields (1 + 0)·(16/9)/(4/3) ≈ 1.333.
                retval = (float)(((1.0 / Math.abs(Math.cos(yaw)) + Math.abs(Math.sin(yaw)) * (1.0 / outputAspect - Math.abs(Math.tan(yaw)))) * (outputAspect / sourceAspect)));
            }
            else {
                retval = (float)(((1.0 / Math.abs(Math.sin(yaw)) + Math.abs(Math.cos(yaw)) * (outputAspect - Math.abs(Math.tan(yaw - MathUtils.M_PI_2)))) * (1.0 / sourceAspect)));
            }
        }
        return retval;
    }

    /**
     * Returns sqrt(sourceAspect² + 1), the diagonal of a sourceAspect-by-1 rectangle, times
     * 1/outputAspect when outputAspect is 1 or less; sourceAspect 4/3 gives 5/3.
     */
    private static float diagonalLength(float sourceAspect, float outputAspect){
        float retval;
        if(outputAspect > 1.0){
            retval = (float) Math.sqrt((sourceAspect * sourceAspect + 1.0));
        } else {
            retval = (float)((1.0f / outputAspect) * Math.sqrt(sourceAspect * sourceAspect + 1.0f));
        }
        return retval;
    }

	private void updateAspectRatios(float newOutputAspect, float newSourceAspect){
        outputAspect = newOutputAspect;
        sourceAspect = newSourceAspect;
        // Equal aspects give 0, which disables the flip in orientationFor; output 16/9 with source
        // 4/3 gives atan(0.444/1.370) ≈ 0.314 rad.
        maskAngle = (float) Math.atan((newOutputAspect - newSourceAspect) / (newOutputAspect * newSourceAspect - 1.0f));
        // For a positive aspect these two angles sum to π/2; 16/9 gives about 1.058 and 0.512 rad.
        horizontalAngle = (float) Math.atan(newOutputAspect);
        verticalAngle = (float) Math.atan(1.0/newOutputAspect);
        diagonalScale = diagonalLength(newOutputAspect, newSourceAspect);
    }

    public float[] getFrameParamsForData(long timeStamp, float yaw, float pitch, float outputAspect, float sourceAspect, HVTVars.HVTLevelerCropMode cropMode, HVTVars.HVTLevelerLockedOrientation lockedOrientationMode, boolean enableSnapFilter, boolean enableScaleFilter, boolean isRecording){
        //Initialize aspects
        if(outputAspect != this.outputAspect || sourceAspect != this.sourceAspect){
            updateAspectRatios(outputAspect, sourceAspect);
        }

        //Process the data with the gimbal filter
        float measuredYaw = gimbalFilter.resultForInput(timeStamp, yaw, pitch);

        //Process yaw through the snap filter if enabled
        if(enableSnapFilter){
            measuredYaw = snapFilter.resultForInput(timeStamp, measuredYaw, pitch, cropMode);
        }

        //Process yaw through the locked filter and the crop mode interpolator
        boolean hasTransitioned = cropModeInterpolator.setCropMode(cropMode);
        float lockedProcessedYaw = lockedYawFilter.resultForInput(timeStamp, measuredYaw, lockedOrientationMode, hasTransitioned, isRecording);
        float defaultYaw = cropModeInterpolator.yawForInput(timeStamp, measuredYaw, measuredYaw, lockedProcessedYaw);

        //Scale the frame appropriately
        float frameScale = computeCropScale(defaultYaw, outputAspect, sourceAspect, maskAngle, horizontalAngle, verticalAngle);
        float diagonal = diagonalScale;

        float filteredScale = frameScale;
        boolean enable_scale_for_video = enableScaleFilter;
        if (enable_scale_for_video) {
            boolean is_snapped = false;
            // The snapped state is read only when the snap filter ran this call; otherwise the
            // scale filter is told false.
            if (enableSnapFilter) {
                is_snapped = snapFilter.isSnapped();
            }
            filteredScale = scaleFilter.resultForInput(timeStamp, defaultYaw, frameScale, is_snapped);
        }
        
        float lvhqScale = cropModeInterpolator.scaleForInput(timeStamp, filteredScale, diagonal, frameScale, frameScale);

        return new float[]{defaultYaw, lvhqScale};
    }

	/**
	 * Same yaw chain as the video path, but setCropMode is never called, the locked filter always
	 * gets false, no scale filter runs and enableScaleFilter is not read.
	 */
	public float[] getPhotoFrameParamsForData(long timeStamp, float yaw, float pitch, float outputAspect, float sourceAspect, HVTVars.HVTLevelerCropMode cropMode, HVTVars.HVTLevelerLockedOrientation lockedOrientationMode, boolean enableSnapFilter, boolean enableScaleFilter, boolean isRecording){
        //Initialize aspects
        if(outputAspect != this.outputAspect || sourceAspect != this.sourceAspect){
            updateAspectRatios(outputAspect, sourceAspect);
        }

        //Process the data with the gimbal filter
        float measuredYaw = gimbalFilter.resultForInput(timeStamp, yaw, pitch);

        //Process yaw through the snap filter if enabled
        if(enableSnapFilter){
            measuredYaw = snapFilter.resultForInput(timeStamp, measuredYaw, pitch, cropMode);
        }

        //Process yaw through the locked filter and the crop mode interpolator
        float lockedProcessedYaw = lockedYawFilter.resultForInput(timeStamp, measuredYaw, lockedOrientationMode, false, isRecording);
        float defaultYaw = cropModeInterpolator.yawForInput(timeStamp, measuredYaw, measuredYaw, lockedProcessedYaw);

        //Scale the frame appropriately for default behavior
        float frameScale = computeCropScale(defaultYaw, outputAspect, sourceAspect, maskAngle, horizontalAngle, verticalAngle);
        float diagonal = diagonalScale;
        float lvhqScale = cropModeInterpolator.photoScaleForInput(timeStamp, frameScale, diagonal, frameScale);

        return new float[]{defaultYaw, lvhqScale};
    }

}
