/*
 * Pairs a VideoQuality with the CameraX strategy that falls back to the closest supported quality
 * strictly below it, converting through toCameraQuality each time getFallbackSelector is called.
 * Two instances are equal exactly when they hold the same enum constant, since equals compares by
 * reference and hashCode mirrors the constant's hash.
 */
package com.bellera.sdk.core.model;

import androidx.camera.video.FallbackStrategy;

/**
 * Quality strategy whose fallback selector comes from FallbackStrategy.lowerQualityThan applied to
 * the camera quality of the stored VideoQuality.
 */
public final class LowerQualityThan extends QualityFallbackStrategy {
    public final VideoQuality quality;

    public LowerQualityThan(VideoQuality quality) {
        super();
        this.quality = quality;
    }

    @Override
    public FallbackStrategy getFallbackSelector() {
        // The fallback behaviour rests on FallbackStrategy.lowerQualityThan; only this factory call
        // separates the class from its siblings.
        return FallbackStrategy.lowerQualityThan(this.quality.toCameraQuality());
    }

    /**
     * Returns a new object and leaves the receiver untouched, as quality is final.
     */
    public final LowerQualityThan copy(VideoQuality quality) {
        return new LowerQualityThan(quality);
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
        if (!(o instanceof LowerQualityThan)) {
            return false;
        }
        LowerQualityThan other = (LowerQualityThan) o;
        return this.quality == other.quality;
    }

    @Override
    public int hashCode() {
        return this.quality.hashCode();
    }

    @Override
    public String toString() {
        return "LowerQualityThan('" + this.quality + "')";
    }

    /**
     * When bit 0 of i is set the current quality replaces the argument, so copy$default(x,
     * anything, 1, null) equals x.
     */
    public static LowerQualityThan copy$default(LowerQualityThan lowerQualityThan, VideoQuality videoQuality, int i, Object obj) {
        if ((i & 1) != 0) {
            videoQuality = lowerQualityThan.quality;
        }
        return lowerQualityThan.copy(videoQuality);
    }
}
