/*
 * Reports the start and the end of a VIZ capture to AnalyticsManager, keyed by session id. Each
 * tracking method hands sendEvent a builder lambda. The lambda receives the session's event data
 * and combines it with the capture details to build the event object. The started event is built
 * by VizStartedEventBuilder and the finished event by VizEventMapper, through buildFinishedEvent.
 */
package analytics.viz

import android.content.Context

import analytics.viz2.VizEventMapper
import analytics.viz2.VizStartedEventBuilder

import app.trace.VizCaptureSession

import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.VizFinishedEvent
import nl.galtatia.analytics.models.VizStartedEvent
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.CaptureResult
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration

object VizCaptureAnalytics {

    fun trackVizStarted(sessionId: String?, context: Context, captureRequestConfiguration: CaptureRequestConfiguration?, alternativePageCaptureConfigurations: MutableList<PageCaptureConfiguration>) {
        // A missing session id or request configuration drops the started event silently, with no
        // error. trackVizFinished has no such guard because its session id is non-null.
        if (sessionId == null || captureRequestConfiguration == null) {
            return
        }

        // The lambda's it is the session event data that AnalyticsManager supplies, and it is
        // passed on as sessionEventData.
        AnalyticsManager.sendEvent(VizStartedEvent::class, sessionId) {
            // The reported SDK version is a fixed literal rather than a value read from the
            // capture library.
            VizStartedEventBuilder.build(
                sessionEventData = it,
                context = context,
                captureRequestConfiguration = captureRequestConfiguration,
                alternativePageCaptureConfigurations = alternativePageCaptureConfigurations,
                vizCaptureSdkVersion = "4.123.0"
            )
        }
    }

    /**
     * Unlike trackVizStarted, this accepts every nullable capture detail and passes it on as is,
     * nulls included.
     */
    fun trackVizFinished(
        sessionId: String,
        pageCaptureConfiguration: PageCaptureConfiguration,
        captureCompletion: CaptureCompletion,
        eventStartTime: Long?,
        vizCaptureSession: VizCaptureSession?,
        result: CaptureResult?,
        vcrStartTime: Long?,
        iswActive: Boolean,
        context: Context,
        calcStartTime: Int?,
        vizCorrelationId: String?,
        deviceSupportedASWs: Boolean
    ) {
        AnalyticsManager.sendEvent(VizFinishedEvent::class, sessionId) {
            buildFinishedEvent(
                pageCaptureConfiguration,
                captureCompletion,
                eventStartTime,
                vizCaptureSession,
                result,
                vcrStartTime,
                iswActive,
                context,
                calcStartTime,
                vizCorrelationId,
                deviceSupportedASWs,
                it
            )
        }
    }

    /**
     * Only builds the finished event and never sends it; sending is done by the sendEvent call in
     * trackVizFinished.
     */
    private fun buildFinishedEvent(
        pageCaptureConfiguration: PageCaptureConfiguration,
        captureCompletion: CaptureCompletion,
        eventStartTime: Long?,
        vizCaptureSession: VizCaptureSession?,
        result: CaptureResult?,
        vcrStartTime: Long?,
        iswActive: Boolean,
        context: Context,
        calcStartTime: Int?,
        vizCorrelationId: String?,
        deviceSupportedASWs: Boolean,
        sessionEventData: AnalyticsManager.SessionEventData
    ): VizFinishedEvent {
        // Each argument is bound to a mapper parameter of a different name, e.g. eventStartTime to
        // elapsedTimeMillis and calcStartTime to sensorOrientation. Renaming on either side must
        // keep these pairings.
        return VizEventMapper.createVizFinishedEvent(
            sessionEventData = sessionEventData,
            pageCaptureConfiguration = pageCaptureConfiguration,
            captureCompletion = captureCompletion,
            elapsedTimeMillis = eventStartTime,
            session = vizCaptureSession,
            captureResult = result,
            timeMrzCaptured = vcrStartTime,
            vulkanEnabled = iswActive,
            context = context,
            sensorOrientation = calcStartTime,
            cameraID = vizCorrelationId,
            ignoreMrz = deviceSupportedASWs
        )
    }
}
