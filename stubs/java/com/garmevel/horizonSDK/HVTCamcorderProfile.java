// Stand-in for the HorizonSDK camera engine's HVTCamcorderProfile: output size plus the audio settings MicrophoneEncoder reads.
package com.garmevel.horizonSDK;

public class HVTCamcorderProfile {
    public int videoFrameWidth;
    public int videoFrameHeight;
    public int audioChannels = 1;
    public int audioBitrate = 64000;
    public int audioSampleRate = 44100;

    public HVTCamcorderProfile(int width, int height) {
        videoFrameWidth = width;
        videoFrameHeight = height;
    }
}
