/*
 * Defines fixed recording presets, each pairing a duration in milliseconds with a CameraX quality
 * selector; RecordingConfig uses them when its own duration or selector is null.
 */
package com.bellera.sdk.core.model

import androidx.camera.video.FallbackStrategy
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector

sealed class AcquisitionPreset {
    /**
     * The duration of the recording.
     */
    abstract val durationMs: Int

    /**
     * The quality selector to use for the recording.
     */
    abstract val qualitySelector: QualitySelector

    object SelfieFast : AcquisitionPreset() {
        override val durationMs = 1000

        /**
         * Prefers HD; if it is unavailable, tries lower qualities, then higher ones.
         */
        override val qualitySelector = QualitySelector.fromOrderedList(
            listOf(Quality.HD),
            FallbackStrategy.lowerQualityOrHigherThan(Quality.HD)
        )

        override fun toString(): String = "selfie-fast"
    }

    object SelfieSubstantial : AcquisitionPreset() {
        override val durationMs = 3000

        /**
         * Prefers HD; if it is unavailable, falls back only to higher qualities.
         */
        override val qualitySelector = QualitySelector.fromOrderedList(
            listOf(Quality.HD),
            FallbackStrategy.higherQualityThan(Quality.HD)
        )

        override fun toString(): String = "selfie-substantial"
    }
}
