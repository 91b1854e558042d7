// Stand-in for the HorizonSDK camera engine's HVTCameraListener: the events HVTCamera delivers on the main thread.
package com.garmevel.horizonSDK;

import android.hardware.Camera;

import java.io.File;

public interface HVTCameraListener {
    void onFailedToStart();

    void onStartedRunning(Camera.Parameters parameters, int cameraType);

    void onPreviewHasBeenRunning(Camera.Parameters parameters, int cameraType);

    void onWillStopRunning();

    void onStoppedRunning();

    void onRecordingHasStarted();

    void onRecordingWillStop();

    void onRecordingFinished(File videoFile, boolean success);

    void onPhotoCaptured(File photoFile, boolean success);

    void onSnapshotCaptured(File snapshotFile);

    void onAngleUpdated(float angle, float croppingRatio);

    void onSensorNotResponding();

    void onSensorResponded();
}
