package com.pelmelin.core.utils

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfclocation.DocNfcReadInstruction
import nl.galtatia.nfclocation.NFCLocationManager

/**
 * Helper utilities for dealing with chips.
 */
@Keep
object ChipUtils {
    /**
     * Tag passed to LogUtils for the warnings emitted when a lookup falls back to a default value.
     */
    private const val TAG = "ChipUtils"


    /**
     * Callback interface for [DeviceNFCLocation].
     */
    @Keep
    fun interface DeviceNFCLocationResultCallback {
        /**
         * Returns the position of the chip inside the device.
         *
         * @param deviceNFCLocation location of the chip inside of the device
         */
        fun onResult(deviceNFCLocation: DeviceNFCLocation)
    }


    /**
     * Callback interface for [DocNfcReadInstruction].
     */
    @Keep
    fun interface DocNfcReadInstructionResultCallback {
        /**
         * Returns the NFC read position against a document and an indication if the chip on the document could be found.
         *
         * @param docNfcReadInstruction [DocNfcReadInstruction] object containing the read instruction
         */
        fun onResult(docNfcReadInstruction: DocNfcReadInstruction)
    }


    /**
     * Callback interface that features a result with a type of [NFCChipSupport].
     */
    @Keep
    fun interface ResultCallback {
        /**
         * Returns the result from of requested function.
         *
         * @param chipSupport [NFCChipSupport] object containing the requested NFC chip support
         */
        fun onResult(chipSupport: NFCChipSupport)
    }


    /**
     * Fallback read instruction passed to the callback whenever context, session or document info
     * is missing.
     */
    val defaultDocNfcReadInstruction = NFCLocationManager.DEFAULT_DOCUMENT_NFC_READ_INSTRUCTION

    /**
     * Fallback support value, used both when inputs are missing and when an UNKNOWN result is not
     * overridden by the document rules below.
     */
    val defaultNFCChipSupport = NFCChipSupport.UNKNOWN

    /**
     * Fallback device location reported when context or session is null, so the callback is always
     * invoked exactly once.
     */
    val defaultDeviceNFCLocation = DeviceNFCLocation.BACK_TOP_MIDDLE

    /**
     * Returns the position of the chip inside of the device.
     *
     * @param context context that can be non-null only if the function is called from within a [com.pelmelin.core.flows.base.Flow]
     * @param readIDSession session that can be non-null only if the function is called from within a [com.pelmelin.core.flows.base.Flow]
     * @param deviceNFCLocationResultCallback callback that returns the result
     */
    fun getDeviceNFCLocation(
        context: Context?,
        readIDSession: ReadIDSession?,
        deviceNFCLocationResultCallback: DeviceNFCLocationResultCallback
    ) {
        // Both context and session are needed to build an NFCLocationManager; if either is absent
        // the default location is returned synchronously instead.
        if (context != null && readIDSession != null) {
            val nfcLocationManager = NFCLocationManager(context, readIDSession)
            // The lookup is keyed by the device's manufacturer and model, and the library result
            // is mapped to this module's enum before reaching the caller.
            nfcLocationManager.getDeviceNFCLocation(Build.MANUFACTURER, Build.MODEL) { deviceNFCLocation ->
                deviceNFCLocationResultCallback.onResult(convertDeviceNFCLocation(deviceNFCLocation))
            }
        }
        else {
            // Context is checked first, so when both are null only the context warning is logged.
            when {
                context == null -> LogUtils.w(
                    TAG,
                    "Returning default (DeviceNFCLocation.$defaultDeviceNFCLocation), because context is null!"
                )

                else -> LogUtils.w(
                    TAG,
                    "Returning default (DeviceNFCLocation.$defaultDeviceNFCLocation), because readIDSession is null!"
                )
            }

            // The callback is still invoked on missing input, so callers waiting on it are never
            // left without a result.
            deviceNFCLocationResultCallback.onResult(defaultDeviceNFCLocation)
        }
    }

    /**
     * Returns the NFC read position against a document and an indication if the chip on the document could be found.
     *
     * @param context context that can be non-null only if the function is called from within a [com.pelmelin.core.flows.base.Flow]
     * @param readIDSession session that can be non-null only if the function is called from within a [com.pelmelin.core.flows.base.Flow]
     * @param documentInfo Document information received from [DocNfcReadInstruction] function (see [com.pelmelin.core.events.EventListener])
     * @param docNfcReadInstructionResultCallback callback that returns the result
     */
    fun getDocNfcReadInstruction(
        context: Context?,
        readIDSession: ReadIDSession?,
        documentInfo: DocumentInfo?,
        docNfcReadInstructionResultCallback: DocNfcReadInstructionResultCallback
    ) {
        // All three inputs are required; any null falls through to the default instruction.
        when {
            context != null && readIDSession != null && documentInfo != null -> {
                val nfcLocationManager = NFCLocationManager(context, readIDSession)

                // Driving licences carry an edlVersion and are looked up by it; other documents
                // are looked up by birth and expiry dates instead.
                if (documentInfo.EDLVersion != null) {
                    nfcLocationManager.getDocNfcReadInstruction(
                        documentInfo.documentCode,
                        documentInfo.issuingCountry,
                        documentInfo.EDLVersion,
                    ) { docNfcReadInstruction ->
                        docNfcReadInstructionResultCallback.onResult(docNfcReadInstruction)
                    }
                }
                else {
                    // A second manager is built here rather than reusing the one created above;
                    // both take the same context and session.
                    NFCLocationManager(context, readIDSession)
                        .getDocNfcReadInstruction(
                            documentInfo.documentCode,
                            documentInfo.issuingCountry,
                            documentInfo.dateOfBirth,
                            documentInfo.dateOfExpiry
                        ) { docNfcReadInstruction ->
                            docNfcReadInstructionResultCallback.onResult(docNfcReadInstruction)
                        }
                }
            }
            else -> {
                // Only the first null input, checked in the order context, session, document info,
                // is named in the warning.
                when {
                    context == null -> LogUtils.w(
                        TAG,
                        "Returning default (DocNfcReadInstruction=§$defaultDocNfcReadInstruction), because context is null!"
                    )

                    readIDSession == null -> LogUtils.w(
                        TAG,
                        "Returning default (DocNfcReadInstruction=§$defaultDocNfcReadInstruction), because readIDSession is null!"
                    )

                    else -> LogUtils.w(
                        TAG,
                        "Returning default (DocNfcReadInstruction=§$defaultDocNfcReadInstruction), because documentInfo is null!"
                    )
                }

                // Default instruction is delivered synchronously through the same callback as a
                // real result.
                docNfcReadInstructionResultCallback.onResult(defaultDocNfcReadInstruction)
            }
        }
    }

    /**
     * Returns document's NFC chip support.
     *
     * @param context context that can be non-null only if the function is called from within a [com.pelmelin.core.flows.base.Flow]
     * @param readIDSession session that can be non-null only if the function is called from within a [com.pelmelin.core.flows.base.Flow]
     * @param documentInfo Document information received from [DocNfcReadInstruction] (see [com.pelmelin.core.events.EventListener])
     * @param resultCallback callback that returns the result
     */
    fun getNFCChipSupport(
        context: Context?,
        readIDSession: ReadIDSession?,
        documentInfo: DocumentInfo?,
        resultCallback: ResultCallback
    ) {
        // Same input rules as the read instruction lookup: all three must be non-null or the
        // default support value is returned.
        when {
            context != null && readIDSession != null && documentInfo != null -> {
                val nfcLocationManager = NFCLocationManager(context, readIDSession)

                // edlVersion selects the driving licence lookup; otherwise the birth and expiry
                // dates are used.
                if (documentInfo.EDLVersion != null) {
                    nfcLocationManager.getDocNFCChipSupport(
                        documentInfo.documentCode,
                        documentInfo.issuingCountry,
                        documentInfo.EDLVersion
                    ) { nfcChipSupport ->
                        resultCallback.onResult(
                            convertNFCChipSupport(
                                nfcChipSupport,
                                documentInfo
                            )
                        )
                    }
                }
                else {
                    nfcLocationManager.getDocNFCChipSupport(
                        documentInfo.documentCode,
                        documentInfo.issuingCountry,
                        documentInfo.dateOfBirth,
                        documentInfo.dateOfExpiry
                    ) { nfcChipSupport ->
                        resultCallback.onResult(
                            convertNFCChipSupport(
                                nfcChipSupport,
                                documentInfo
                            )
                        )
                    }
                }
            }
            else -> {
                // Default support value is UNKNOWN; it is delivered without consulting the
                // document rules in convertNFCChipSupport.
                val nfcChipSupport = defaultNFCChipSupport

                // Warning names only the first null input, checked in the order context, session,
                // document info.
                when {
                    context == null -> LogUtils.w(
                        TAG,
                        "Returning NFCChipSupport.$nfcChipSupport, because context is null!"
                    )

                    readIDSession == null -> LogUtils.w(
                        TAG,
                        "Returning NFCChipSupport.$nfcChipSupport, because readIDSession is null!"
                    )

                    else -> LogUtils.w(
                        TAG,
                        "Returning NFCChipSupport.$nfcChipSupport, because documentInfo is null!"
                    )
                }

                // Callback is always invoked, even when the lookup could not run.
                resultCallback.onResult(nfcChipSupport)
            }
        }
    }

    /**
     * The when is exhaustive over the library enum, so a new library constant stops compilation
     * until it is mapped here.
     */
    private fun convertDeviceNFCLocation(deviceNFCLocation: nl.galtatia.nfclocation.DeviceNFCLocation): DeviceNFCLocation {
        return when (deviceNFCLocation) {
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_TOP_LEFT -> DeviceNFCLocation.BACK_TOP_LEFT
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_TOP_MIDDLE -> DeviceNFCLocation.BACK_TOP_MIDDLE
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_TOP_RIGHT -> DeviceNFCLocation.BACK_TOP_RIGHT
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT -> DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_ABOVE_MIDDLE -> DeviceNFCLocation.BACK_ABOVE_MIDDLE
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_MIDDLE_LEFT -> DeviceNFCLocation.BACK_MIDDLE_LEFT
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_MIDDLE -> DeviceNFCLocation.BACK_MIDDLE
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_MIDDLE_RIGHT -> DeviceNFCLocation.BACK_MIDDLE_RIGHT
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_BOTTOM_LEFT -> DeviceNFCLocation.BACK_BOTTOM_LEFT
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_BOTTOM_MIDDLE -> DeviceNFCLocation.BACK_BOTTOM_MIDDLE
            nl.galtatia.nfclocation.DeviceNFCLocation.BACK_BOTTOM_RIGHT -> DeviceNFCLocation.BACK_BOTTOM_RIGHT
            nl.galtatia.nfclocation.DeviceNFCLocation.FRONT_TOP_LEFT -> DeviceNFCLocation.FRONT_TOP_LEFT
        }
    }

    private fun convertNFCChipSupport(
        nfcChipSupport: nl.galtatia.mrtd.model.NFCChipSupport,
        documentInfo: DocumentInfo
    ): NFCChipSupport {
        // Known results map one to one; only UNKNOWN is refined from the document's code and
        // country.
        return when (nfcChipSupport) {
            nl.galtatia.mrtd.model.NFCChipSupport.SUPPORTED -> NFCChipSupport.SUPPORTED
            nl.galtatia.mrtd.model.NFCChipSupport.UNSUPPORTED -> NFCChipSupport.UNSUPPORTED
            nl.galtatia.mrtd.model.NFCChipSupport.NO_NFC_CHIP -> NFCChipSupport.NO_NFC_CHIP
            // An UNKNOWN result from the library is replaced when the document code and country
            // alone decide that no chip is present.
            nl.galtatia.mrtd.model.NFCChipSupport.UNKNOWN -> {
                // Overwriting the result for UNKNOWN NFCChipSupport

                val documentCode = documentInfo.documentCode
                val issuingCountry = documentInfo.issuingCountry

                // French "D1" documents and any code starting with "V" are reported as
                // NO_NFC_CHIP; for example code "VX" with any country gives NO_NFC_CHIP.
                if ((documentCode == "D1" && issuingCountry == "FRA") || documentCode.startsWith("V")) {
                    NFCChipSupport.NO_NFC_CHIP
                } else {
                    // Any other unknown document stays at the default, which is UNKNOWN.
                    defaultNFCChipSupport
                }
            }
        }
    }
}
