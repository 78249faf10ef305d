package de.valvidex.core.data.model;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One camera frame: its bytes, size, pixel format and rotation. The id pairs a colour frame
 * with the gray plane made from it, so the plane is created with the frame's id.
 */
public class IDnowImageBuffer {

    public enum Type {
        NV21,
        GRAYSCALE
    }

    /**
     * Starts at the current time in milliseconds. incrementAndGet gives each new buffer a distinct
     * id, even across threads. The first id is that start time plus 1.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final byte[] data;
    private final int width;
    private final int height;
    private final Type type;
    private final int rotation;
    private final long id;

    public IDnowImageBuffer(byte[] data, int width, int height, Type type, int rotation) {
        this(data, width, height, type, rotation, NEXT_ID.incrementAndGet());
    }

    /**
     * Pass the colour frame's id here when building its gray plane, so both buffers carry the same
     * id.
     */
    public IDnowImageBuffer(byte[] data, int width, int height, Type type, int rotation, long id) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.type = type;
        this.rotation = rotation;
        this.id = id;
    }

    /**
     * Returns the array itself, not a copy, so a change to it shows in this buffer.
     */
    public byte[] bytes() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Type getType() {
        return type;
    }

    public int getRotation() {
        return rotation;
    }

    public long getId() {
        return id;
    }
}
