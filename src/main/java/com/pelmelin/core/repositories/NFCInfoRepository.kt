/*
 * Wraps three callback-based ChipUtils lookups (chip support, document read instruction, device
 * NFC location) in suspend functions so coroutine callers can await each result. Every wrapper
 * uses suspendCoroutine and resumes from the callback's onResult, so ChipUtils must call back
 * exactly once: a second call throws IllegalStateException, and no call leaves the caller
 * suspended. getAllInfo awaits the three in sequence and bundles them into NFCInfo. The only state
 * shared is the Context passed to each lookup.
 */
package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.utils.ChipUtils
import com.pelmelin.core.utils.NfcUtils
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfclocation.DocNfcReadInstruction
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Keep
class NFCInfoRepository(private val context: Context) {

    @Keep
    class NFCInfo(
        val nfcChipSupport: NFCChipSupport,
        val docNfcReadInstruction: DocNfcReadInstruction,
        val deviceNFCLocation: DeviceNFCLocation
    )

    /**
     * The awaits run one after another, not in parallel, so the total wait is the sum of the three
     * lookups. The order is chip support, then instruction, then location.
     */
    suspend fun getAllInfo(session: ReadIDSession?, documentInfo: DocumentInfo?): NFCInfo {
        val chipSupport = getChipSupport(session, documentInfo)
        val instruction = getDocNfcReadInstruction(session, documentInfo)
        val deviceNFCLocation = getDeviceNFCLocation(session)
        return NFCInfo(chipSupport, instruction, deviceNFCLocation)
    }

    /**
     * Passing a null session or documentInfo goes straight to ChipUtils; this wrapper adds no
     * checks of its own.
     */
    suspend fun getChipSupport(session: ReadIDSession?, documentInfo: DocumentInfo?): NFCChipSupport =
        suspendCoroutine { continuation ->
            ChipUtils.getNFCChipSupport(context, session, documentInfo, object : ChipUtils.ResultCallback {
                override fun onResult(result: NFCChipSupport) {
                    continuation.resume(result)
                }
            }) 
        }

    suspend fun getDeviceNFCLocation(session: ReadIDSession?): DeviceNFCLocation =
        suspendCoroutine { continuation ->
            ChipUtils.getDeviceNFCLocation(
                context,
                session,
                object : ChipUtils.DeviceNFCLocationResultCallback {
                    override fun onResult(result: DeviceNFCLocation) {
                        continuation.resume(result)
                    }
                })
        }
    
    suspend fun getDocNfcReadInstruction(session: ReadIDSession?, documentInfo: DocumentInfo?): DocNfcReadInstruction =
        suspendCoroutine { continuation ->
            ChipUtils.getDocNfcReadInstruction(
                context,
                session,
                documentInfo,
                object : ChipUtils.DocNfcReadInstructionResultCallback {
                    override fun onResult(result: DocNfcReadInstruction) {
                        continuation.resume(result)
                    }
                })
        }

    fun hasNfcAdapter(): Boolean {
        return NfcUtils.isNfcSupported(context)
    }

    /**
     * Starts the same lookup as getDeviceNFCLocation without suspending. The empty lambda discards
     * the result, so the caller gets nothing back from this call.
     */
    fun preloadDeviceNFCLocation(readIDSession: ReadIDSession) {
        ChipUtils.getDeviceNFCLocation(context, readIDSession) { }
    }

}
