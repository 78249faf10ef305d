package com.pelmelin.nfc.utils

import android.content.Context

import androidx.annotation.Keep

import com.pelmelin.core.repositories.ReadIDSessionRepository
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.utils.ChipUtils
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.convertDocNFCLocation
import com.pelmelin.core.utils.isClientServerSession
import com.pelmelin.nfc.flows.NFCOnlyFlow

import app.nfc.client.ReadIdSession

import java.io.IOException

import nl.galtatia.analytics.ClientOnlyAnalyticsManager
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfclocation.DocNfcReadInstruction

/**
 *  Use this class to retrieve NFC information independently.
 *  - Use [getDeviceNFCLocation] to retrieve the device's NFC antenna location.
 *  - Use [getDocumentNFCLocation] to retrieve a document (type)'s chip location.
 *  - Use [getNFCChipSupport] to check an identity document chip's support for specific identity verification steps.
 */
@Keep
object NFCInfoProvider {

    private const val TAG = "NFCInfoProvider"
    /**
     * Only the top level of the app's assets is searched for this name, so the file must sit at
     * the assets root under exactly this name.
     */
    private const val METADATA_ASSET_FILENAME = "metadata.enc"

    /**
     * Request information about the device's NFC antenna location and retrieve it in the given [DeviceNFCLocationResultCallback].
     *
     * @param context The Context within which this method is called.
     * @param nfcOnlyFlow [NFCOnlyFlow] with information about this specific identity verification check.
     * @param deviceNFCLocationResultCallback The result of this request is passed on to this callback.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getDeviceNFCLocation(context: Context, nfcOnlyFlow: NFCOnlyFlow, deviceNFCLocationResultCallback: DeviceNFCLocationResultCallback) {
        LogUtils.i(TAG, "Requesting device NFC location")
        // Misconfiguration throws here, synchronously, before any session is created or any
        // callback is invoked.
        sanityChecks(context, nfcOnlyFlow, requireDocumentInfo = false)

        // Branch order matters: a session already on the flow is always used, even in a
        // client-server setup, so no new session is requested.
        when {
            // A ReadIDSession is already provided by the given Flow
            nfcOnlyFlow.readIDSession != null -> {
                ChipUtils.getDeviceNFCLocation(context, nfcOnlyFlow.readIDSession) { deviceNFCLocation ->
                    deviceNFCLocationResultCallback.onResult(deviceNFCLocation)
                }
            }

            // Client-Only
            !isClientServerSession(nfcOnlyFlow) -> {
                // Client-only mode creates a fresh session on every call; nothing is cached
                // between calls.
                val newReadIDSession = ReadIDSession()
                // The session-created event is sent before the lookup, so it is recorded even if
                // the lookup yields nothing.
                ClientOnlyAnalyticsManager.sendSessionCreatedSdkEvent(
                    newReadIDSession.sessionId,
                    context,
                    null
                )
                ChipUtils.getDeviceNFCLocation(context, newReadIDSession) { deviceNFCLocation ->
                    deviceNFCLocationResultCallback.onResult(deviceNFCLocation)
                }
            }

            // Client-Server where a ReadIDSession is requested from the given Flow
            else -> {
                val readIDSessionRepository = ReadIDSessionRepository()
                // A failed session request is never reported as an error. The caller receives the
                // default location instead, and only the log carries the reason.
                readIDSessionRepository.getNewReadIDSession(
                    context,
                    nfcOnlyFlow,
                    onSuccess = { readIDSession ->
                        ChipUtils.getDeviceNFCLocation(context, readIDSession) { deviceNFCLocation ->
                            deviceNFCLocationResultCallback.onResult(deviceNFCLocation)
                        }
                    },
                    onError = { error ->
                        val defaultDeviceNFCLocation = ChipUtils.getDefaultDeviceNFCLocation()
                        LogUtils.w(TAG, "Returning default DeviceNFCLocation ($defaultDeviceNFCLocation) because unable to request ReadIDSession: ${error.message}")
                        deviceNFCLocationResultCallback.onResult(defaultDeviceNFCLocation)
                    }
                )
            }
        }
    }

    /**
     * Request information about a document (type)'s chip location and retrieve it in the given [DocumentNFCLocationResultCallback].
     *
     * @param context The Context within which this method is called.
     * @param nfcOnlyFlow [NFCOnlyFlow] with information about this specific identity verification check.
     * @param documentNFCLocationResultCallback The result of this request is passed on to this callback.
     * @throws IllegalArgumentException If the given [nfcOnlyFlow]'s DocumentInfo is null.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getDocumentNFCLocation(context: Context, nfcOnlyFlow: NFCOnlyFlow, documentNFCLocationResultCallback: DocumentNFCLocationResultCallback) {
        LogUtils.i(TAG, "Requesting document NFC location")
        sanityChecks(context, nfcOnlyFlow, requireDocumentInfo = true)

        when {
            // A ReadIDSession is already provided by the given Flow
            nfcOnlyFlow.readIDSession != null -> {
                // documentInfo is non-null here because sanityChecks was called with
                // requireDocumentInfo = true.
                ChipUtils.getDocNfcReadInstruction(context, nfcOnlyFlow.readIDSession, nfcOnlyFlow.documentInfo) { docNfcReadInstruction ->
                    val documentNFCLocation = docNfcReadInstruction.location.convertDocNFCLocation()
                    documentNFCLocationResultCallback.onResult(documentNFCLocation)
                }
            }

            // Client-Only
            !isClientServerSession(nfcOnlyFlow) -> {
                // As in getDeviceNFCLocation, each client-only call creates its own session and
                // sends its own analytics event.
                val newReadIDSession = ReadIDSession()
                ClientOnlyAnalyticsManager.sendSessionCreatedSdkEvent(
                    newReadIDSession.sessionId,
                    context,
                    null
                )
                ChipUtils.getDocNfcReadInstruction(context, newReadIDSession, nfcOnlyFlow.documentInfo) { docNfcReadInstruction ->
                    val documentNFCLocation = docNfcReadInstruction.location.convertDocNFCLocation()
                    documentNFCLocationResultCallback.onResult(documentNFCLocation)
                }
            }

            // Client-Server where a ReadIDSession is requested from the given Flow
            else -> {
                val readIDSessionRepository = ReadIDSessionRepository()
                // A failed session request falls back to the default read instruction's location.
                // It is converted the same way as a real result, so callers cannot tell the two
                // apart.
                readIDSessionRepository.getNewReadIDSession(
                    context,
                    nfcOnlyFlow,
                    onSuccess = { readIDSession ->
                        ChipUtils.getDocNfcReadInstruction(context, readIDSession, nfcOnlyFlow.documentInfo) { docNfcReadInstruction ->
                            val documentNFCLocation = docNfcReadInstruction.location.convertDocNFCLocation()
                            documentNFCLocationResultCallback.onResult(documentNFCLocation)
                        }
                    },
                    onError = { error ->
                        val defaultDocumentNFCLocation = ChipUtils.getDefaultDocNfcReadInstruction().location.convertDocNFCLocation()
                        LogUtils.w(TAG, "Returning default DocumentNFCLocation ($defaultDocumentNFCLocation) because unable to request ReadIDSession: ${error.message}")
                        documentNFCLocationResultCallback.onResult(defaultDocumentNFCLocation)
                    }
                )
            }
        }
    }

    /**
     * Request information about an identity document's chip support for specific identity verification steps and retrieve it in the given [ResultCallback].
     * See [NFCChipSupport].
     *
     * @param context The Context within which this method is called.
     * @param nfcOnlyFlow [NFCOnlyFlow] with information about this specific identity verification check.
     * @param resultCallback The result of this request is passed on to this callback.
     * @throws IllegalArgumentException If the given [nfcOnlyFlow]'s DocumentInfo is null.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun getNFCChipSupport(context: Context, nfcOnlyFlow: NFCOnlyFlow, resultCallback: ResultCallback) {
        LogUtils.i(TAG, "Requesting NFC chip support")
        sanityChecks(context, nfcOnlyFlow, requireDocumentInfo = true)

        when {
            // A ReadIDSession is already provided by the given Flow
            nfcOnlyFlow.readIDSession != null -> {
                // documentInfo is non-null here because sanityChecks was called with
                // requireDocumentInfo = true.
                ChipUtils.getNFCChipSupport(context, nfcOnlyFlow.readIDSession, nfcOnlyFlow.documentInfo) { nfcChipSupport ->
                    resultCallback.onResult(nfcChipSupport)
                }
            }

            // Client-Only
            !isClientServerSession(nfcOnlyFlow) -> {
                val newReadIDSession = ReadIDSession()
                ClientOnlyAnalyticsManager.sendSessionCreatedSdkEvent(
                    newReadIDSession.sessionId,
                    context,
                    null
                )
                ChipUtils.getNFCChipSupport(context, newReadIDSession, nfcOnlyFlow.documentInfo) { nfcChipSupport ->
                    resultCallback.onResult(nfcChipSupport)
                }
            }

            // Client-Server where a ReadIDSession is requested from the given Flow
            else -> {
                val readIDSessionRepository = ReadIDSessionRepository()
                // A failed session request is answered with the default NFCChipSupport rather than
                // an exception.
                readIDSessionRepository.getNewReadIDSession(
                    context,
                    nfcOnlyFlow,
                    onSuccess = { readIDSession ->
                        ChipUtils.getNFCChipSupport(context, readIDSession, nfcOnlyFlow.documentInfo) { nfcChipSupport ->
                            resultCallback.onResult(nfcChipSupport)
                        }
                    },
                    onError = { error ->
                        val defaultNFCChipSupport = ChipUtils.getDefaultNFCChipSupport()
                        LogUtils.w(TAG, "Returning default NFCChipSupport ($defaultNFCChipSupport) because unable to request ReadIDSession: ${error.message}")
                        resultCallback.onResult(defaultNFCChipSupport)
                    }
                )
            }
        }
    }

    // Check whether there is any incorrect usage of [getDocumentNFCLocation], [getDeviceNFCLocation], or [getNFCChipSupport].
    private fun sanityChecks(context: Context, flow: NFCOnlyFlow, requireDocumentInfo: Boolean) {
        // The document info check runs first, so a missing documentInfo is reported even when the
        // setup checks would also fail.
        if (requireDocumentInfo && flow.documentInfo == null) {
            throw IllegalArgumentException("Flow.documentInfo should not be null.")
        }

        val isClientServerSession = isClientServerSession(flow)
        // Touching the companion object forces the connector class to load. A
        // ClassNotFoundException or NoClassDefFoundError counts as "not found"; any other
        // throwable propagates to the caller.
        val isServerClassFound = try {
            ReadIdSession.Companion
            true
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: NoClassDefFoundError) {
            false
        }

        // A client-server flow cannot proceed without the connector classes, so this fails early
        // instead of failing inside the session request.
        if (isClientServerSession && !isServerClassFound) {
            throw IllegalArgumentException("Detected Client-Server setup but iddoc-connector dependency was not found - please add it.")
        }

        // Client-only lookups depend on the bundled metadata file. Without it, the call is
        // rejected here.
        if (!isClientServerSession && !existsMetadataFileInAssets(context)) {
            throw IllegalArgumentException("Detected Client-Only setup but the metadata database was not found.")
        }

        // Having the connector present in a client-only setup is allowed, so it only logs a
        // warning and does not throw.
        if (!isClientServerSession && isServerClassFound) {
            LogUtils.w(TAG, "Detected client-only session, although iddoc-connector dependency was found.")
        }
    }

    // Checks whether the metadata database is indeed compiled into the provided (by this application) assets.
    private fun existsMetadataFileInAssets(context: Context): Boolean {
        return try {
            // A null listing or an IOException both count as "file missing", which makes the
            // client-only check above throw.
            context.assets.list("")?.any { it == METADATA_ASSET_FILENAME } ?: false
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Callback with [NFCChipSupport] as result.
     * See [NFCInfoProvider.getNFCChipSupport].
     */
    @Keep
    fun interface ResultCallback {
        fun onResult(nfcChipSupport: NFCChipSupport)
    }

    /**
     * Callback with [DocumentNFCLocation] as result.
     * See [NFCInfoProvider.getDocumentNFCLocation].
     */
    @Keep
    fun interface DocumentNFCLocationResultCallback {
        fun onResult(documentNFCLocation: DocumentNFCLocation)
    }

    /**
     * Callback with [DeviceNFCLocation] as result.
     * See [NFCInfoProvider.getDeviceNFCLocation].
     */
    @Keep
    fun interface DeviceNFCLocationResultCallback {
        fun onResult(deviceNFCLocation: DeviceNFCLocation)
    }
}
