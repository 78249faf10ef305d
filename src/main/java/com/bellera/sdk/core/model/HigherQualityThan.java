package com.bellera.sdk.core.model;

import androidx.camera.video.FallbackStrategy;

/**
 * Quality strategy whose fallback selector comes from FallbackStrategy.higherQualityThan applied to
 * the camera quality of the stored VideoQuality.
 */
public final class HigherQualityThan extends QualityFallbackStrategy {
    public final VideoQuality quality;

    public HigherQualityThan(VideoQuality quality) {
        super();
        this.quality = quality;
    }

    @Override
    public FallbackStrategy getFallbackSelector() {
        // The fallback behaviour rests on FallbackStrategy.higherQualityThan; this factory choice
        // is what sets this class apart from its siblings.
        return FallbackStrategy.higherQualityThan(this.quality.toCameraQuality());
    }

    public final HigherQualityThan copy(VideoQuality quality) {
        return new HigherQualityThan(quality);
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
        if (!(o instanceof HigherQualityThan)) {
            return false;
        }
        HigherQualityThan other = (HigherQualityThan) o;
        // Enum values are singletons, so identity comparison decides equality.
        return this.quality == other.quality;
    }

    @Override
    public int hashCode() {
        return this.quality.hashCode();
    }

    @Override
    public String toString() {
        return "HigherQualityThan('" + this.quality + "')";
    }

    /**
     * Bit 0 of the mask means the argument was omitted; the existing quality is then reused.
     */
    public static HigherQualityThan copy$default(HigherQualityThan higherQualityThan, VideoQuality videoQuality, int i, Object obj) {
        if ((i & 1) != 0) {
            videoQuality = higherQualityThan.quality;
        }
        return higherQualityThan.copy(videoQuality);
    }
}
