package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/** Marks a flow that captures the front and the back of a document. */
@Keep
public interface VIZOnlyBothSidesFlowInterface extends VIZFlowInterface, DocumentTypeFlowInterface {
}
