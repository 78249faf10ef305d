package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * completion, computeFramework and deviceOrientation are required; the cancellation time, trace,
 * OCR model version and result default to null when absent.
 */
@Keep
data class VizCapture(
    @field:c_2("cancelledAfter") val cancelledAfter: Long? = null,
    @field:c_2("captureTrace") val captureTrace: CaptureTrace? = null,
    @field:c_2("completion") val completion: Completion,
    @field:c_2("computeFramework") val computeFramework: ComputeFramework,
    @field:c_2("deviceOrientation") val deviceOrientation: VizCaptureDeviceOrientation,
    @field:c_2("ocrModelVersion") val ocrModelVersion: String? = null,
    @field:c_2("result") val result: VizCaptureResult? = null,
)
