// Stand-in for the HorizonSDK's AudioEncoderCore: a started AAC MediaCodec whose output a thread of its own hands to the muxer.
package com.garmevel.horizonSDK.av;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

public class AudioEncoderCore {
    private static final String MIME = "audio/mp4a-latm";
    public final int mSampleRate;
    public final int mChannelConfig;
    /** Largest input the codec takes per buffer: eight 1024-sample frames of 16-bit PCM. */
    public final int mMax_input_size;
    private final MediaCodec encoder;
    private final Muxer muxer;
    private boolean released;

    public AudioEncoderCore(int channelCount, int bitRate, int sampleRate, Muxer muxer) {
        this.muxer = muxer;
        mSampleRate = sampleRate;
        mChannelConfig = channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        mMax_input_size = channelCount * 2048 * 8;
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mMax_input_size);
        try {
            encoder = MediaCodec.createEncoderByType(MIME);
        } catch (IOException e) {
            throw new RuntimeException("No AAC encoder", e);
        }
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        new Thread(this::drain, "AudioEncoderCore").start();
    }

    /** The started encoder; its input buffers are the caller's to fill. */
    public MediaCodec getMediaCodec() {
        return encoder;
    }

    /** Blocks until the end of stream has reached the muxer and the encoder is released. */
    public synchronized void waitUntilReleased() {
        while (!released) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Hands every output buffer to the muxer, which releases it, until the end of stream. */
    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        try {
            while (true) {
                int index = encoder.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                } else if (index >= 0) {
                    muxer.writeSampleData(encoder, track, index, encoder.getOutputBuffer(index), info);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        break;
                }
            }
            encoder.stop();
        } finally {
            encoder.release();
            synchronized (this) {
                released = true;
                notifyAll();
            }
        }
    }
}
