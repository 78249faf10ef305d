package com.bellera.sdk.core.model

import androidx.camera.video.QualitySelector

/**
 * Configurable video quality selector for different devices.
 * Provides flexible quality selection with fallback strategies.
 *
 */
data class VideoQualitySelector(
    val qualities: List<VideoQuality>,
    val fallbackStrategy: QualityFallbackStrategy
) {
    /**
     * Convert this selector to a CameraX QualitySelector
     */
    fun toCameraXQualitySelector(): QualitySelector {
        // The list order is the preference order: CameraX tries each quality in turn and takes the
        // first one the device supports.
        val cameraQualities = qualities.map { quality ->
            quality.toCameraQuality()
        }

        val fallbackSelector = fallbackStrategy.fallbackSelector

        // The fallback selector is used only when none of the listed qualities is supported.
        return QualitySelector.fromOrderedList(cameraQualities, fallbackSelector)
    }
}
