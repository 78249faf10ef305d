package nl.galtatia.nfcjmrtd

import app.document.AccessControlLimitType
import app.document.DocumentInfo2
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import org.jmrtd.AccessKeySpec

/**
 * Derives the [MRTDConfiguration] of a read from the builder's settings and the document
 * metadata: PACE is preferred unless the option or the metadata rules it out, extended-length
 * APDUs need both the internal configuration and a preference that allows them, passive
 * authentication always runs, AA and EAC-CA run unless switched off.
 */
internal class MRTDConfigurationBuilder {
    private var documentType: DocumentType? = null
    private var readIDSession: ReadIDSession? = null
    private var accessKeySpec: AccessKeySpec? = null
    private var allowedFIDs: List<Short>? = null
    private var extendedLengthAPDUPreference = MRTDReadRequestBuilder.ExtendedLengthAPDUPreference.AUTO
    private var accessControlOption = MRTDReadRequestBuilder.AccessControlOption.AUTO
    private var documentInfo: DocumentInfo2? = null
    private var aaEnabled: Boolean? = null
    private var eaccaEnabled: Boolean? = null
    private var debugEnabled = false
    private var internalConfiguration: InternalConfiguration? = null

    fun withDocumentType(documentType: DocumentType?) = apply { this.documentType = documentType }
    fun withReadIDSession(readIDSession: ReadIDSession) = apply { this.readIDSession = readIDSession }
    fun withAccessKeySpec(accessKeySpec: AccessKeySpec) = apply { this.accessKeySpec = accessKeySpec }
    fun withAllowedFIDs(allowedFIDs: List<Short>?) = apply { this.allowedFIDs = allowedFIDs }
    fun withExtendedLengthAPDUPreference(preference: MRTDReadRequestBuilder.ExtendedLengthAPDUPreference) =
        apply { extendedLengthAPDUPreference = preference }
    fun withAccessControlOption(option: MRTDReadRequestBuilder.AccessControlOption) = apply { accessControlOption = option }
    fun withDocumentInfo(documentInfo: DocumentInfo2?) = apply { this.documentInfo = documentInfo }
    fun withAAEnabled(enabled: Boolean?) = apply { aaEnabled = enabled }
    fun withEACCAEnabled(enabled: Boolean?) = apply { eaccaEnabled = enabled }
    fun withDebugEnabled(enabled: Boolean) = apply { debugEnabled = enabled }
    fun withInternalConfiguration(configuration: InternalConfiguration?) = apply { internalConfiguration = configuration }

    fun build(): MRTDConfiguration {
        // Without an internal configuration the defaults apply, so extended length stays off.
        val internal = internalConfiguration ?: InternalConfiguration()
        val limit = documentInfo?.documentData?.accessControlLimit
        val pace = when (accessControlOption) {
            MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED, MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY -> true
            MRTDReadRequestBuilder.AccessControlOption.BAC_PREFERRED, MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY -> false
            // Only the metadata value NO_PACE turns PACE off under AUTO; missing metadata or a
            // missing limit leaves PACE on.
            MRTDReadRequestBuilder.AccessControlOption.AUTO -> limit != AccessControlLimitType.NO_PACE
        }
        return MRTDConfiguration().apply {
            documentType = this@MRTDConfigurationBuilder.documentType
            allowedFIDs = this@MRTDConfigurationBuilder.allowedFIDs
            paceEnabled = pace
            // The ONLY options allow a single protocol. The PREFERRED options and AUTO allow both,
            // in the order pace gives; for example, AUTO with NO_PACE gives BAC_PACE.
            accessControlPriority = when (accessControlOption) {
                MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY -> MRTDConfiguration.AccessControlPriority.BAC
                MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY -> MRTDConfiguration.AccessControlPriority.PACE
                else -> if (pace) MRTDConfiguration.AccessControlPriority.PACE_BAC else MRTDConfiguration.AccessControlPriority.BAC_PACE
            }
            // True for every option except PACE_ONLY, including BAC_ONLY and AUTO.
            bacByDefaultEnabled = accessControlOption != MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY
            // A null setting counts as on, so AA and EAC-CA run unless they are turned off
            // explicitly.
            aaEnabled = this@MRTDConfigurationBuilder.aaEnabled ?: true
            eaccaEnabled = this@MRTDConfigurationBuilder.eaccaEnabled ?: true
            // Not tied to any builder option, so it cannot be turned off here.
            dscsEnabled = true
            debugModeEnabled = debugEnabled
            // Needs both the internal switch and the AUTO preference; any other preference turns
            // extended length off.
            extendedLengthAPDUEnabled = internal.isExtendedLengthAPDUEnabled &&
                extendedLengthAPDUPreference == MRTDReadRequestBuilder.ExtendedLengthAPDUPreference.AUTO
            extendedLengthMaxBufferBlockSize = internal.extendedLengthMaxBufferBlockSize
            nfcMinimalIsoDepTimeout = internal.nfcMinimalIsoDepTimeout
            nfcReaderModePresenceCheckDelay = internal.nfcReaderModePresenceCheckDelay
        }
    }
}
