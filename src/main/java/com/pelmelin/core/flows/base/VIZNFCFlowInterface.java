package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/** Marks a flow that captures the document and then reads its chip. */
@Keep
public interface VIZNFCFlowInterface extends NFCFlowInterface, VIZFlowInterface, DocumentTypeFlowInterface {
}
