package com.bellera.sdk.core.model

import f1.q_2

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
    abstract val fallbackSelector: q_2
}
