/*
 * Configures a flow built on NFCWithVIZFlow that starts with VIZ confirmation turned off and
 * manual input set to MRZ_ONLY.
 */
package com.pelmelin.nfc.flows

import androidx.annotation.Keep

import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface

@Keep
class NFCWithAccessControlFlow : NFCWithVIZFlow(), NFCWithAccessControlFlowInterface {

    /**
     * Runs after the parent constructor, so it overrides the parent's confirmation default;
     * callers can still turn confirmation back on.
     */
    init {
        setShouldShowVIZConfirmation(false)
    }

    override var manualInputMode: ManualInputMode = ManualInputMode.MRZ_ONLY

    override fun setShouldShowVIZConfirmation(shouldShowVIZConfirmation: Boolean) {
        super.setShouldShowVIZConfirmation(shouldShowVIZConfirmation)
    }

    override fun shouldShowVIZConfirmation(): Boolean {
        return super.shouldShowVIZConfirmation()
    }
}
