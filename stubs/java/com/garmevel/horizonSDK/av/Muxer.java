// Stand-in for the HorizonSDK's Muxer: the track bookkeeping AndroidMuxer builds on (one video and one audio track).
package com.garmevel.horizonSDK.av;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public abstract class Muxer {
    public enum FORMAT { MPEG4 }

    private static final int TRACKS = 2;
    protected boolean mStarted;
    protected boolean[] mTrackStarted = new boolean[TRACKS];
    /** Start pts of the earliest track, subtracted from every sample. */
    protected long mSyncStartPtsUs;
    private final long[] lastPtsUs = {-1, -1};
    private int tracksAdded;
    private int tracksStarted;
    private int tracksFinished;

    /** The subclass opens the output itself. */
    protected Muxer(String outputPath, FORMAT format) {
    }

    /** Returns the new track's index. */
    public int addTrack(MediaFormat format) {
        if (tracksAdded == TRACKS)
            throw new RuntimeException("All tracks already added");
        return tracksAdded++;
    }

    protected void start() {
        mStarted = true;
    }

    protected abstract void stop();

    protected abstract void release();

    public abstract boolean isStarted();

    public abstract void writeSampleData(MediaCodec encoder, int trackIndex, int bufferIndex, ByteBuffer encodedData, MediaCodec.BufferInfo info);

    protected boolean allTracksAdded() {
        return tracksAdded == TRACKS;
    }

    protected boolean allTracksStarted() {
        return tracksStarted == TRACKS;
    }

    protected boolean allTracksFinished() {
        return tracksFinished == TRACKS;
    }

    protected void trackStarted(int trackIndex, long firstPtsUs, boolean isAudio) {
        mTrackStarted[trackIndex] = true;
        mSyncStartPtsUs = tracksStarted++ == 0 ? firstPtsUs : Math.min(mSyncStartPtsUs, firstPtsUs);
    }

    protected void trackFinished() {
        tracksFinished++;
    }

    /** Called once the file is complete; an owner that waits for it overrides this. */
    protected void muxerFinished() {
    }

    /** The pts made non-negative and strictly increasing per track, as MediaMuxer requires. */
    protected long getSafePts(long ptsUs, int trackIndex) {
        if (ptsUs <= lastPtsUs[trackIndex])
            ptsUs = lastPtsUs[trackIndex] + 1;
        return lastPtsUs[trackIndex] = ptsUs;
    }
}
