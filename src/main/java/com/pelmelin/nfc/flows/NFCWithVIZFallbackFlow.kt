/*
 * Adds a VIZ fallback mode, defaulting to ALWAYS_SCAN_BOTH_SIDES, to the settings inherited from
 * VIZNFCFlow; it adds no other behavior.
 */
package com.pelmelin.nfc.flows

import androidx.annotation.Keep

import com.pelmelin.core.configuration.VIZFallbackMode
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.nfc.flows.base.VIZNFCFlow

@Keep
class NFCWithVIZFallbackFlow internal constructor() : VIZNFCFlow(), NFCWithVIZFallbackFlowInterface {

    override var vizFallbackMode: VIZFallbackMode = VIZFallbackMode.ALWAYS_SCAN_BOTH_SIDES
}
