/*
 * Writes encoded AVC video and AAC audio into an MPEG-4 file through MediaMuxer, and does all
 * muxer work on one handler thread. Each encoder calls writeSampleData, which puts the packet into
 * a per-track circular buffer, releases the codec buffer and posts a message. The writer thread
 * then takes the buffer's oldest packet and writes it. addTrack also runs on that thread and
 * starts MediaMuxer once both tracks exist, with video always registered first. Packets from
 * whichever track starts first are held in a secondary buffer until the other track starts. The
 * muxer stops itself when every track has finished.
 */
package com.garmevel.horizonSDK.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garmevel.horizonSDK.Utils.HVTHandler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Interface to a media muxer.
 */

public class AndroidMuxer extends Muxer {

    /**
     * MediaMuxer instance used to generate the output file.
     */
    private MediaMuxer mediaMuxer;
    /**
     * Filled by getTailChunk for each drained packet. Only drainTail uses it, and only on the
     * writer thread.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Maps the index returned by the base addTrack to MediaMuxer's own track index. Both arrays
     * hold one slot per track, and a track must be either AVC or AAC.
     */
    private int[] trackIndices = new int[2];
    private MediaFormat[] trackFormats = new MediaFormat[2];
    /**
     * Primary buffers hold encoder packets until the writer thread drains them. A secondary buffer
     * exists only while its track has started and the other track has not.
     */
    private CircularBuffer[] primaryBuffers = new CircularBuffer[2];
    private CircularBuffer[] secondaryBuffers = new CircularBuffer[2];
    /**
     * Shared by every buffer. Once any buffer fails to grow, no buffer tries to grow again; full
     * primaries then block and full secondaries drop their oldest packet.
     */
    private boolean canExpandBuffers = true;
    /**
     * bufferLock orders add and removeTail on primaries and carries the wait/notify between
     * encoder threads and the writer. resizeLock keeps a primary's growth from overlapping a
     * getTailChunk read.
     */
    private final Object bufferLock = new Object();
    private final Object resizeLock = new Object();
    private HandlerThread writerThread = new HandlerThread("Muxer - writer");
    private WriterHandler handler;

    public static AndroidMuxer create(String file, FORMAT format) {
        return new AndroidMuxer(file, format);
    }

    private AndroidMuxer(String file, FORMAT format) {
        super(file, format);

        // The thread must be started before getLooper, or no looper exists for the handler.
        writerThread.start();
        handler = new WriterHandler(writerThread.getLooper());

        try {
            switch (format) {
                case MPEG4:
                    new File(file).createNewFile();
                    mediaMuxer = new MediaMuxer(file, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    break;

                default:
                    throw new IllegalArgumentException("Unrecognized format!");
            }
        } catch (IOException ioe) {
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
    }

    @Override
    public int addTrack(final MediaFormat trackFormat) {
        // The whole registration runs on the writer thread, and run.get() blocks the caller until
        // returnValue is set. So a track's primary buffer exists before writeSampleData can be
        // called for it.
        HVTHandler.ResultRunnable<Integer> run = new HVTHandler.ResultRunnable<Integer>() {
            @Override
            public void doRun() {
                final int index = AndroidMuxer.super.addTrack(trackFormat);
                if (mStarted) {
                    throw new RuntimeException("format changed twice");
                }
                primaryBuffers[index] = new CircularBuffer(trackFormat, 2000);
                trackFormats[index] = trackFormat;

                // Video is added to MediaMuxer at once, and audio only after video is known. For
                // example, audio added first gets index 0 and waits; video then gets index 1 and
                // registers itself, then otherIndex (1+1)%2 = 0, the audio track.
                if(isVideoTrack(index)) {
                    trackIndices[index] = mediaMuxer.addTrack(trackFormat);
                    if(allTracksAdded()) {
                        int otherIndex = (index + 1) % 2;
                        trackIndices[otherIndex] = mediaMuxer.addTrack(trackFormats[otherIndex]);
                    }
                } else if(isAudioTrack(index)) {
                    if(allTracksAdded()) {
                        trackIndices[index] = mediaMuxer.addTrack(trackFormat);
                    }
                } else {
                    throw new RuntimeException("Media format provided is neither AVC nor AAC");
                }

                // MediaMuxer must have all tracks added before start, so start waits until both
                // formats are known.
                if (allTracksAdded()) {
                    start();
                }
                returnValue = index;
            }
        };
        handler.post(run);

        return run.get();
    }

    @Override
    protected void start() {
        super.start();
        mediaMuxer.start();
    }

    @Override
    protected void stop() {
        // Reached from drainTail on the writer thread once all tracks finish. The muxer is stopped
        // and released before muxerFinished reports completion.
        mediaMuxer.stop();
        release();
        muxerFinished();
    }

    @Override
    protected void release() {
        // quitSafely still handles messages that are already due, then ends the writer thread's
        // loop.
        handler.getLooper().quitSafely();
        mStarted = false;
        primaryBuffers = null;
        mediaMuxer.release();
    }

    @Override
    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public void writeSampleData(MediaCodec encoder, int trackIndex, int bufferIndex, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {

        // Called on an encoder thread with the index that addTrack returned.
        final CircularBuffer buffer = primaryBuffers[trackIndex];

        synchronized (bufferLock) {
            int index = -1;
            // When the buffer is full, it tries to grow while growth is still allowed. If growth
            // fails or is disabled, it waits on bufferLock until drainTail removes a packet and
            // calls notifyAll, then retries the add.
            while (index == -1) {
                index = buffer.add(encodedData, bufferInfo);
                if(index == -1) {
                    if(canExpandBuffers) {

                        synchronized (resizeLock) {
                            canExpandBuffers = buffer.increaseSize();
                        }

                        if(!canExpandBuffers) {
                            Log.w("AndroidMuxer", "Blocked until free space is made for track index: " + trackIndex + " before adding package with ts: " + bufferInfo.presentationTimeUs);
                            try {
                                bufferLock.wait();
                            } catch (InterruptedException e) { }
                        }
                    } else {
                        Log.w("AndroidMuxer", "Blocked until free space is made for track index: " + trackIndex + " before adding package with ts: " + bufferInfo.presentationTimeUs);
                        try {
                            bufferLock.wait();
                        } catch (InterruptedException e) { }
                    }
                }
            }
        }

        // The codec buffer goes back to the encoder only after add has taken the packet.
        encoder.releaseOutputBuffer(bufferIndex, false);

        //enqueue the tail
        Message msg = handler.obtainMessage(1, trackIndex);
        msg.sendToTarget();
    }

    private void drainTail(int trackIndex) {
        CircularBuffer buffer = primaryBuffers[trackIndex];
        ByteBuffer tailChunk;

        // Holding resizeLock stops an encoder thread's increaseSize from changing the buffer
        // during this read.
        synchronized (resizeLock) {
            tailChunk = buffer.getTailChunk(this.bufferInfo);
        }

        CircularBuffer secondary = secondaryBuffers[trackIndex];
        //get from primary and enqueue to secondary if not started
        if(secondary != null) {
            int index = -1;
            while (index == -1) {
                index = secondary.add(tailChunk, this.bufferInfo);
                if (index == -1) {
                    // The writer thread never blocks here. A full secondary buffer grows if it
                    // can; otherwise its oldest packet is discarded.
                    if (canExpandBuffers) {
                        canExpandBuffers = secondary.increaseSize();
                        if (!canExpandBuffers) {
                            Log.w("AndroidMuxer", "Removing tail from secondary buffer to add new packet.");
                            secondary.removeTail();
                        }
                    } else {
                        Log.w("AndroidMuxer", "Removing tail from secondary buffer to add new packet.");
                        secondary.removeTail();
                    }
                }
            }
        } else {
            writeSample(tailChunk, bufferInfo, trackIndex);
        }


        // The tail is removed only after it has been written or copied. notifyAll wakes encoder
        // threads of both tracks, since they share one lock.
        synchronized (bufferLock) {
            buffer.removeTail();
            bufferLock.notifyAll();
        }

        if (allTracksFinished()) {
            stop();
        }
    }

    /**
     * Writes every held packet of the track that started first, oldest first, then clears the
     * secondary buffer so later packets are written directly.
     */
    private void flushSecondary(int indexNonStarted) {

        // mSyncStartPtsUs is only meaningful once both tracks have started, and every flushed
        // packet is shifted by it.
        if(!allTracksStarted()) {
            throw new RuntimeException("Can't flush secondary buffer without all tracks started.");
        }
        CircularBuffer secondary = secondaryBuffers[indexNonStarted];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while(!secondary.isEmpty()) {
            ByteBuffer buffer = secondary.getTailChunk(info);
            writeSample(buffer, info, indexNonStarted);
            secondary.removeTail();
        }
        secondaryBuffers[indexNonStarted] = null;
    }

    private void writeSample(ByteBuffer buffer, MediaCodec.BufferInfo info, int trackIndex) {
        // Codec-config packets and empty packets are skipped. An end-of-stream packet marks the
        // track finished, which drainTail checks afterwards.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data was pulled out and fed to the muxer when we got
            // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
        } else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

            // End of stream.
            trackFinished();

        } else if (info.size == 0) {
            // Empty packet, drop it.
        } else {

            boolean flushSecondary = false;

            // On a track's first real packet, trackStarted records its timestamp. If the other
            // track hasn't started yet, this packet goes into a new secondary buffer and nothing
            // is written.
            if(!mTrackStarted[trackIndex]) {
                trackStarted(trackIndex, info.presentationTimeUs, isAudioTrack(trackIndex));
                if(!allTracksStarted()) {
                    secondaryBuffers[trackIndex] = new CircularBuffer(trackFormats[trackIndex], 2000);
                    secondaryBuffers[trackIndex].add(buffer, info);
                    return;
                } else {
                    // Video reaches MediaMuxer before held audio. If video starts second, its own
                    // packet is written first and the audio secondary buffer is flushed after. If
                    // audio starts second, the video secondary buffer is flushed before this audio
                    // packet is written.
                    if(isVideoTrack(trackIndex)) {
                        flushSecondary = true;
                    } else {
                        flushSecondary((trackIndex + 1 ) % 2);
                    }
                }
            }

            long origPts = info.presentationTimeUs;

            // Shifts the timestamp so the file starts at the shared sync point, then passes it
            // through getSafePts for this track. The change is made in place on info.
            info.presentationTimeUs -= mSyncStartPtsUs;

            info.presentationTimeUs = getSafePts(info.presentationTimeUs, trackIndex);

            mediaMuxer.writeSampleData(trackIndices[trackIndex], buffer, info);

            if(flushSecondary) {
                flushSecondary((trackIndex + 1 ) % 2);
            }
        }
    }

    /**
     * Both checks need trackFormats[index] set, which addTrack does before it calls them.
     */
    private boolean isVideoTrack(int index) { return trackFormats[index].getString(MediaFormat.KEY_MIME).equals("video/avc"); }
    private boolean isAudioTrack(int index) { return trackFormats[index].getString(MediaFormat.KEY_MIME).equals("audio/mp4a-latm"); }

    /**
     * Runs on writerThread. Message 1 is the only one handled; any other what value throws.
     */
    private class WriterHandler extends Handler {

        public WriterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            switch (what) {
                case 1:
                    // obj is the boxed track index set in writeSampleData.
                    drainTail((int)obj);
                    break;
                default:
                    throw new RuntimeException("Unexpected msg what=" + what);
            }
        }
    }
}
