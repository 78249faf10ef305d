package com.bellera.sdk.core.model

import androidx.camera.video.FallbackStrategy

/**
 * Pairs a video quality with the selector that decides what to use when that quality is
 * unavailable.
 */
abstract class QualityFallbackStrategy {
    /**
     * The video quality associated with this strategy.
     */
    abstract val videoQuality: VideoQuality
    /**
     * The underlying fallback strategy.
     */
    abstract val fallbackSelector: FallbackStrategy
}
