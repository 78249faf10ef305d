package de.valvidex.core.util;

/**
 * A point in homogeneous coordinates, as mapped by a {@link HomographyMatrix}.
 */
public class ProjectivePoint {

    private final float x;
    private final float y;
    private final float z;

    public ProjectivePoint(float x, float y, float z) {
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
     * Divides by z, giving the plane point with z = 1.
     */
    public ProjectivePoint normalize() {
        return new ProjectivePoint(x / z, y / z, 1f);
    }
}
