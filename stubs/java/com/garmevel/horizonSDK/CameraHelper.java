// Stand-in for the HorizonSDK camera engine's CameraHelper: describes the stand-in device, a back camera with a torch and a front camera without flash.
package com.garmevel.horizonSDK;

import android.hardware.Camera;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraHelper {

    public CameraHelper(File paramsFile) throws IOException {
        // The engine caches the cameras' parameters in this file; the stand-in device needs no cache, so only its folder is checked.
        File dir = paramsFile.getAbsoluteFile().getParentFile();
        if (dir == null || !dir.isDirectory())
            throw new IOException("No folder for " + paramsFile);
    }

    public boolean hasCamera(int facing) {
        return facing == Camera.CameraInfo.CAMERA_FACING_BACK || facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public int getNumberOfCameras() {
        return 2;
    }

    /** Index 0 is the video size, 1 the photo size. */
    public Size[] getDefaultVideoAndPhotoSize(int facing) {
        return new Size[]{new Size(1280, 720), new Size(1920, 1080)};
    }

    public List<String> getSupportedFlashModes(int facing) {
        return getSupportedFlashModes(parametersOf(facing));
    }

    /** Null when the camera has no flash. */
    public static List<String> getSupportedFlashModes(Camera.Parameters parameters) {
        return parameters.getSupportedFlashModes();
    }

    /** The parameters the stand-in device reports for a camera: only the back one has a flash (off or torch). */
    static Camera.Parameters parametersOf(int facing) {
        Camera.Parameters parameters = Camera.getEmptyParameters();
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            parameters.set("flash-mode-values", Camera.Parameters.FLASH_MODE_OFF + "," + Camera.Parameters.FLASH_MODE_TORCH);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        return parameters;
    }
}
