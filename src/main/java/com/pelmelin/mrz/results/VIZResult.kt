/*
 * Gathers what a VIZ read produced: MRZ data, front and back CaptureResult, NFC access key,
 * document info and NFC chip and location values.
 */
package com.pelmelin.mrz.results

import androidx.annotation.Keep
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.ocr.engine.mrz.MRZData

/**
 * Only the three NFC support and location fields are non-null; the session is handed to BaseResult
 * and not kept as a property here.
 */
@Keep
class VIZResult internal constructor(
        session: ReadIDSession?,

        @get:JvmName("getMRZData")
        val mrzData: MRZData?,

        val frontCaptureResult: CaptureResult?,
        val backCaptureResult: CaptureResult?,

        @get:JvmName("getNFCAccessKey")
        val nfcAccessKey: NFCAccessKey?,

        val documentInfo: DocumentInfo?,

        @get:JvmName("getNFCChipSupport")
        val nfcChipSupport: NFCChipSupport,
        val documentNFCLocation: DocumentNFCLocation,
        val deviceNFCLocation: DeviceNFCLocation

) : BaseResult(session)
