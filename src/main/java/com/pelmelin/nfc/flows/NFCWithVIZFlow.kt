package com.pelmelin.nfc.flows

import androidx.annotation.Keep
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.nfc.flows.base.VIZNFCFlow

/**
 * Captures the document's MRZ and reads the chip with the access key taken from it.
 */
@Keep
open class NFCWithVIZFlow : VIZNFCFlow(), NFCWithVIZFlowInterface {

    /**
     * Defaults to false until a caller sets it. The setter stores the value exactly as given.
     */
    private var shouldCommitSessionWithoutNFC: Boolean = false

    override fun shouldCommitSessionWithoutNFC(): Boolean = shouldCommitSessionWithoutNFC

    override fun setShouldCommitSessionWithoutNFC(shouldCommitSessionWithoutNFC: Boolean) {
        this.shouldCommitSessionWithoutNFC = shouldCommitSessionWithoutNFC
    }
}
