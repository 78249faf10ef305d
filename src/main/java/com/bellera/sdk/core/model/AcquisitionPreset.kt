package com.bellera.sdk.core.model

import f1.b0_2
import f1.q_2
import f1.y_2

/**
 * Each preset supplies the recording duration and quality selector that RecordingConfig falls back
 * to when its own values are null.
 */
sealed class AcquisitionPreset {
    /**
     * The duration of the recording.
     */
    abstract val durationMs: Int

    /**
     * The quality selector to use for the recording.
     */
    abstract val qualitySelector: b0_2

    /**
     * One second of recording, with the same quality value as both the requested one and the
     * fallback target.
     */
    object SelfieFast : AcquisitionPreset() {
        override val durationMs = 1000

        override val qualitySelector = b0_2.e(
            listOf(y_2.b),
            q_2.c(y_2.b)
        )

        override fun toString(): String = "selfie-fast"
    }

    /**
     * Three seconds of recording; only the fallback rule differs from SelfieFast.
     */
    object SelfieSubstantial : AcquisitionPreset() {
        override val durationMs = 3000

        override val qualitySelector = b0_2.e(
            listOf(y_2.b),
            q_2.b(y_2.b)
        )

        override fun toString(): String = "selfie-substantial"
    }
}
