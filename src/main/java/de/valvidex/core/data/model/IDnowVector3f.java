package de.valvidex.core.data.model;

/**
 * A point in homogeneous coordinates (x, y, z).
 */
public class IDnowVector3f {

    private final float x;
    private final float y;
    private final float z;

    public IDnowVector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    /**
     * The plane point this homogeneous point stands for: x and y divided by z, z set to 1.
     */
    public IDnowVector3f dividedByZ() {
        // A z of 0 gives Infinity or NaN, not an exception. Example: (4, 6, 2) becomes (2, 3, 1).
        return new IDnowVector3f(x / z, y / z, 1);
    }
}
