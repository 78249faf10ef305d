/*
 * Immutable Gson-mapped record pairing a required completion, compute framework and orientation
 * with an optional cancellation time, trace, ocrModelVersion and result.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Four fields default to null, which leaves three required constructor arguments.
 */
@Keep
data class VizCapture(
    @field:SerializedName("cancelledAfter") val cancelledAfter: Long? = null,
    @field:SerializedName("captureTrace") val captureTrace: CaptureTrace? = null,
    @field:SerializedName("completion") val completion: Completion,
    @field:SerializedName("computeFramework") val computeFramework: ComputeFramework,
    @field:SerializedName("deviceOrientation") val deviceOrientation: VizCaptureDeviceOrientation,
    @field:SerializedName("ocrModelVersion") val ocrModelVersion: String? = null,
    @field:SerializedName("result") val result: VizCaptureResult? = null,
)
