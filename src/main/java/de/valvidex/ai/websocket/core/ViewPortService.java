/*
 * Computes a display size for an image on a screen. The size keeps the image's aspect ratio and
 * covers at most 85% of the screen area. The aimed coverage then shrinks in steps until more than
 * 20 units of margin remain on both sides. calculateViewPort derives the current image-to-screen
 * area ratio and hands it to the recursive calculate.
 */
package de.valvidex.ai.websocket.core;

import org.msgpack.jackson.dataformat.Tuple;

public class ViewPortService {

    private static final double minMarginW = 20d;
    private static final double minMarginH = 20d;
    private static final double maxAreaRatio = 0.85;

    /**
     * Each retry lowers the aimed ratio by 0.05 until both margins fit; once the ratio reaches zero
     * an empty size is returned.
     */
    private Tuple<Double, Double> calculate(double screenWidth, double screenHeight, int imgWidth, int imgHeight, double aimedAreaRatio, double currentAreaRatio) {
        if (aimedAreaRatio <= 0) {
            return new Tuple<>(0d, 0d);
        }
        // Scaling both sides by the square root of aimed/current scales the area by exactly
        // aimed/current. Example: a 1000x500 image on a 1000x1000 screen has a current ratio of
        // 0.5. At an aim of 0.85 the result is 1304x652, which is too wide, and each retry lowers
        // the aim. At 0.45 the unit is about 0.949, giving 949x474 with a width margin of about
        // 25.6, so that size is returned.
        double unit = calculateUnit(aimedAreaRatio, currentAreaRatio);

        double width = unit * imgWidth;
        double height = unit * imgHeight;

        if (isGoodEnough(screenWidth, screenHeight, width, height)) {
            return new Tuple<>(width, height);
        } else {
            return calculate(screenWidth, screenHeight, imgWidth, imgHeight, aimedAreaRatio - .05d, currentAreaRatio);
        }
    }

    private double calculateUnit(double aimedAreaRatio, double currentAreaRatio) {
        return Math.sqrt(aimedAreaRatio / currentAreaRatio);
    }

    private boolean isGoodEnough(double screenWidth, double screenHeight, double width, double height) {
        double marginW = (screenWidth - width) / 2;
        double marginH = (screenHeight - height) / 2;

        // Both margins must be strictly greater than 20, so a size leaving exactly 20 on a side is
        // rejected and triggers another retry.
        return marginW > minMarginW && marginH > minMarginH;
    }

    public Tuple<Double, Double> calculateViewPort(double screenWidth, double screenHeight, int imgWidth, int imgHeight) {
        double imgArea = imgWidth * imgHeight;
        double screenArea = screenWidth * screenHeight;

        // This is the fraction of the screen the image would cover at its native pixel size. The
        // scale factor is computed relative to it.
        double currentAreaRatio = imgArea / screenArea;

        return calculate(screenWidth, screenHeight, imgWidth, imgHeight, maxAreaRatio, currentAreaRatio);
    }

}
