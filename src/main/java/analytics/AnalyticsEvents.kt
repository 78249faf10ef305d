/*
 * Sends this module's analytics events and reads a device snapshot for them. Each public send
 * function passes an event class and a session id to AnalyticsManager.sendEvent, together with a
 * lambda. That lambda receives the AnalyticsManager.SessionEventData as `it` and hands it to a
 * private builder. The builder forwards it to a mapper (MetadataMapper, VerifiedMapper,
 * NfcStartedMapper or NfcEventMapper), with the session data moved to the first argument. The
 * object keeps no state of its own, so calls need no particular order. DeviceState stands apart
 * from the send path and reads battery and power-save values from a Context.
 */
package analytics

import android.content.Context
import android.os.BatteryManager
import android.os.PowerManager
import app.nfc.analytics.NfcEventMapper
import app.nfc.analytics.MetadataMapper
import app.nfc.analytics.NfcStartedMapper
import app.nfc.analytics.VerifiedMapper
import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.MetadataRetrievedEvent
import nl.galtatia.analytics.models.NfcFinishedDataNfc
import nl.galtatia.analytics.models.NfcFinishedEvent
import nl.galtatia.analytics.models.NfcStartedEvent
import nl.galtatia.analytics.models.NfcVerifiedEvent
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder
import passport.nfc.TimeSource
import app.document.DocumentChipData
import app.document.DocumentQuery
import app.nfc.analytics.NfcEventMapper.MetricType
import nl.galtatia.mrtd.ReadResult

object AnalyticsEvents {
    /**
     * The response may be null and is forwarded unchanged, so null handling happens in
     * MetadataMapper.createEvent. searchLatency is passed through as given, and no unit is applied
     * here.
     */
    fun sendMetadataRetrieved(
        sessionId: String,
        source: DocumentMetadata.Source,
        searchLatency: Long,
        metadataQuery: DocumentQuery,
        response: DocumentChipData?
    ) {
        // `it` is the SessionEventData that AnalyticsManager supplies to the lambda; the builder
        // pairs it with the arguments captured from this call.
        AnalyticsManager.sendEvent(MetadataRetrievedEvent::class, sessionId) {
            metadataRetrievedEvent(source, searchLatency, metadataQuery, response, it)
        }
    }

    fun sendNfcVerified(
        sessionId: String,
        verificationStatus: VerificationStatus
    ) {
        AnalyticsManager.sendEvent(NfcVerifiedEvent::class, sessionId) {
            nfcVerifiedEvent(verificationStatus, it)
        }
    }

    /**
     * The whole read request goes to NfcStartedMapper, which decides which of its settings end up
     * in the event.
     */
    fun sendNfcStarted(
        sessionId: String,
        mrtdReadRequest: MRTDReadRequest
    ) {
        AnalyticsManager.sendEvent(NfcStartedEvent::class, sessionId) {
            nfcStartedEvent(mrtdReadRequest, it)
        }
    }

    /**
     * Unlike the other senders, this one takes the session id from readIDSession.sessionId rather
     * than from a separate argument. Every nullable metric is passed through untouched, so absent
     * values reach NfcEventMapper as null.
     */
    fun sendNfcFinished(
        readIDSession: ReadIDSession,
        failure: NfcFinishedDataNfc.Failure?,
        failureDetails: String?,
        dgBytes: List<Short>?,
        exceptions: Map<Int, Any>?,
        inputLength: Any?,
        legibilityError: Any?,
        accessControlOption: MRTDReadRequestBuilder.AccessControlOption,
        activeAuthenticationChallengeSupported: Boolean,
        mrzDecodeEnabled: Boolean,
        mrzDecodeCount: Int,
        mrzDecodeSuccess: Boolean?,
        mrzDecodeStrategyValid: Boolean?,
        mrzDecodedLines: Int?,
        faceDetectionSuccess: Boolean?,
        faceDetectionAverageSharpBlurScore: Float?,
        idVerified: Boolean?,
        idScanError: String?,
        timeFulfilDuration: TimeSource.TimeStamp?,
        mrzDecodingDuration: TimeSource.TimeStamp?,
        faceDetectionDuration: TimeSource.TimeStamp?,
        mrzDecodeStrategyResults: List<String>?,
        faceImages: Map<MetricType, ReadResult>?
    ) {
        AnalyticsManager.sendEvent(NfcFinishedEvent::class, readIDSession.sessionId) {
            // Arguments are positional and must follow nfcFinishedEvent's parameter order exactly.
            // Many neighbours share a type, such as mrzDecodeSuccess and mrzDecodeStrategyValid
            // (both Boolean?) or the three TimeStamp? durations. Swapping two of them would still
            // compile and would silently record one metric under another's name.
            nfcFinishedEvent(
                readIDSession, failure, failureDetails, dgBytes, exceptions, inputLength, legibilityError,
                accessControlOption, activeAuthenticationChallengeSupported, mrzDecodeEnabled,
                mrzDecodeCount, mrzDecodeSuccess, mrzDecodeStrategyValid, mrzDecodedLines,
                faceDetectionSuccess, faceDetectionAverageSharpBlurScore, idVerified,
                idScanError, timeFulfilDuration, mrzDecodingDuration, faceDetectionDuration,
                mrzDecodeStrategyResults, faceImages, it
            )
        }
    }

    /**
     * The parameter `query` carries the DocumentChipData response, while `searchQuery` carries the
     * DocumentQuery. Keep that mapping in mind when matching the order of MetadataMapper's
     * arguments.
     */
    private fun metadataRetrievedEvent(
        source: DocumentMetadata.Source,
        searchLatency: Long,
        searchQuery: DocumentQuery,
        query: DocumentChipData?,
        sessionEventData: AnalyticsManager.SessionEventData
    ): MetadataRetrievedEvent =
        MetadataMapper.createEvent(
            sessionEventData, source,
            searchLatency,
            searchQuery,
            query
        )

    /**
     * Some parameters are renamed here: faceDetection* becomes faceImageDetection* and
     * mrzDecodingDuration becomes mrzDecodeDuration. sessionEventData also moves from last place
     * to first for the mapper call, so check positions rather than names when editing.
     */
    private fun nfcFinishedEvent(
        session: ReadIDSession,
        failure: NfcFinishedDataNfc.Failure?,
        failureDetails: String?,
        dgBytes: List<Short>?,
        exceptions: Map<Int, Any>?,
        inputLength: Any?,
        legibilityError: Any?,
        accessControlOption: MRTDReadRequestBuilder.AccessControlOption,
        activeAuthenticationChallengeSupported: Boolean,
        mrzDecodeEnabled: Boolean,
        mrzDecodeCount: Int,
        mrzDecodeSuccess: Boolean?,
        mrzDecodeStrategyValid: Boolean?,
        mrzDecodedLines: Int?,
        faceImageDetectionSuccess: Boolean?,
        faceImageDetectionAverageSharpBlurScore: Float?,
        idVerified: Boolean?,
        idScanError: String?,
        timeFulfilDuration: TimeSource.TimeStamp?,
        mrzDecodeDuration: TimeSource.TimeStamp?,
        faceDetectionDuration: TimeSource.TimeStamp?,
        mrzDecodeStrategyResults: List<String>?,
        faceImages: Map<MetricType, ReadResult>?,
        sessionEventData: AnalyticsManager.SessionEventData
    ): NfcFinishedEvent =
        NfcEventMapper.createFinishedEvent(
            sessionEventData,
            session,
            failure,
            failureDetails,
            dgBytes,
            exceptions,
            inputLength,
            legibilityError,
            accessControlOption,
            activeAuthenticationChallengeSupported,
            mrzDecodeEnabled,
            mrzDecodeCount,
            mrzDecodeSuccess,
            mrzDecodeStrategyValid,
            mrzDecodedLines,
            faceImageDetectionSuccess,
            faceImageDetectionAverageSharpBlurScore,
            idVerified,
            idScanError,
            timeFulfilDuration,
            mrzDecodeDuration,
            faceDetectionDuration,
            mrzDecodeStrategyResults,
            faceImages
        )

    /**
     * Like the other mappers, NfcStartedMapper takes the session data first.
     */
    private fun nfcStartedEvent(
        mrtdReadRequest: MRTDReadRequest,
        sessionEventData: AnalyticsManager.SessionEventData
    ): NfcStartedEvent = NfcStartedMapper.createEvent(sessionEventData, mrtdReadRequest)

    private fun nfcVerifiedEvent(
        verificationStatus: VerificationStatus,
        sessionEventData: AnalyticsManager.SessionEventData
    ): NfcVerifiedEvent = VerifiedMapper.createEvent(sessionEventData, verificationStatus)

    /**
     * Values are read once in init and stored in vals, so an instance is a snapshot that never
     * refreshes. If the context is null, both fields are null.
     */
    class DeviceState(context: Context?) {
        val batteryLevel: Float?
        val powerSaveMode: Boolean?

        init {
            // The safe cast yields null instead of throwing when the service is missing or has
            // another type.
            val batteryManager = context?.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            val powerManager = context?.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as an integer percentage. A
            // reading of 57 becomes 57.0f, while any negative reading such as -1 becomes null.
            batteryLevel = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                ?.takeIf { it >= 0 }
                ?.toFloat()
            // This is null when no PowerManager was obtained; otherwise it holds the power-save
            // flag at construction time.
            powerSaveMode = powerManager?.isPowerSaveMode
        }
    }
}
