package com.pelmelin.core.flows.base

import androidx.annotation.Keep
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.VIZFallbackMode

/** A flow that reads the chip with an access key given up front. */
@Keep
interface NFCOnlyFlowInterface : NFCFlowInterface {
    /**
     * Explicit functions keep the Java names getNFCAccessKey and setNFCAccessKey. A Kotlin
     * property nfcAccessKey would produce getNfcAccessKey.
     */
    fun getNFCAccessKey(): NFCAccessKey
    fun setNFCAccessKey(nfcAccessKey: NFCAccessKey)
    /**
     * Nullable, so an implementer must accept and return null.
     */
    var documentInfo: DocumentInfo?
    var preventChipSupportDialog: Boolean
}

/** A capture-then-chip flow whose access key may also be typed in by the user. */
@Keep
interface NFCWithAccessControlFlowInterface : NFCWithVIZFlowInterface {
    /**
     * A Kotlin var, so a Java implementer must supply getManualInputMode and setManualInputMode.
     */
    var manualInputMode: ManualInputMode
}

/** A capture-then-chip flow that falls back to capturing the document when the chip can't be read. */
@Keep
interface NFCWithVIZFallbackFlowInterface : VIZNFCFlowInterface {
    var vizFallbackMode: VIZFallbackMode
}
