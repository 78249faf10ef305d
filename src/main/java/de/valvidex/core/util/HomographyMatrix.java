package de.valvidex.core.util;

import de.valvidex.core.data.model.IDnowVector3f;
import de.valvidex.core.data.model.IDnowVectorList3f;

/**
 * A 3x3 projective transform, stored row by row, as the tracker reports it.
 */
public class HomographyMatrix {

    /**
     * Row-major: m[0..2] is the first row, and m[6..8] is the row giving the homogeneous
     * coordinate.
     */
    private final float[] m;

    public HomographyMatrix(float m00, float m01, float m02, float m10, float m11, float m12,
                            float m20, float m21, float m22) {
        this.m = new float[]{m00, m01, m02, m10, m11, m12, m20, m21, m22};
    }

    /**
     * Reads nine values row by row and divides each by the given scale.
     */
    public static HomographyMatrix fromArray(float[] values, float scale) {
        // Needs at least nine values; a zero scale yields infinite or NaN entries rather than an
        // exception.
        return new HomographyMatrix(values[0] / scale, values[1] / scale, values[2] / scale,
                values[3] / scale, values[4] / scale, values[5] / scale,
                values[6] / scale, values[7] / scale, values[8] / scale);
    }

    public IDnowVector3f transform(IDnowVector3f p) {
        // The result stays homogeneous: x and y are not divided by z here.
        return new IDnowVector3f(
                m[0] * p.getX() + m[1] * p.getY() + m[2] * p.getZ(),
                m[3] * p.getX() + m[4] * p.getY() + m[5] * p.getZ(),
                m[6] * p.getX() + m[7] * p.getY() + m[8] * p.getZ());
    }

    /**
     * Maps every point of the list.
     */
    public IDnowVectorList3f mul(IDnowVectorList3f points) {
        IDnowVectorList3f result = new IDnowVectorList3f();
        for (int i = 0; i < points.count(); i++) {
            result.add(transform(points.getVector3f(i)));
        }
        return result;
    }
}
