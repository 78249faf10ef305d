package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

/** Marks a flow that captures the document, then reads its chip with the key from the MRZ. */
@Keep
public interface NFCWithVIZFlowInterface extends VIZNFCFlowInterface {
    /** Whether the session is committed after the capture when no chip access key was found. */
    boolean shouldCommitSessionWithoutNFC();
    /**
     * The should name means Kotlin sees a method here, not a property.
     */
    void setShouldCommitSessionWithoutNFC(boolean shouldCommitSessionWithoutNFC);
}
