package org.jmrtd.jj2000;

/**
 * Stand-in for JMRTD's jj2000 bridge (org.jmrtd.jj2000, not served by a registry): a decoded
 * image as packed ARGB pixels, rows without padding.
 */
public class Bitmap {
    private final int[] pixels;
    private final int width;
    private final int height;

    public Bitmap(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
