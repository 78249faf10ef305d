/*
 * Builds a read request for a chip document from a session, a flow's settings, an access key and
 * optional document info. The kind of access key picks the document type and the access key spec.
 * The document type then decides which MRZ data is set and which default file IDs apply. Flow
 * options, values from NFCSettings and a CSCA source are applied to a builder. The builder's
 * callback-based build is then turned into a suspending result.
 */
package com.pelmelin.nfc.usecases

import android.content.Context
import com.pelmelin.core.R
import com.pelmelin.core.configuration.AccessControlOption
import com.pelmelin.core.configuration.CANNFCAccessKey
import com.pelmelin.core.configuration.DataGroup
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.EDLNFCAccessKey
import com.pelmelin.core.configuration.ExtendedLengthAPDUPreference
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.nfc.utils.NFCSettings
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import nl.galtatia.cert.TrustedCertStore
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.InternalConfiguration
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder
import org.jmrtd.AccessKeySpec
import org.jmrtd.PACEKeySpec
import nl.galtatia.nfcjmrtd.MRTDManager

/**
 * The builder factory is a constructor parameter, so a different builder can be supplied. The
 * secondary constructor wires in NFCSettings and a plain MRTDReadRequestBuilder.
 */
class MrtdReadUseCase(
    private val context: Context,
    private val nfcPreferences: NFCSettings,
    private val createMRTDReadRequestBuilder: (context: Context) -> MRTDReadRequestBuilder,
) {
    constructor(context: Context) :
            this(
                context = context,
                nfcPreferences = NFCSettings(context = context),
                createMRTDReadRequestBuilder = ::createReadRequestBuilder,
            )

    private companion object {

        private fun createReadRequestBuilder(context: Context): MRTDReadRequestBuilder {
            return MRTDReadRequestBuilder(context)
        }
    }

    /**
     * An exhaustive `when` over the config enum, so a new config value fails to compile here until
     * it is mapped.
     */
    private fun mapExtendedLengthPreference(
        nfcfi: NFCFlowInterface,
    ): MRTDReadRequestBuilder.ExtendedLengthAPDUPreference {
        return when (nfcfi.extendedLengthAPDUPreference) {
            ExtendedLengthAPDUPreference.DISABLED -> MRTDReadRequestBuilder.ExtendedLengthAPDUPreference.DISABLED
            ExtendedLengthAPDUPreference.AUTO -> MRTDReadRequestBuilder.ExtendedLengthAPDUPreference.AUTO
        }
    }


    /**
     * The precondition is that flow implements NFCFlowInterface, otherwise IllegalStateException
     * is thrown. The steps are: resolve the key, set the MRZ data, set the flow and settings
     * options, choose the certificates, then suspend until the builder returns the request.
     */
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    suspend fun readDocument(
        session: ReadIDSession,
        flow: Flow,
        key: NFCAccessKey,
        info: DocumentInfo?,
    ): MRTDReadRequest {

        // After this check flow is smart-cast, so its NFCFlowInterface properties are available
        // below.
        if (flow !is NFCFlowInterface) throw IllegalStateException(
            "Flow should be an NFCFlowInterface",
        )

        // Create access key spec and select document type, based on data from configuration
        val accessKeySpec: AccessKeySpec
        val documentType: DocumentType

        // Each branch assigns both vals. A key type not listed here is rejected with
        // IllegalStateException.
        when (key) {
            is CANNFCAccessKey -> {
                // A CAN key is used for both document types. The configured document type only
                // decides between EU_EDL and ICAO_MRTD.
                documentType =
                    if (key.documentType == com.pelmelin.core.configuration.DocumentType.EU_DRIVING_LICENCE)
                        DocumentType.EU_EDL else DocumentType.ICAO_MRTD

                accessKeySpec = PACEKeySpec.createCANKey(key.CAN)
            }
            is ICAONFCAccessKey -> {
                // Every occurrence of this localized string in the two dates is replaced by "<"
                // before the BAC key is built. The document number is passed unchanged.
                val singleLickSymbol = context.getString(R.string.readid_value_x)

                documentType = DocumentType.ICAO_MRTD

                accessKeySpec = MRTDManager.newBACKey(
                    key.documentNumber,
                    key.dateOfBirth.replace(singleLickSymbol, "<"),
                    key.dateOfExpiry.replace(singleLickSymbol, "<"),
                )
            }
            is EDLNFCAccessKey -> {
                documentType = DocumentType.EU_EDL

                accessKeySpec = MRTDManager.newBAPKey(key.MRZ)
            }
            else -> throw IllegalStateException(
                "Unable to create MRTDReadRequest, because of unknown NFCAccessKey: ${key.javaClass.simpleName}",
            )
        }

        // Create MRTD read request builder and apply the MRZ data for the document type
        val builder = createMRTDReadRequestBuilder(context).apply {
            // The documentType resolved above decides which MRZ setter the builder receives.
            applyMrzData(documentType, info)
        }

        // Builder specific options
        builder.withDebugEnabled(flow.isDebugEnabled)
            .withAccessControlOption(mapAccessControlOption(flow))
            .withExtendedLengthAPDUPreference(mapExtendedLengthPreference(flow))
            .withAllowedFIDs(getAllowedFids(flow, documentType))
            .withAllowResumeNFCReading(flow.allowResumeNFCReading)
            .withAAEnabled(nfcPreferences.isAaEnabled)
            .withEACCAEnabled(nfcPreferences.isEacCaEnabled)

        // Internal configuration, accessed from nfcPreferences object
        builder.applyInternalConfiguration()

        // Trusted certs configuration
        // Certificate stores from the flow take precedence over a bundled "csca" raw resource
        val trustedCertStores = flow.trustedCertStores
        // If the flow has any stores, only the TrustedCertStore instances are passed on. A
        // non-empty list with none of that type yields an empty list, and then the raw resource is
        // not used.
        if (trustedCertStores.isNotEmpty()) {
            trustedCertStores.filterIsInstance<TrustedCertStore>().let {
                builder.withCSCAFromTrustedCertStores(it)
            }
        } else {
            // getIdentifier returns 0 when no "csca" raw resource exists, and in that case no CSCA
            // key store is set.
            val cscaId = context.resources.getIdentifier("csca", "raw", context.packageName)
            if (cscaId != 0) {
                builder.withCSCAKeyStoreFromRawResource(cscaId)
            }
        }

        // Register the read request callback
        return suspendCoroutine { continuation ->
            builder.build(
                session,
                accessKeySpec,
                object : MRTDReadRequestBuilder.ResultCallback {
                    // The coroutine stays suspended until onResult is called. checkNotNull
                    // requires the request to be non-null before resume is called.
                    override fun onResult(readRequest: MRTDReadRequest?) { continuation.resume(checkNotNull(readRequest)) }
                }
            )
        }
    }

    /**
     * A null info passes nulls for every field. The EDL setter takes the EDL version, while the
     * ICAO setter takes the birth and expiry dates instead.
     */
    private fun MRTDReadRequestBuilder.applyMrzData(
        documentType: DocumentType,
        info: DocumentInfo?,
    ) {
        if (documentType == DocumentType.EU_EDL) {
            withEDLMRZData(
                info?.documentCode,
                info?.issuingCountry,
                info?.EDLVersion,
            )
        } else {
            withICAOMRZData(
                info?.documentCode,
                info?.issuingCountry,
                info?.dateOfBirth,
                info?.dateOfExpiry,
            )
        }
    }

    /**
     * The minimum IsoDep timeout is always copied from settings. Extended-length APDUs are
     * switched on only for a positive buffer size. For example, 0 leaves both fields at their
     * InternalConfiguration defaults.
     */
    private fun MRTDReadRequestBuilder.applyInternalConfiguration() {
        val internalCfg = InternalConfiguration().apply {
            nfcMinimalIsoDepTimeout = nfcPreferences.minimumIsoDepTimeout

            val extendedLengthBufferSize = nfcPreferences.extendedLengthMaxBufferBlockSize

            if (extendedLengthBufferSize > 0) {
                isExtendedLengthAPDUEnabled = true

                extendedLengthMaxBufferBlockSize = extendedLengthBufferSize
            }
        }

        // Internal options
        withInternalConfiguration(internalCfg)
    }

    /**
     * An exhaustive mapping from the five config options to the builder's options of the same
     * names.
     */
    private fun mapAccessControlOption(
        nfcfi: NFCFlowInterface,
    ): MRTDReadRequestBuilder.AccessControlOption {
        return when (nfcfi.accessControlOption) {
            AccessControlOption.BAC_PREFERRED -> MRTDReadRequestBuilder.AccessControlOption.BAC_PREFERRED
            AccessControlOption.PACE_PREFERRED -> MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED
            AccessControlOption.BAC_ONLY -> MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY
            AccessControlOption.PACE_ONLY -> MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY
            AccessControlOption.AUTO -> MRTDReadRequestBuilder.AccessControlOption.AUTO
        }
    }

    /**
     * When images are to be read, the flow's list is returned as is, and that includes null.
     * Otherwise a null list falls back to the document type's defaults. The four image file IDs
     * are then removed. For example, the ICAO defaults 257..272 become 14 IDs, and the EDL
     * defaults 1..14 become 12. The ICAO and EDL ID ranges do not overlap, so applying all four
     * exclusions to either list is harmless.
     */
    private fun getAllowedFids(
        nfcfi: NFCFlowInterface,
        documentType: DocumentType,
    ): List<Short>? {
        val allowedDataGroups = nfcfi.allowedDataGroupsToRead?.map { it.toFid() }

        if (nfcfi.shouldReadImages()) return allowedDataGroups

        // Leave out the image data groups: ICAO DG2 and DG7, EDL DG5 and DG6
        return (allowedDataGroups ?: documentType.getDefaultFids())
            .filter { it != 258.toShort() && it != 263.toShort() && it != 5.toShort() && it != 6.toShort() }
    }

    /**
     * The defaults cover every data group in toFid for that document type: ICAO DG1..DG16 and EDL
     * DG1..DG14.
     */
    private fun DocumentType.getDefaultFids(): List<Short> {
        return when (this) {
            DocumentType.ICAO_MRTD -> listOf<Short>(
                257,
                258,
                259,
                260,
                261,
                262,
                263,
                264,
                265,
                266,
                267,
                268,
                269,
                270,
                271,
                272
            )
            DocumentType.EU_EDL -> listOf<Short>(
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13,
                14
            )
        }
    }

    /**
     * ICAO DGn maps to 256 + n, so DG1 is 257 and DG16 is 272. EDL DGn maps to n.
     */
    private fun DataGroup.toFid(): Short {
        return when(this) {
            DataGroup.ICAO_DG1 -> 257
            DataGroup.ICAO_DG2 -> 258
            DataGroup.ICAO_DG3 -> 259
            DataGroup.ICAO_DG4 -> 260
            DataGroup.ICAO_DG5 -> 261
            DataGroup.ICAO_DG6 -> 262
            DataGroup.ICAO_DG7 -> 263
            DataGroup.ICAO_DG8 -> 264
            DataGroup.ICAO_DG9 -> 265
            DataGroup.ICAO_DG10 -> 266
            DataGroup.ICAO_DG11 -> 267
            DataGroup.ICAO_DG12 -> 268
            DataGroup.ICAO_DG13 -> 269
            DataGroup.ICAO_DG14 -> 270
            DataGroup.ICAO_DG15 -> 271
            DataGroup.ICAO_DG16 -> 272

            DataGroup.EDL_DG1 -> 1
            DataGroup.EDL_DG2 -> 2
            DataGroup.EDL_DG3 -> 3
            DataGroup.EDL_DG4 -> 4
            DataGroup.EDL_DG5 -> 5
            DataGroup.EDL_DG6 -> 6
            DataGroup.EDL_DG7 -> 7
            DataGroup.EDL_DG8 -> 8
            DataGroup.EDL_DG9 -> 9
            DataGroup.EDL_DG10 -> 10
            DataGroup.EDL_DG11 -> 11
            DataGroup.EDL_DG12 -> 12
            DataGroup.EDL_DG13 -> 13
            DataGroup.EDL_DG14 -> 14
        }
    }
}
