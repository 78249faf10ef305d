package com.pelmelin.core.configuration

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Value object used to describe an access key for document NFC chip reading based on
 * document number, date of birth and date of expiry
 *
 * @param documentType Document type
 */
@Keep
class ICAONFCAccessKey(
    val documentNumber: String,
    val dateOfBirth: String,
    val dateOfExpiry: String,
    documentType: DocumentType
) : NFCAccessKey(documentType), Serializable {
    /**
     * Accepts passport, TD1, TD2 and generic identity card. EU driving licence is rejected here
     * and uses EDLNFCAccessKey instead.
     */
    init {
        require(
            documentType == DocumentType.PASSPORT ||
                    documentType == DocumentType.IDENTITY_CARD_TD1 ||
                    documentType == DocumentType.IDENTITY_CARD_TD2 ||
                    documentType == DocumentType.IDENTITY_CARD
        ) { "Not allowed document type: $documentType" }
    }
}
