package analytics.viz2

import android.content.Context
import app.capture.ComputeFrameworks
import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.ComputeFramework
import nl.galtatia.analytics.models.MrzValidation
import nl.galtatia.analytics.models.VizCaptureRequest
import nl.galtatia.analytics.models.VizStartedData
import nl.galtatia.analytics.models.VizStartedDataViz
import nl.galtatia.analytics.models.VizStartedEvent
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.CaptureRequestOption
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration

/** Builds the ReadID.VIZ.Started event from the capture request of a starting VIZ capture. */
internal object VizStartedEventBuilder {

    /**
     * This needs a Context to read the shared preferences and the available compute frameworks.
     * Alternative page configurations contribute only their descriptions.
     */
    fun build(
        sessionEventData: AnalyticsManager.SessionEventData,
        context: Context,
        captureRequestConfiguration: CaptureRequestConfiguration,
        alternativePageCaptureConfigurations: List<PageCaptureConfiguration>,
        vizCaptureSdkVersion: String,
    ): VizStartedEvent {
        val config = captureRequestConfiguration
        // Each flag is only whether the configuration carries that option, so an absent option
        // reports false, never null.
        fun option(option: CaptureRequestOption) = config.hasCaptureOption(option)
        // allowManualCaptureAfter stays null when unset, and toInt keeps only the low 32 bits of a
        // larger value. MrzValidation.valueOf throws IllegalArgumentException if the analytics
        // enum has no constant with the capture enum's name.
        val request = VizCaptureRequest(
            allowDisregardingFaceImageRequirement = option(CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT),
            allowDisregardingMrzRequirement = option(CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT),
            allowDisregardingQRCodeRequirement = option(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT),
            allowedPageConfigurations = alternativePageCaptureConfigurations.map { it.description },
            allowLoweringQualityRequirements = option(CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS),
            allowManualCaptureAfter = config.allowManualCaptureAfter?.toInt(),
            description = config.description,
            fastCaptureMode = option(CaptureRequestOption.FAST_CAPTURE_MODE),
            mrzValidation = MrzValidation.valueOf(config.mrzValidation.name),
            requireFaceImage = option(CaptureRequestOption.REQUIRE_FACE_IMAGE),
            requireMRZ = option(CaptureRequestOption.REQUIRE_MRZ),
            requireNoFingerOnDocument = option(CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT),
            requireNoGlareOnDocument = option(CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT),
            requireQRCode = option(CaptureRequestOption.REQUIRE_QR_CODE),
            requireSharpImage = option(CaptureRequestOption.REQUIRE_SHARP_IMAGE),
        )
        // The startup count is the one RemoteLogger.increaseVizStartupCount keeps.
        val startupCount = context.getSharedPreferences("readid_preferences", Context.MODE_PRIVATE)
            .getInt("viz_startup_count", 0)
        // startupCount is 0 when the preference was never written. Compute frameworks also map by
        // constant name, so valueOf throws on a name the analytics enum lacks.
        return VizStartedEvent(
            sessionEventData,
            VizStartedData(
                VizStartedDataViz(
                    computeFrameworksSupported = ComputeFrameworks.getAvailable(context).map { ComputeFramework.valueOf(it.name) },
                    libVersion = vizCaptureSdkVersion,
                    captureRequest = request,
                    startupCount = startupCount,
                )
            )
        )
    }
}
