package com.bellera.sdk.core.model;

import androidx.camera.video.FallbackStrategy;

/**
 * Quality strategy built on VideoQuality; its fallback selector comes from
 * FallbackStrategy.higherQualityOrLowerThan applied to the camera quality of that value.
 */
public final class HigherQualityOrLowerThan extends QualityFallbackStrategy {
    public final VideoQuality quality;

    public HigherQualityOrLowerThan(VideoQuality quality) {
        super();
        this.quality = quality;
    }

    @Override
    public FallbackStrategy getFallbackSelector() {
        // The direction of fallback rests on FallbackStrategy.higherQualityOrLowerThan; only the
        // chosen factory separates this class from its three siblings.
        return FallbackStrategy.higherQualityOrLowerThan(this.quality.toCameraQuality());
    }

    public final HigherQualityOrLowerThan copy(VideoQuality quality) {
        return new HigherQualityOrLowerThan(quality);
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
        if (!(o instanceof HigherQualityOrLowerThan)) {
            return false;
        }
        HigherQualityOrLowerThan other = (HigherQualityOrLowerThan) o;
        // Enum values are singletons, so reference comparison is enough for equality.
        return this.quality == other.quality;
    }

    @Override
    public int hashCode() {
        return this.quality.hashCode();
    }

    @Override
    public String toString() {
        return "HigherQualityOrLowerThan('" + this.quality + "')";
    }

    /**
     * Bit 0 of the mask marks the argument as omitted, in which case the current quality is kept.
     */
    public static HigherQualityOrLowerThan copy$default(HigherQualityOrLowerThan higherQualityOrLowerThan, VideoQuality videoQuality, int i, Object obj) {
        if ((i & 1) != 0) {
            videoQuality = higherQualityOrLowerThan.quality;
        }
        return higherQualityOrLowerThan.copy(videoQuality);
    }
}
