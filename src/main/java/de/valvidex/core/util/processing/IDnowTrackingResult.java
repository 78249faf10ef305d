/*
 * Outcome of one tracking call: a homography and its inverse built from flat float arrays, plus
 * the algorithm named by a string.
 */
package de.valvidex.core.util.processing;

import androidx.annotation.Keep;

import de.valvidex.core.util.HomographyMatrix;

/**
 * Data structure for tracking results
 *
 */
public class IDnowTrackingResult {
    private HomographyMatrix homography, inverseHomography;
    private Algorithm algorithm;

    @Keep
    public IDnowTrackingResult(float[] homography, float[] inverse, String algorithm) {
        // valueOf throws IllegalArgumentException unless the string is exactly AKAZE or LK; for
        // example "LK" gives Algorithm.LK.
        this.algorithm = Algorithm.valueOf(algorithm);

        // With a null homography the inverse array is ignored and both matrices stay null, which
        // makes successful() return false.
        if (homography == null) {
            this.homography = null;
            this.inverseHomography = null;
        } else {
            this.homography = HomographyMatrix.fromArray(homography, 1);
            this.inverseHomography = HomographyMatrix.fromArray(inverse, 1);
        }
    }

    @Keep
    public boolean successful() {
        return homography != null;
    }

    @Keep
    public HomographyMatrix getHomography() {
        return homography;
    }

    public HomographyMatrix getInverseHomography() {
        return inverseHomography;
    }

    @Keep
    public Algorithm getAlgorithm() {
        return algorithm;
    }

    @Keep
    public enum Algorithm {
        AKAZE, LK;
    }
}
