package com.garmevel.horizonSDK;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Log;

import com.garmevel.horizonSDK.av.AudioEncoderCore;
import com.garmevel.horizonSDK.av.Muxer;

import java.nio.ByteBuffer;

/**
 * Captures 16-bit PCM from the camcorder microphone on its own thread and queues it into the
 * encoder core's MediaCodec. Call order is prepareRecording, startRecording, then stopRecording.
 * At the end of run the AudioRecord and encoder core are released, so each recording needs a fresh
 * prepareRecording.
 */
public class MicrophoneEncoder implements Runnable {
    protected static final int SAMPLES_PER_FRAME = 1024; // AAC, samples/frame/channel
    /**
     * 16-bit samples take 2 bytes, so one mono AAC frame of 1024 samples is 2048 bytes.
     */
    protected static final int BYTES_PER_MONO_FRAME = 2 * SAMPLES_PER_FRAME; // AAC, bytes/frame/mono
    protected static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // recording state
    private final Object stateLock = new Object();
    private boolean encoderPrepared;
    private boolean threadRunning;
    private boolean recordingStarted;
    private boolean recordingFinished;
    MediaCodec mediaCodec;

    // pointer to audio record
    private AudioRecord audioRecord = null;

    // pointer to the audio encoder
    private AudioEncoderCore encoderCore;

    // local aux state
    private final Object auxLock = new Object();
    private boolean recording;

    private int channelCount;
    private int bytesPerFrame;
    private int readSize;

    int inputBufferIndex;
    int bytesRead;


    private PtsCalculator ptsCalculator;

    long presentationTimeUs;

    /**
     * Default constructor
     */
    public MicrophoneEncoder() {
        // initialize recording state
        resetState();
    }

    private void resetState() {
        encoderPrepared = false;
        mediaCodec = null;
        recordingStarted = false;
        threadRunning = false;
        recording = false;
    }

    /**
     * Prepare the microphone for recording. Recording doesn't start automatically.
     */
    public void prepareRecording(Muxer muxer, HVTCamcorderProfile camcorderProfile) {
        // Waits until a previous capture thread has finished, so configure never replaces a core
        // or AudioRecord that is still in use.
        synchronized (stateLock) {
            // make sure we don't overlap recordings
            while (threadRunning) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // reset state
            resetState();

            // configure audio recording
            configure(muxer, camcorderProfile);
        }
    }

    /**
     * Create the AudioRecord along with the AudioEncoderCore.
     *
     * @param muxer The muxer that will be notified when the audio stream begins, and who will be fed by the AudioEncoderCore
     * @param camcorderProfile Object with the desired configuration options for the audio stream
     */
    private void configure(Muxer muxer, HVTCamcorderProfile camcorderProfile) {
        // create the core that will do the work of configuring the encoder
        if (encoderCore != null)
            throw new RuntimeException("Encoder wasn't released");
        channelCount = camcorderProfile.audioChannels;
        encoderCore = new AudioEncoderCore(channelCount, camcorderProfile.audioBitrate, camcorderProfile.audioSampleRate, muxer);

        createAudioRecord();

        // no background encoding during this prepare stage, so we can set this right away
        encoderPrepared = true;
    }

    /**
     * Create the AudioRecord instance that will connect to the microphone
     */
    private void createAudioRecord() {
        // create the audio recorder object with a buffer of 16 frames,
        // or at least 4x the minimum buffer size if that is larger
        int minBufferSize = AudioRecord.getMinBufferSize(encoderCore.mSampleRate, encoderCore.mChannelConfig, AUDIO_FORMAT);
        // Example: stereo gives 4096 bytes per frame and a default buffer of 16 frames = 65536
        // bytes.
        bytesPerFrame = channelCount * BYTES_PER_MONO_FRAME;
        int audioRecBufferSize = bytesPerFrame * 16;
        if (audioRecBufferSize < minBufferSize) {
            // Rounds the minimum up to whole frames, then multiplies by 4. For example, min 100000
            // with 4096-byte frames gives (24 + 1) * 4096 * 4 = 409600.
            audioRecBufferSize = ((minBufferSize / bytesPerFrame) + 1) * bytesPerFrame * 4; // Set buffer size to at least 4x minimum required
        }
        // Each read must fit into both the AudioRecord buffer and one codec input buffer, or part
        // of it would be lost.
        readSize = bytesPerFrame * 4; // read 4 frames at a time
        if (readSize > audioRecBufferSize)
            throw new RuntimeException("Read size can't be larger the AudioRecord's buffer size.");
        if (readSize > encoderCore.mMax_input_size)
            throw new RuntimeException("Read size can't be larger the MediaCodec's max input size.");

        // create an audiorecord object
        if (audioRecord != null)
            throw new RuntimeException("AudioRecord wasn't released");
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, encoderCore.mSampleRate,
                encoderCore.mChannelConfig, AUDIO_FORMAT, audioRecBufferSize);
    }

    /**
     * Begin recording
     */
    public void startRecording() {
        // Set before the thread starts so the loop in run sees it. stopRecording only clears the
        // flag, and the loop then exits after its current read.
        recording = true;
        recordingFinished = false;
        startThread();

    }

    /**
     * Terminate recording
     */
    public void stopRecording() {
        recording = false;
    }

    private void startThread() {
        // synchronize this to ensure the thread is going and we're in a proper state before leaving
        synchronized (stateLock) {
            if (threadRunning) {
                Log.w("MicrophoneEncoder", "Audio thread running already!");
                return;
            }

            // start up the thread; run clears the flag when it has released the recorder and core
            threadRunning = true;
            Thread t = new Thread(this, "com.garmevel.horizonSDK.MicrophoneEncoder");
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();

            // wait for the thread to be ready
            while (!recordingStarted) {
                try {
                    stateLock.wait();
                } catch (InterruptedException ie) { /* not expected */ }
            }
        }
    }

    @Override
    public void run() {
        ptsCalculator = new PtsCalculator(encoderCore.mSampleRate, channelCount);
        // Every timestamp from this calculator is shifted 17000 µs earlier until a resync replaces
        // the base.
        ptsCalculator.reset(-17000, 0, 0);

        // initialize the audio record
        audioRecord.startRecording();

        // tell the main thread it can continue now that we're recording
        synchronized (stateLock) {
            recordingStarted = true;
            stateLock.notify();
        }

        // make sure the encoder was prepared properly
        if (!encoderPrepared) {
            // This is checked after the starter has been released, so it throws on the capture
            // thread, not to the caller.
            throw new RuntimeException("prepareEncoder() was not called before startRecording()"); // enforce order of operations
        }
        while (recording) {
            encodeAudio(false);
        }

        // One last read is queued with END_OF_STREAM so the encoder can drain and finish the
        // track.
        encodeAudio(true);

        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;

        recordingFinished = true;
        // release the encoder core
        encoderCore.waitUntilReleased();
        encoderCore = null;
        encoderPrepared = false;

        synchronized (stateLock) {
            recordingStarted = false;
            threadRunning = false;
            stateLock.notify();
        }
    }
    private void encodeAudio(boolean endOfStream) {
        if(mediaCodec == null) {
            mediaCodec = encoderCore.getMediaCodec();
        }
        try {

            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();


            // A timeout of -1 blocks until the codec frees an input buffer.
            inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {

                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

                inputBuffer.clear();

                bytesRead = audioRecord.read(inputBuffer, readSize);

                // The wall-clock time is taken after the read completes. PtsCalculator subtracts
                // the duration of the bytes read to estimate when they were captured.
                presentationTimeUs = System.nanoTime() / 1000;
                presentationTimeUs = ptsCalculator.getPts(presentationTimeUs, bytesRead);

                // Read errors are only logged here.
                if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    Log.e("MicrophoneEncoder", "Audio read error: invalid operation");
                }
                if (bytesRead == AudioRecord.ERROR_BAD_VALUE) {
                    Log.e("MicrophoneEncoder", "Audio read error: bad value");
                }

                if (endOfStream) {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, bytesRead, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {

                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, bytesRead, presentationTimeUs, 0);
                }
            }

        } catch (Throwable t) {
            Log.e("MicrophoneEncoder", "_offerAudioEncoder exception");
            t.printStackTrace();
        }


    }


    /**
     * Produces timestamps from the running sample count, anchored to the first packet's capture
     * time, so they advance by exactly the audio duration. If wall-clock time runs more than 100
     * ms ahead for more than 10 reads in a row, it re-anchors from a parallel calculator.
     */
    private static class PtsCalculator {
        /**
         * Time we consider the audio is synced if it differs by this amount or less from the video.
         */
        private static final long resyncThresholdUs = 100000;
        private static final long maxResyncCount = 10;
        /**
         * Offset in microseconds added to every timestamp.
         */
        private long baseTimeUs;

        /**
         * Timestamp in microseconds of the first audio packet.
         */
        private long startPtsUs;

        private long minDriftUs;
        private PtsCalculator resyncCalculator;
        private int driftCount;
        private long sampleRate;
        private long channels;
        private long samplesWritten;

        public PtsCalculator(long sampleRateHz, long channelCount) {
            sampleRate = sampleRateHz;
            channels = channelCount;
            reset(0, 0, 0);
        }

        private void reset(long basePtsUs, long firstAudioPacketPtsUs, long audioBytesWritten) {
            baseTimeUs = basePtsUs;
            startPtsUs = firstAudioPacketPtsUs;
            samplesWritten = audioBytesWritten;
            driftCount = 0;
            minDriftUs = 0;
        }

        public long getPts(long actualCurrentTimeUs, long audioBytesWritten) {
            // Estimated capture time of the first sample in this read. Example: 16384 stereo bytes
            // = 4096 samples, and at 44100 Hz that is 4096000000 / 44100 = 92879 µs before
            // actualCurrentTimeUs.
            long partialPtsUs = actualCurrentTimeUs - (1000000 * (audioBytesWritten / channels / 2)) / sampleRate;

            // 0 means no anchor is set yet, so the first packet supplies it.
            if(startPtsUs == 0) {
                startPtsUs = partialPtsUs;
            }

            // Uses the samples written before this read. The count is then advanced by this read's
            // samples.
            long ptsUs = baseTimeUs + startPtsUs + (1000000 * samplesWritten) / sampleRate;
            samplesWritten += audioBytesWritten / (2 * channels);

            updateMinDrift(partialPtsUs, ptsUs);

            // A drift counter of 0 means the last packet was in sync; any in-sync packet resets
            // the count.
            if (partialPtsUs > ptsUs + resyncThresholdUs) {
                driftCount++;
                if (driftCount == 1) {
                    resyncCalculator = new PtsCalculator(sampleRate, channels);
                }
                // The resync calculator is created at the first drifting packet and fed the same
                // data rounded down to whole samples. It therefore anchors to the time the drift
                // began.
                resyncCalculator.getPts(actualCurrentTimeUs, (audioBytesWritten / channels / 2) * 2 * channels);
                if (driftCount > maxResyncCount) {
                    Log.w("MicrophoneEncoder", "Audio drifted more than " + (partialPtsUs - ptsUs) + " us. Resetting start: " + resyncCalculator.startPtsUs + " offset: " + resyncCalculator.minDriftUs);
                    // On the 11th consecutive drift, this calculator takes over the resync
                    // calculator's anchor and sample count. Its minimum drift becomes the new
                    // base, replacing the initial -17000.
                    reset(resyncCalculator.minDriftUs, resyncCalculator.startPtsUs, resyncCalculator.samplesWritten);
                }
            } else {
                driftCount = 0;
            }
            return ptsUs;
        }

        private void updateMinDrift(long partialPts, long realPts) {
            // Starting from 0 means this records only negative drift, where the computed pts is
            // ahead of wall-clock time.
            minDriftUs = Math.min(partialPts - realPts, minDriftUs);
        }
    }
}
