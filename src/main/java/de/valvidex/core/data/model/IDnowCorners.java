package de.valvidex.core.data.model;

import android.util.Log;

import de.valvidex.ai.websocket.Corners;

/**
 * The four document corners in image pixels, kept clockwise from top-left (top-left, top-right,
 * bottom-right, bottom-left), with the arithmetic the capture steps need to crop and rescale.
 */
public class IDnowCorners {

    private static final String TAG = "IDnowCorners";

    // x, y pairs: top-left, top-right, bottom-right, bottom-left
    private final float[] data;

    /**
     * Keeps the array without copying it, so callers pass a fresh one.
     */
    private IDnowCorners(float[] data) {
        this.data = data;
    }

    /**
     * Takes the first four points of the list, in the clockwise order createRectangle produces.
     */
    public IDnowCorners(IDnowVectorList3f points) {
        this(new float[8]);
        // Needs at least four points; any points after the fourth are ignored.
        for (int i = 0; i < 4; i++) {
            IDnowVector3f v = points.getVector3f(i);
            data[2 * i] = v.getX();
            data[2 * i + 1] = v.getY();
        }
    }

    public static IDnowCorners createFromCorners(Corners corners) {
        return new IDnowCorners(new float[]{
                corners.getTopLeftX(), corners.getTopLeftY(),
                corners.getTopRightX(), corners.getTopRightY(),
                corners.getBottomRightX(), corners.getBottomRightY(),
                corners.getBottomLeftX(), corners.getBottomLeftY()});
    }

    /**
     * The protocol form, which lists bottom-left before bottom-right.
     */
    public Corners corners() {
        // Swaps the bottom pair: data holds BR at 4,5 and BL at 6,7, while Corners takes BL before
        // BR.
        return new Corners(data[0], data[1], data[2], data[3], data[6], data[7], data[4], data[5]);
    }

    public float[] getData() {
        // Returns a copy, so callers cannot change these corners; the other methods also return
        // new objects.
        return data.clone();
    }

    public int smallestX() {
        // The cast truncates toward zero, e.g. 12.9 becomes 12 and -0.5 becomes 0.
        return (int) Math.min(Math.min(data[0], data[2]), Math.min(data[4], data[6]));
    }

    public int smallestY() {
        return (int) Math.min(Math.min(data[1], data[3]), Math.min(data[5], data[7]));
    }

    public int largestX() {
        return (int) Math.max(Math.max(data[0], data[2]), Math.max(data[4], data[6]));
    }

    public int largestY() {
        return (int) Math.max(Math.max(data[1], data[3]), Math.max(data[5], data[7]));
    }

    /**
     * Width and height of the bounding box.
     */
    public int maxWidth() {
        // This is the width of the axis-aligned box, not of the document, so a tilted card gives
        // more than getWidth.
        return largestX() - smallestX();
    }

    public int maxHeight() {
        return largestY() - smallestY();
    }

    /**
     * Mean length of the top and bottom edges.
     */
    public float getWidth() {
        // Corner 0 to 1 is the top edge and 3 to 2 the bottom edge, e.g. a top of 100 and a bottom
        // of 96 give 98.
        return (distance(0, 1) + distance(3, 2)) / 2f;
    }

    /**
     * Mean length of the left and right edges.
     */
    public float getHeight() {
        return (distance(0, 3) + distance(1, 2)) / 2f;
    }

    private float distance(int a, int b) {
        return (float) Math.hypot(data[2 * a] - data[2 * b], data[2 * a + 1] - data[2 * b + 1]);
    }

    /**
     * True when any corner lies outside the rectangle at (x, y) of the given size.
     */
    public boolean exceedsRect(int x, int y, int width, int height) {
        for (int i = 0; i < 4; i++) {
            float px = data[2 * i];
            float py = data[2 * i + 1];
            // Points on the border count as inside, so px equal to x + width is not outside.
            if (px < x || py < y || px > x + width || py > y + height) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same corners relative to their bounding box, i.e. in the coordinates of an image
     * cropped to it.
     */
    public IDnowCorners normalize() {
        // The offset is truncated to whole pixels like the crop, so results can stay fractional,
        // e.g. a smallest x of 10.5 shifts by 10 and leaves 0.5.
        float dx = smallestX();
        float dy = smallestY();
        float[] moved = new float[8];
        for (int i = 0; i < 4; i++) {
            moved[2 * i] = data[2 * i] - dx;
            moved[2 * i + 1] = data[2 * i + 1] - dy;
        }
        return new IDnowCorners(moved);
    }

    public IDnowCorners transform(float factor) {
        return transform(factor, factor);
    }

    /**
     * Scales about the origin, so normalize first when an image is cropped and then resized, e.g.
     * factor 0.5 turns (200, 80) into (100, 40).
     */
    public IDnowCorners transform(float xFactor, float yFactor) {
        float[] scaled = new float[8];
        for (int i = 0; i < 4; i++) {
            scaled[2 * i] = data[2 * i] * xFactor;
            scaled[2 * i + 1] = data[2 * i + 1] * yFactor;
        }
        return new IDnowCorners(scaled);
    }

    public void printCorners() {
        Log.d(TAG, "corners TL(" + data[0] + "," + data[1] + ") TR(" + data[2] + "," + data[3]
                + ") BR(" + data[4] + "," + data[5] + ") BL(" + data[6] + "," + data[7] + ")");
    }
}
