/*
 * Turns the results of one NFC document read into analytics records on a RemoteLogger tied to a
 * single ReadIDSession. Callers report each stage as it finishes: the read attempt and its
 * configuration, tag and device details, access control, verification, LDS buffering of data
 * groups, and the final read status. Each public method maps that stage's data into one or more
 * remoteLogger calls, and sendLogs passes the gathered records to remoteLogger.send(). The access
 * control, verification, buffering and status paths all go through logExtendedReaderStatus, which
 * writes a phase summary plus one entry per status-code tally. VIZ images and quality scores are
 * read from the session when a data group is logged, not when the logger is built.
 */
package nl.galtatia.nfcjmrtd

import passport.nfc.NfcSessionStore
import passport.nfc.TimeSource
import passport.nfc.TimeSource.TimeStamp
import android.content.Context
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.util.Log
import app.document.DocumentInfo2
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.logging.Level
import org.jmrtd.lds.AbstractTaggedLDSFile as DataGroup
import org.jmrtd.lds.AbstractTaggedLDSFile as ProtocolData
import org.jmrtd.lds.DataGroup as ProtocolDataHolder
import org.jmrtd.lds.SODFile as ProtocolContext
import org.jmrtd.lds.icao.DG11File as ReaderLog
import org.jmrtd.lds.icao.DG1File as VizImageCapture
import nl.galtatia.logging.ImageType
import nl.galtatia.logging.NFCReaderPhase
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.mrtd.ReadResult
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlLimitation
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.NFCReadLocation
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VerificationStatus
import app.document.AccessControlLimitType
import app.document.ChipSupportState
import app.document.DocumentChipData
import app.document.DocumentQuery
import app.document.ReadLocation
import app.passport.ComFile
import app.passport.Dg12File
import app.passport.DrivingLicenseFile
import analytics.AnalyticsEvents

/**
 * The primary constructor takes the logger and mapper directly, so both can be replaced, for
 * example in tests.
 */
internal class MrtdAnalyticsLogger(
    private val readIDSession: ReadIDSession,
    private val remoteLogger: RemoteLogger,
    private val readRequestMapper: ReadRequestMapper,
) {
    /**
     * Builds a RemoteLogger from the context and session, and a new ReadRequestMapper for each
     * instance.
     */
    constructor(context: Context, readIDSession: ReadIDSession) : this(
        readIDSession = readIDSession,
        remoteLogger = RemoteLogger.create(context, readIDSession),
        readRequestMapper = ReadRequestMapper(),
    )

    fun logNfcTraceLog(traceLog: ByteArray) = remoteLogger.logNFCTraceLog(traceLog)

    fun logNfcServiceAbnormal() = remoteLogger.logNFCServiceAbnormalPatternDetected(true)

    /**
     * Reads per-side quality scores from the session's internal state by key. `as?` yields null
     * when a key is missing or holds some other type, and image types without a key also give
     * null.
     */
    private fun getVizScores(type: ImageType): Array<FloatArray>? = when (type) {
        ImageType.FRONT -> ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "AnalyticsVizScoresFront") as? Array<FloatArray>
        ImageType.BACK -> ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "AnalyticsVizScoresBack") as? Array<FloatArray>
        ImageType.CUSTOM -> ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "AnalyticsVizScoresCustom") as? Array<FloatArray>
        else -> null
    }

    fun sendLogs() = remoteLogger.send()

    /**
     * Logs the same literal version string in both slots. logDocumentMetadata and logReadAttempt
     * both call this, so it is logged once for each of those calls.
     */
    private fun logLibraryVersion() {
        remoteLogger.logNfcVersion("4.123.0", "4.123.0")
    }

    fun logTagFound() = remoteLogger.logTagFound()

    fun logBatteryStatus(context: Context) {
        val batteryStatus = AnalyticsEvents.DeviceState(context)
        remoteLogger.logNFCBatteryStatus(
            batteryStatus.powerSaveMode,
            batteryStatus.batteryLevel,
        )
    }

    fun logTagInfo(tag: Tag) {
        // A null or empty tech list skips the record entirely. The step count comes from
        // NfcSessionStore for this same session.
        tag.techList?.takeIf { it.isNotEmpty() }?.let { callTechs ->
            remoteLogger.logNFCTagInfo(
                tagTechnologies = callTechs.toList(),
                readAttempts = NfcSessionStore.getStep(readIDSession),
            )
        }
    }

    fun logDeviceProperties(dep: IsoDep?) {
        // A null IsoDep logs nothing, so device properties stay absent rather than being logged as
        // defaults.
        when (dep) {
            null -> Unit
            else -> remoteLogger.logDeviceNfcProperties(
                extendedLengthApduSupported = dep.isExtendedLengthApduSupported,
                maxTransceiveLength = dep.maxTransceiveLength,
            )
        }
    }

    /**
     * Walks the cause chain from the outer exception inward and stops at the first message
     * containing the phrase, in any letter case. The abnormal-service flag is therefore logged at
     * most once per exception, and a chain with no match logs nothing.
     */
    fun handleExceptionCause(exception: Exception) {
        var current: Throwable? = exception
        while (true) {
            val throwable = current ?: break
            val message = throwable.message
            if (message != null && message.contains("nfcservice has died", ignoreCase = true)) {
                logNfcServiceAbnormal()
                break
            }
            current = throwable.cause
        }
    }

    /**
     * Logs the parsed object only if it is one of the two handled types, then logs the
     * signed-object file separately. That second record needs both the file and its raw bytes;
     * with null bytes it is skipped.
     */
    fun logParsedDataGroup(parsed: Any?, logging: Any?, rawDataGroup: ByteArray?) {
        when (parsed) {
            is DataGroup -> remoteLogger.log(parsed)
            is ComFile -> remoteLogger.log(parsed)
        }
        if (logging is ProtocolContext && rawDataGroup != null) {
            remoteLogger.log(logging, rawDataGroup)
        }
    }

    fun logLdsBufferingResult(
        dataGroups: Map<Int, Any?>,
        rawDataGroups: Map<Int, ByteArray>,
        extendedReaderStatus: ReadResult,
    ) {
        // Only Tally pages carry status codes. The same filter runs again inside
        // logExtendedReaderStatus for the per-code entries.
        val tallyList: List<ReadResult.Tally> = extendedReaderStatus.pages.filterIsInstance<ReadResult.Tally>()

        with(remoteLogger) {
            // The fallback flag is true when any tally's code passes hasExtendedLengthStatus, and
            // false for an empty list.
            logNFCextendedLengthFallbackTriggered(tallyList.hasExtendedLengthStatus())
            logExtendedReaderStatus(
                phase = NFCReaderPhase.LDS_BUFFERING,
                extendedReaderStatus = extendedReaderStatus,
            )
        }
        // Data groups are logged after the phase summary, so their records follow the buffering
        // status in the log.
        logDataGroups(dataGroups, rawDataGroups)
    }

    private fun logDataGroups(
        dataGroups: Map<Int, Any?>,
        rawDataGroups: Map<Int, ByteArray?>,
    ) {
        // Each group is matched by its runtime type. A when takes the first branch that matches,
        // so the specific file types must stay above the broader ProtocolDataHolder branch, or
        // they would be logged as plain data groups.
        dataGroups.forEach { rawGroup ->
            val groupNumber = rawGroup.key.toInt()
            // Raw bytes are looked up by the same group number. A group with no raw entry gets
            // null here.
            val rawDataGroupBytes = rawDataGroups[groupNumber]
            when (
                val parsedObject = rawGroup.value
            ) {
                is VizImageCapture -> {
                    // Writes one record per image type, each pairing the DG1 file with that side's
                    // MRZ and scores.
                    logVizImages(parsedObject, readIDSession.vizImages)
                }
                is ReaderLog -> remoteLogger.log(
                    dg11File = parsedObject,
                    mrzTD1File = dataGroups[1] as VizImageCapture?,
                )
                is Dg12File -> remoteLogger.log(
                    dataGroup = parsedObject,
                    signature = ImageType.entries.map { getMrzForType(useImages = readIDSession.vizImages, type = it) }.firstOrNull(),
                )
                is ProtocolDataHolder -> {
                    // ProtocolDataHolder groups are logged only with their raw bytes. A group with
                    // no bytes produces no record and no warning.
                    when (rawDataGroupBytes) {
                        null -> {}
                        else -> remoteLogger.log(
                            dataGroup = parsedObject as ProtocolData,
                            signature = rawDataGroupBytes,
                        )
                    }
                }
                is DrivingLicenseFile -> {
                    // DrivingLicenseFile is logged only when raw bytes exist for its group, although the
                    // bytes themselves are not passed on.
                    when (rawDataGroupBytes) {
                        null -> {}
                        else -> remoteLogger.log(parsedObject)
                    }
                }
                else -> {
                    // Any other parsed type, including a null value, only writes a local warning
                    // and sends nothing remotely.
                    Log.w("MRTDAnalyticsLogger", "Could not log DG$groupNumber")
                }
            }
        }
    }

    private fun getMrz(vizImage: VIZImage?): String? = vizImage?.vizocrSession?.mrz

    /**
     * Returns null when there is no image set, or when the chosen side has no image or no OCR
     * session. Unlisted image types also write a warning.
     */
    private fun getMrzForType(
        useImages: VIZImages?,
        type: ImageType,
    ): String? {
        if (useImages == null) return null
        return when (type) {
            ImageType.CUSTOM -> getMrz(useImages.customVizImage)
            ImageType.FRONT -> getMrz(useImages.frontVizImage)
            ImageType.BACK -> getMrz(useImages.backVizImage)
            else -> {
                Log.w("MRTDAnalyticsLogger", "Unsupported image type $type")
                null
            }
        }
    }

    /**
     * Six-digit values are parsed as yyMMdd with a two-digit-year window that starts
     * (maxAdjustableFloor % 100) - 100 years from now. With 0, the window starts 100 years back,
     * so every yy resolves to a past or current year. With 70, it starts 30 years back and reaches
     * 70 years ahead. Eight-digit values are parsed as yyyyMMdd. Other lengths return null.
     */
    private fun parseMrzDate(mrzDateLike: String?, maxAdjustableFloor: Int): Date? {
        if (mrzDateLike == null) return null
        val now = Calendar.getInstance()
        return when (mrzDateLike.length) {
            6 -> {
                now.add(Calendar.YEAR, (maxAdjustableFloor % 100) - 100)

                SimpleDateFormat("yyMMdd", Locale.getDefault()).apply {
                    // The window runs 100 years from this start, and the default time zone is
                    // used, unlike parseDate.
                    set2DigitYearStart(now.time)
                }.parse(mrzDateLike, ParsePosition(0))
            }

            // parse with a ParsePosition returns null on bad input instead of throwing. Trailing
            // characters after a valid prefix are not rejected.
            8 -> SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(mrzDateLike, ParsePosition(0))
            else -> null
        }
    }

    /**
     * The first string uses floor 0, which keeps it in the past, and the second uses floor 70,
     * which allows future years. matchDate then picks the Date whose epoch millis are returned,
     * and its null becomes null here.
     */
    private fun resolveDate(mrz: DocumentChipData, dobStr: String?, expStr: String?): Long? {
        val secMrzDate = parseMrzDate(dobStr, 0)
        val expMrzDate = parseMrzDate(expStr, 70)
        return mrz.matchDate(secMrzDate, expMrzDate)?.time
    }

    /**
     * Parses in UTC. The ParseException from a string that does not match is caught and turned
     * into a warning and null, so a bad date never stops the metadata record.
     */
    private fun parseDate(dateStr: String, format: String): Long? = try {
        SimpleDateFormat(format, Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.parse(dateStr)?.time
    } catch (e: Exception) {
        Log.w("MRTDAnalyticsLogger", "Failed to parse the date: $dateStr with format: $format")
        null
    }

    fun logThrowable(level: Level, throwable: Throwable) = remoteLogger.log(level, throwable)

    private fun logVizImages(vizImageCapture: VizImageCapture, vizImages: VIZImages?) {
        // Every ImageType entry gets a record, even when its MRZ or scores are null.
        for (imageType in ImageType.entries) {
            remoteLogger.log(
                vizImageCapture,
                mrzFrontImageType = imageType,
                mrzReadMethod = getMrzForType(
                    useImages = vizImages,
                    type = imageType,
                ),
                qualityScores = getVizScores(imageType),
            )
        }
    }

    /**
     * The status object is logged before the phase summary, so each phase's records appear in a
     * fixed order.
     */
    fun logAccessControl(accessControlStatus: AccessControlStatus, extendedReaderStatus: ReadResult) {
        remoteLogger.log(accessControlStatus)
        logExtendedReaderStatus(
            phase = NFCReaderPhase.ACCESS_CONTROL,
            extendedReaderStatus = extendedReaderStatus,
        )
    }

    fun logVerification(verificationStatus: VerificationStatus, extendedReaderStatus: ReadResult) {
        remoteLogger.log(verificationStatus)
        logExtendedReaderStatus(
            phase = NFCReaderPhase.VERIFICATION,
            extendedReaderStatus = extendedReaderStatus,
        )
    }

    /**
     * Writes one summary row for the phase, then one status-code row per tally. The int
     * conversions on the time and id fields go straight into the logger arguments.
     */
    private fun logExtendedReaderStatus(phase: NFCReaderPhase, extendedReaderStatus: ReadResult) {
        remoteLogger.log(
            phase,
            extendedReaderStatus.retryCount,
            extendedReaderStatus.startTime.toInt(),
            extendedReaderStatus.elapsedMillis.toInt(),
            extendedReaderStatus.sessionId.toInt(),
            extendedReaderStatus.pageCount,
            extendedReaderStatus.errorCount,
            extendedReaderStatus.status.toString(),
        )
        extendedReaderStatus.pages.filterIsInstance<ReadResult.Tally>().forEach { sw ->
            remoteLogger.logNFCCommunicationStatusCode(
                readerPhase = phase,
                statusCode = sw.code.toInt() and 0xFFFF,
                count = sw.count,
            )
        }
    }

    /**
     * The version and database source are logged before the early return below, so a result
     * without document data still records them.
     */
    fun logDocumentMetadata(metadataQuery: DocumentQuery, documentMetadataResult: DocumentInfo2) {
        logLibraryVersion()
        remoteLogger.logDocumentMetadataDatabase(
            source = documentMetadataResult.source,
            timestamp = documentMetadataResult.timestamp,
        )
        remoteLogger.logDocumentMetadataQuery(
            documentCode = metadataQuery.documentCode ?: "",
            documentId = metadataQuery.issuingCountry,
            functionality = metadataQuery.part2,
            documentType = metadataQuery.daysLeft,
        )
        // With no document data, the info record is skipped entirely.
        val mrzDocumentData = documentMetadataResult.documentData ?: return
        remoteLogger.logDocumentMetadataInfo(
            nfcChipSupport = mrzDocumentData.chipSupport?.toNfcChipSupport(),
            location = mrzDocumentData.readLocation?.toNfcReadLocation(),
            accessControlLimitation = mrzDocumentData.accessControlLimit?.toAccessControlLimitation(),
            accessControlSupport = mrzDocumentData.documentBytes?.toList()?.bytesToString(6),
            extendedLengthAPDUFallbackSupport = mrzDocumentData.isAuthenticated,
            fallbackSupportTimestamp = mrzDocumentData.documentDate?.let { parseDate(it, "yyyyMMdd") },
            failedBacLocationTimestamp =
            resolveDate(
                mrz = mrzDocumentData,
                dobStr = metadataQuery.part1,
                expStr = metadataQuery.part2,
            ),
        )
    }

    /**
     * Exhaustive when with no else branch: adding a ReadLocation constant stops compilation until
     * it is mapped here. The same holds for the two mappings below.
     */
    private fun ReadLocation.toNfcReadLocation(): NFCReadLocation = when (this) {
        ReadLocation.PASSPORT_FRONT_LOW -> NFCReadLocation.PASSPORT_FRONT_LOW
        ReadLocation.PASSPORT_FRONT_MIDDLE -> NFCReadLocation.PASSPORT_FRONT_MIDDLE
        ReadLocation.PASSPORT_INNER_BACK_MIDDLE -> NFCReadLocation.PASSPORT_INNER_BACK_MIDDLE
        ReadLocation.DL_MIDDLE -> NFCReadLocation.DL_MIDDLE
        ReadLocation.ID_MIDDLE -> NFCReadLocation.ID_MIDDLE
    }

    private fun ChipSupportState.toNfcChipSupport(): NFCChipSupport = when (this) {
        ChipSupportState.NO_CHIP -> NFCChipSupport.NO_NFC_CHIP
        ChipSupportState.SUPPORTED -> NFCChipSupport.SUPPORTED
        ChipSupportState.UNKNOWN -> NFCChipSupport.UNKNOWN
        ChipSupportState.UNSUPPORTED -> NFCChipSupport.UNSUPPORTED
    }

    private fun AccessControlLimitType.toAccessControlLimitation(): AccessControlLimitation = when (this) {
        AccessControlLimitType.NO_BAC -> AccessControlLimitation.NO_BAC
        AccessControlLimitType.NO_PACE -> AccessControlLimitation.NO_PACE
        AccessControlLimitType.NONE -> AccessControlLimitation.NONE
        AccessControlLimitType.UNKNOWN -> AccessControlLimitation.UNKNOWN
    }

    /**
     * Matches when all bits of 0x6700 are set in the code. For example, 0x6700 gives 0x6700 and
     * matches, while 0x6A82 gives 0x6200 and does not.
     */
    private fun List<ReadResult.Tally>.hasExtendedLengthStatus() =
        any {
            val hexStatusCode = (it.code.toInt() and 0x6700).toShort()
            hexStatusCode == 0x6700.toShort()
        }

    /**
     * The configuration is mapped once and reused for both the configuration and attempt records.
     * The attempt carries wall-clock millis at call time and the timeout, which may be null.
     */
    fun logReadAttempt(request: MRTDReadRequest, timeoutMillis: Int?) {
        val configuration = readRequestMapper.toConfiguration(request = request)
        logLibraryVersion()
        remoteLogger.logMrtdConfiguration(
            configuration = configuration,
            isDefault = request.allowResumeNFCReading,
        )
        remoteLogger.logNFCAttempt(
            configuration.accessControlPriority,
            configuration.extendedLengthAPDUEnabled,
            System.currentTimeMillis(),
            timeoutMillis,
        )
        remoteLogger.log(accessControlPreference = readRequestMapper.mapAccessControlOption(request.accessControlOption))
        remoteLogger.log(extendedLengthAPDUPreference = readRequestMapper.mapExtendedLengthPreference(request.extendedLengthAPDUPreference))
    }

    fun logReadStatus(
        request: MRTDReadRequest,
        extendedReaderStatus: ReadResult,
        verificationStartTime: TimeStamp?,
        verificationEndTime: TimeStamp?,
    ) {
        logReadResult(
            request = request,
            status = extendedReaderStatus.status,
            verificationStartTime = verificationStartTime,
            verificationEndTime = verificationEndTime,
        )
        logExtendedReaderStatus(
            phase = NFCReaderPhase.DOCUMENT,
            extendedReaderStatus = extendedReaderStatus,
        )
        // TAG_LOST adds a separate record after the document-phase summary. Other reason codes add
        // nothing.
        if (extendedReaderStatus.status.reasonCode == ReaderStatus.ReasonCode.TAG_LOST) {
            // Log that tag was removed
            remoteLogger.logTagLost()
        }
    }

    /**
     * Always reports FAILED_FATAL, so the chip-read record says not read, with a null
     * extended-length value, and no read time is logged.
     */
    fun logReadFailure(request: MRTDReadRequest, verificationStartTime: TimeStamp?, verificationEndTime: TimeStamp?) {
        logReadResult(
            request = request,
            status = ReaderStatus.FAILED_FATAL,
            verificationStartTime = verificationStartTime,
            verificationEndTime = verificationEndTime,
        )
    }

    private fun logReadResult(
        request: MRTDReadRequest,
        status: ReaderStatus,
        verificationStartTime: TimeStamp?,
        verificationEndTime: TimeStamp?,
    ) {
        // READING and FAILED_CAN_CONTINUE both count as a successful chip read. Every other status
        // counts as a failure.
        val isSuccess = status == ReaderStatus.READING || status == ReaderStatus.FAILED_CAN_CONTINUE
        // The value is only ever true or null, never false: a failed read or a request with
        // extended length disabled both give null.
        val isExtLen = if (isSuccess && request.isExtendedLengthAPDUEnabled) {
            true
        } else {
            null
        }
        // Both timestamps are required. If either is missing, neither timing is logged. Find time
        // runs from start to end, and read time runs from end to now, so calling this later
        // lengthens the read time.
        if (verificationStartTime != null && verificationEndTime != null) {
            val startFindingTime = verificationEndTime.elapsedSince(verificationStartTime)
            val restReadTime = TimeSource.now().elapsedSince(verificationEndTime)
            remoteLogger.logNFCFindTime(startFindingTime)
            if (isSuccess) {
                remoteLogger.logNFCReadTime(restReadTime)
            }
        }
        remoteLogger.logChipRead(
            chipRead = isSuccess,
            extendedLengthAPDUSupported = isExtLen,
        )
    }
}
