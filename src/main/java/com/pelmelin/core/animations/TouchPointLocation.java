package com.pelmelin.core.animations;

import androidx.annotation.Keep;

/**
 * Where the touch point of an animatable object sits, as fractions of its main image size from
 * the image centre.
 */
@Keep
public interface TouchPointLocation {
    /**
     * Both are fractions of the image size, not pixels: 0.5 reaches the edge.
     */
    float getOffsetXPercentage();
    float getOffsetYPercentage();
}
