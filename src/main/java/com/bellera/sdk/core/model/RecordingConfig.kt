package com.bellera.sdk.core.model

import androidx.camera.video.QualitySelector

/**
 * @property recordingDurationMs The duration to record for in milliseconds. If not specified, the default duration for the preset will be used.
 * @property qualitySelector The quality selector to use. If not specified, the quality selector of the preset will be used.
 * @property enableFaceChecker Enable face check during video recording if set to true.
 */
data class RecordingConfig @JvmOverloads constructor(
    val recordingDurationMs: Int? = null,
    val qualitySelector: VideoQualitySelector? = null,
    val enableFaceChecker: Boolean = true
) {
    /**
     * Get the actual quality selector to use. If the quality selector is not specified, the quality
     * selector for the preset will be used.
     * @param preset The preset to use if the quality selector is not specified.
     * @return The actual quality selector to use.
     */
    internal fun getActualQualitySelector(preset: AcquisitionPreset): QualitySelector =
        qualitySelector?.toCameraXQualitySelector() ?: preset.qualitySelector

    /**
     * Get the actual recording duration to use. If the recording duration is not specified, the
     * recording duration for the preset will be used.
     * @param preset The preset to use if the recording duration is not specified.
     * @return The actual recording duration to use in milliseconds.
     */
    internal fun getActualRecordingDurationMs(preset: AcquisitionPreset): Int =
        recordingDurationMs ?: preset.durationMs
}
