// Stand-in for the HorizonSDK's CircularBuffer: a FIFO of copied encoder packets, bounded to about capacityMs of media. Not thread-safe.
package com.garmevel.horizonSDK.av;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class CircularBuffer {
    private static final int MAX_BYTES = 64 << 20;
    private final ArrayDeque<ByteBuffer> chunks = new ArrayDeque<>();
    private final ArrayDeque<MediaCodec.BufferInfo> infos = new ArrayDeque<>();
    private int capacity;
    private int used;

    public CircularBuffer(MediaFormat format, int capacityMs) {
        int bitRate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 4000000;
        capacity = (int) Math.max(1 << 16, Math.min(MAX_BYTES, (long) bitRate * capacityMs / 8000));
    }

    /** Copies the packet in; returns its slot, or -1 when full. An empty buffer takes any packet. */
    public int add(ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!chunks.isEmpty() && used + info.size > capacity)
            return -1;
        ByteBuffer src = data.duplicate();
        src.clear();
        src.position(info.offset);
        src.limit(info.offset + info.size);
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(src).flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        chunks.add(copy);
        infos.add(copyInfo);
        used += info.size;
        return chunks.size() - 1;
    }

    /** Doubles the capacity; false once it can grow no more. */
    public boolean increaseSize() {
        if (capacity >= MAX_BYTES)
            return false;
        capacity = (int) Math.min(MAX_BYTES, 2L * capacity);
        return true;
    }

    /** The oldest packet (null when empty); outInfo gets its offset, size, pts and flags. */
    public ByteBuffer getTailChunk(MediaCodec.BufferInfo outInfo) {
        MediaCodec.BufferInfo info = infos.peek();
        if (info == null)
            return null;
        outInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
        return chunks.peek().duplicate();
    }

    public void removeTail() {
        if (infos.poll() != null)
            used -= chunks.poll().remaining();
    }

    public boolean isEmpty() {
        return chunks.isEmpty();
    }
}
