/*
 * Adds to the NFC settings inherited from NFCFlow a replaceable access key, optional document info
 * and a chip support dialog flag. The constructor is internal, so instances are only created
 * inside this module.
 */
package com.pelmelin.nfc.flows

import androidx.annotation.Keep

import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.nfc.flows.base.NFCFlow

@Keep
class NFCOnlyFlow internal constructor(
    var nfcAccessKey: NFCAccessKey,
    override var documentInfo: DocumentInfo?,
) : NFCFlow(), NFCOnlyFlowInterface {

    override fun getNFCAccessKey(): NFCAccessKey {
        return nfcAccessKey
    }

    override fun setNFCAccessKey(nfcAccessKey: NFCAccessKey) {
        this.nfcAccessKey = nfcAccessKey
    }

    override var preventChipSupportDialog: Boolean = false
}
