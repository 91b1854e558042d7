// Stand-in for the HorizonSDK camera engine's HVTCamera: a device with no sensor, lens or encoder that keeps the camera state and posts the listener events to the main thread; it captures and records nothing.
package com.garmevel.horizonSDK;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.List;

public class HVTCamera {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HVTCameraListener listener;
    private int facing = -1;
    private Size outputMovieSize;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private HVTVars.HVTLevelerCropMode cropMode = HVTVars.HVTLevelerCropMode.FLEX;
    private boolean running;
    private boolean startingRecording;

    public HVTCamera(Context context) {
    }

    public void setListener(HVTCameraListener listener) {
        this.listener = listener;
    }

    public void setScreenRotation(int rotation) {
        // There is no motion sensor whose readings the screen rotation would correct.
    }

    /** Switches to the camera with this facing; a running preview restarts on it with the flash off. */
    public void setCamera(int facing, Size videoSize, Size photoSize) {
        boolean restart = running;
        if (restart)
            stopRunning();
        this.facing = facing;
        flashMode = Camera.Parameters.FLASH_MODE_OFF;
        if (restart)
            startRunning();
    }

    public int getCameraFacing() {
        return facing;
    }

    public void setOutputMovieSize(Size size) {
        outputMovieSize = size;
    }

    public Size getOutputMovieSize() {
        return outputMovieSize;
    }

    public void attachPreviewView(HVTView view) {
        // Nothing is rendered into the view.
    }

    public HVTVars.HVTLevelerCropMode getLevelerCropMode() {
        return cropMode;
    }

    public void setLevelerCropMode(HVTVars.HVTLevelerCropMode cropMode) {
        this.cropMode = cropMode;
    }

    public void setWatermarkEnabled(boolean enabled) {
        // No frames are produced, so there is nothing to watermark.
    }

    public void setCameraMode(HVTVars.CameraMode mode) {
    }

    public String getFlashMode() {
        return flashMode;
    }

    /** Takes a mode only if the current camera lists it. */
    public void setFlashMode(String mode) {
        List<String> modes = CameraHelper.getSupportedFlashModes(CameraHelper.parametersOf(facing));
        if (modes != null && modes.contains(mode))
            flashMode = mode;
    }

    public void startRunning() {
        if (running)
            return;
        if (facing < 0) {
            post(() -> listener.onFailedToStart());
            return;
        }
        running = true;
        final Camera.Parameters parameters = CameraHelper.parametersOf(facing);
        parameters.setFlashMode(flashMode);
        final int cameraType = facing;
        post(() -> listener.onStartedRunning(parameters, cameraType));
        post(() -> listener.onPreviewHasBeenRunning(parameters, cameraType));
    }

    public void stopRunning() {
        if (!running)
            return;
        post(() -> listener.onWillStopRunning());
        running = false;
        startingRecording = false;
        post(() -> listener.onStoppedRunning());
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isRunningIdle() {
        return running && !startingRecording;
    }

    /** A recording never gets going on this device, so these three stay false apart from the failed start. */
    public boolean isRecording() {
        return false;
    }

    public boolean isStartingRecording() {
        return startingRecording;
    }

    public boolean isStoppingRecording() {
        return false;
    }

    /**
     * Writes no file: the start fails and the listener hears onRecordingFinished(file, false). Without an initialized
     * HorizonSDK (a verified key) the engine records nothing at all; with one, this stand-in still has no camera or
     * encoder to record with.
     */
    public void startRecording(final File file, HVTCamcorderProfile profile) {
        if (!isRunningIdle())
            return;
        if (!HorizonSDK.initialized())
            Log.w("HVTCamera", "HorizonSDK is not initialized: nothing is recorded");
        else
            Log.w("HVTCamera", "The stand-in camera has no device to record from");
        startingRecording = true;
        post(() -> {
            startingRecording = false;
            listener.onRecordingFinished(file, false);
        });
    }

    public void stopRecording() {
        // There is never a recording to stop.
    }

    /** The stand-in has no picture to save: the listener hears a failed capture. */
    public void capturePhoto(final File file) {
        if (isRunningIdle())
            post(() -> listener.onPhotoCaptured(file, false));
    }

    public void captureSnapshot(File file) {
        // Snapshots are taken only during a recording, which never runs here.
    }

    public void destroy() {
        running = false;
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void post(final Runnable event) {
        mainHandler.post(() -> {
            if (listener != null)
                event.run();
        });
    }
}
