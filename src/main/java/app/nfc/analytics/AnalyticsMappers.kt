package app.nfc.analytics

import app.document.ChipSupportState
import app.document.DocumentChipData
import app.document.DocumentQuery
import java.security.cert.X509Certificate
import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.ActiveAuthenticationConfiguration
import nl.galtatia.analytics.models.ActiveAuthenticationResult
import nl.galtatia.analytics.models.Certificate
import nl.galtatia.analytics.models.ChipVerificationReason
import nl.galtatia.analytics.models.ChipVerificationVerdict
import nl.galtatia.analytics.models.DocumentMetadata
import nl.galtatia.analytics.models.DocumentMetadataQuery
import nl.galtatia.analytics.models.EacCaResult
import nl.galtatia.analytics.models.MetadataRetrievedData
import nl.galtatia.analytics.models.MetadataRetrievedEvent
import nl.galtatia.analytics.models.NfcConfig
import nl.galtatia.analytics.models.NfcStartedData
import nl.galtatia.analytics.models.NfcStartedDataNfc
import nl.galtatia.analytics.models.NfcStartedEvent
import nl.galtatia.analytics.models.NfcVerifiedData
import nl.galtatia.analytics.models.NfcVerifiedDataNfc
import nl.galtatia.analytics.models.NfcVerifiedEvent
import nl.galtatia.analytics.models.VerificationStatus
import nl.galtatia.analytics.utils.AnalyticsUtils
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import nl.galtatia.nfcjmrtd.bytesToString

/** Face image encoding of a DG2/DG6 biometric data group. */
internal enum class FaceImageStandard { ISO_19794, ISO_39794, UNKNOWN }

/**
 * ISO 39794 is checked first, so a group holding both kinds of record counts as 39794.
 */
internal fun org.jmrtd.lds.CBEFFDataGroup.faceImageStandard(): FaceImageStandard = when {
    subRecords.any { it is org.jmrtd.lds.iso39794.FaceImageDataBlock } -> FaceImageStandard.ISO_39794
    // An empty group, or one with neither record type, falls through to UNKNOWN.
    subRecords.any { it is org.jmrtd.lds.iso19794.FaceInfo } -> FaceImageStandard.ISO_19794
    else -> FaceImageStandard.UNKNOWN
}

/** Column order of OCR score rows: filler, A to Z, 0 to 9. */
internal val OCR_ALPHABET: CharArray = ("<" + ('A'..'Z').joinToString("") + ('0'..'9').joinToString("")).toCharArray()

/** Builds the ReadID.Metadata.Retrieved event from a metadata query and its answer. */
internal object MetadataMapper {
    // A null chipData still gives an event, with the query filled and every chip field null. Of
    // the query dates, only part2 goes out, as dateOfExpiry; part1 is not sent. daysLeft is sent
    // as documentVersion. NO_CHIP is reported as NO_NFC_CHIP and other states by their names.
    fun createEvent(
        sessionEventData: AnalyticsManager.SessionEventData,
        source: nl.galtatia.mrtd.model.DocumentMetadata.Source,
        creationTimestamp: Long,
        query: DocumentQuery,
        chipData: DocumentChipData?,
    ): MetadataRetrievedEvent = MetadataRetrievedEvent(
        sessionEventData,
        MetadataRetrievedData(
            DocumentMetadata(
                accessControlSupport = chipData?.documentBytes?.toList()?.bytesToString(6),
                creationTimestamp = creationTimestamp,
                extendedLengthApduFallbackSupport = chipData?.isAuthenticated,
                firstDateOfIssue = chipData?.documentDate,
                nfcChipSupport = chipData?.chipSupport?.let { if (it == ChipSupportState.NO_CHIP) "NO_NFC_CHIP" else it.name },
                nfcReadLocation = chipData?.readLocation?.name,
                query = DocumentMetadataQuery(
                    dateOfExpiry = query.part2,
                    documentVersion = query.daysLeft,
                    documentCode = query.documentCode,
                    issuingStateOrOrganization = query.issuingCountry,
                ),
                source = source.name,
            )
        )
    )
}

/** Builds the ReadID.NFC.Started event from the read request. */
internal object NfcStartedMapper {
    /**
     * valueOf throws IllegalArgumentException if a request option's name has no counterpart in
     * NfcConfig. libVersion is fixed text, not read from the library.
     */
    fun createEvent(sessionEventData: AnalyticsManager.SessionEventData, request: MRTDReadRequest): NfcStartedEvent =
        NfcStartedEvent(
            sessionEventData,
            NfcStartedData(
                NfcStartedDataNfc(
                    config = NfcConfig(
                        aaEnabled = request.isAAEnabled,
                        accessControlPreference = NfcConfig.AccessControlPreference.valueOf(request.accessControlOption.name),
                        allowedFids = request.allowedFIDs?.map { it.toInt() },
                        allowResumeNfcReading = request.allowResumeNFCReading,
                        bacByDefaultEnabled = request.isBACByDefaultEnabled,
                        csCaKeyStoreType = request.cscaKeyStoreType,
                        debugModeEnabled = request.isDebugModeEnabled,
                        dsCsEnabled = request.isDSCSEnabled,
                        eacCaEnabled = request.isEACCAEnabled,
                        extendedLengthPreference = NfcConfig.ExtendedLengthPreference.valueOf(request.extendedLengthAPDUPreference.name),
                        extendedLengthMaxBufferBlockSize = request.extendedLengthMaxBufferBlockSize,
                    ),
                    libVersion = "4.123.0",
                )
            )
        )
}

/** Builds the ReadID.NFC.Verified event from the chip verification result. */
internal object VerifiedMapper {
    /**
     * Matched by name. A verdict with no analytics counterpart becomes null instead of throwing as
     * valueOf would.
     */
    private fun verdict(v: nl.galtatia.mrtd.model.VerificationStatus.Verdict): ChipVerificationVerdict? =
        ChipVerificationVerdict.entries.firstOrNull { it.name == v.name }

    /**
     * Matched by name in the same way; an unknown reason code becomes null.
     */
    private fun reason(r: nl.galtatia.mrtd.model.VerificationStatus.ReasonCode): ChipVerificationReason? =
        ChipVerificationReason.entries.firstOrNull { it.name == r.name }

    fun createEvent(sessionEventData: AnalyticsManager.SessionEventData, status: nl.galtatia.mrtd.model.VerificationStatus): NfcVerifiedEvent {
        // Without an AA result, aaResult is null and its configuration, challenge and response are
        // all left out.
        val aa = status.aaResult
        val ca = status.eaccaResult
        // Brings the toBase64String conversions used below into scope.
        val dto = with(AnalyticsUtils) {
            VerificationStatus(
                aaReason = reason(status.aaReason),
                aaResult = aa?.let {
                    // Challenge, response and public key travel as Base64 text; a missing
                    // challenge or response stays null.
                    ActiveAuthenticationResult(
                        aaConfig = it.aaConfig?.let { c -> ActiveAuthenticationConfiguration(c.digestAlgorithm, c.publicKey.encoded.toBase64String(), c.signatureAlgorithm) },
                        challenge = it.getChallenge()?.toBase64String(),
                        response = it.response?.toBase64String(),
                    )
                },
                aaVerdict = verdict(status.aa),
                certificateChain = status.certificateChain.filterIsInstance<X509Certificate>().map {
                    // Entries that are not X509Certificate are dropped. Validity times are in
                    // epoch milliseconds, and the serial number is lowercase hex without leading
                    // zeros, so 255 gives "ff".
                    Certificate(it.issuerX500Principal.name, it.notAfter.time, it.notBefore.time, it.serialNumber.toString(16),
                        it.sigAlgName, it.subjectX500Principal.name, it.version)
                },
                csReason = reason(status.csReason), csVerdict = verdict(status.cs),
                dsReason = reason(status.dsReason), dsVerdict = verdict(status.ds),
                eacCaReason = reason(status.eaccaReason),
                eacCaResult = ca?.let { EacCaResult(keyId = it.keyId?.toString(), protocol = it.oid) },
                eacCaVerdict = verdict(status.eacca),
                htReason = reason(status.htReason), htVerdict = verdict(status.ht),
            )
        }
        // Wrapped twice to match the event's nesting of data and nfc.
        return NfcVerifiedEvent(sessionEventData, NfcVerifiedData(NfcVerifiedDataNfc(dto)))
    }
}
