/*
 * Holds one VideoQuality and turns it into a CameraX FallbackStrategy that prefers the closest
 * supported quality below it and, failing that, the closest above. getVideoQuality and component1
 * return the same stored value, equality and hashing depend on that value alone, and copy builds a
 * fresh instance.
 */
package com.bellera.sdk.core.model;

import androidx.camera.video.FallbackStrategy;

/**
 * Quality strategy whose fallback selector comes from FallbackStrategy.lowerQualityOrHigherThan
 * applied to the camera quality of the stored VideoQuality.
 */
public final class LowerQualityOrHigherThan extends QualityFallbackStrategy {
    /**
     * getFallbackSelector and hashCode both call methods on this field, so constructing with null
     * makes them throw NullPointerException.
     */
    public final VideoQuality quality;

    public LowerQualityOrHigherThan(VideoQuality quality) {
        super();
        this.quality = quality;
    }

    @Override
    public FallbackStrategy getFallbackSelector() {
        // The fallback direction rests on FallbackStrategy.lowerQualityOrHigherThan; only this
        // factory call separates the class from its three siblings.
        return FallbackStrategy.lowerQualityOrHigherThan(this.quality.toCameraQuality());
    }

    public final LowerQualityOrHigherThan copy(VideoQuality quality) {
        return new LowerQualityOrHigherThan(quality);
    }

    @Override
    public VideoQuality getVideoQuality() {
        return this.quality;
    }

    public final VideoQuality component1() {
        return this.quality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LowerQualityOrHigherThan)) {
            return false;
        }
        LowerQualityOrHigherThan other = (LowerQualityOrHigherThan) o;
        return this.quality == other.quality;
    }

    @Override
    public int hashCode() {
        return this.quality.hashCode();
    }

    @Override
    public String toString() {
        return "LowerQualityOrHigherThan('" + this.quality + "')";
    }

    /**
     * Bit 0 of the mask i picks the default: with i = 1 the stored quality is reused, with i = 0
     * the passed videoQuality is kept; obj is not read.
     */
    public static LowerQualityOrHigherThan copy$default(LowerQualityOrHigherThan lowerQualityOrHigherThan, VideoQuality videoQuality, int i, Object obj) {
        if ((i & 1) != 0) {
            videoQuality = lowerQualityOrHigherThan.quality;
        }
        return lowerQualityOrHigherThan.copy(videoQuality);
    }
}
