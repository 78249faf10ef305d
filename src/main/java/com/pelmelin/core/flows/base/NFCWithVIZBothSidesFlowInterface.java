package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/** Marks a flow that captures both sides and then reads the chip. */
@Keep
public interface NFCWithVIZBothSidesFlowInterface extends NFCWithVIZFlowInterface {
}
