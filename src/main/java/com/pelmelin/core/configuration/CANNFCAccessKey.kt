package com.pelmelin.core.configuration

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Value object used to describe an access key for document NFC chip reading based on Card Access Number (CAN)
 *
 * @param CAN Document Card Access Number (CAN)
 */
@Keep
class CANNFCAccessKey : NFCAccessKey, Serializable {

    /**
     * Only passport, TD1, TD2 and EU driving licence are accepted; any other type throws
     * IllegalArgumentException. The check reads documentType from the superclass, so it runs
     * before CAN is assigned.
     */
    init {
        require(
            documentType == DocumentType.PASSPORT ||
            documentType == DocumentType.IDENTITY_CARD_TD1 ||
            documentType == DocumentType.IDENTITY_CARD_TD2 ||
            documentType == DocumentType.EU_DRIVING_LICENCE
        ) { "Not allowed document type: $documentType" }
    }

    val CAN: String

    constructor(CAN: String, documentType: DocumentType) : super(documentType) {
        this.CAN = CAN
    }
}
