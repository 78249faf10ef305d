package com.bellera.sdk.core.model

import androidx.camera.video.FallbackStrategy

/**
 * Pairs a video quality with the selector that decides what to use when that quality is
 * unavailable.
 */
sealed class QualityFallbackStrategy {
    /**
     * The video quality associated with this strategy.
     */
    abstract val videoQuality: VideoQuality
    /**
     * The underlying fallback strategy.
     */
    abstract val fallbackSelector: FallbackStrategy
}

/*
 * The four strategies differ only in the FallbackStrategy factory applied to the camera quality
 * of the stored VideoQuality.
 */
data class HigherQualityOrLowerThan(val quality: VideoQuality) : QualityFallbackStrategy() {
    override val videoQuality get() = quality
    override val fallbackSelector: FallbackStrategy
        get() = FallbackStrategy.higherQualityOrLowerThan(quality.toCameraQuality())
}

data class HigherQualityThan(val quality: VideoQuality) : QualityFallbackStrategy() {
    override val videoQuality get() = quality
    override val fallbackSelector: FallbackStrategy
        get() = FallbackStrategy.higherQualityThan(quality.toCameraQuality())
}

data class LowerQualityOrHigherThan(val quality: VideoQuality) : QualityFallbackStrategy() {
    override val videoQuality get() = quality
    override val fallbackSelector: FallbackStrategy
        get() = FallbackStrategy.lowerQualityOrHigherThan(quality.toCameraQuality())
}

data class LowerQualityThan(val quality: VideoQuality) : QualityFallbackStrategy() {
    override val videoQuality get() = quality
    override val fallbackSelector: FallbackStrategy
        get() = FallbackStrategy.lowerQualityThan(quality.toCameraQuality())
}
