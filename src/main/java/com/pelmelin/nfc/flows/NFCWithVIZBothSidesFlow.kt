package com.pelmelin.nfc.flows

import androidx.annotation.Keep
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface

/**
 * Captures both sides of the document, then reads the chip.
 */
@Keep
class NFCWithVIZBothSidesFlow : NFCWithVIZFlow(), NFCWithVIZBothSidesFlowInterface
