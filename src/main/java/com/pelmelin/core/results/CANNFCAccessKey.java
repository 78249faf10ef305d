/*
 * NFC access key holding a CAN value for one of a fixed set of document types.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

@Keep
public class CANNFCAccessKey extends NFCAccessKey {

    private final String can;

    public CANNFCAccessKey(String can, DocumentType documentType) {
        super(documentType);

        // Only these seven types are accepted, driving licences included; any other type, null as
        // well, throws IllegalArgumentException after the base constructor has run.
        if ((documentType != DocumentType.PASSPORT) && (documentType != DocumentType.IDENTITY_CARD_TD1) && (documentType != DocumentType.IDENTITY_CARD_TD2) &&
                (documentType != DocumentType.IDENTITY_CARD) && (documentType != DocumentType.CNIS) &&
                (documentType != DocumentType.EU_DRIVING_LICENCE) && (documentType != DocumentType.DRIVING_LICENCE))
            throw new IllegalArgumentException("Not allowed document type: " + documentType);

        this.can = can;
    }

    public String getCAN() {
        return can;
    }
}
