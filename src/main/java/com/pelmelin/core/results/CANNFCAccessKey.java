package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

@Keep
public class CANNFCAccessKey extends NFCAccessKey {

    private final String can;

    public CANNFCAccessKey(String can, DocumentType documentType) {
        super(documentType);

        // CAN access is accepted only for passports, ID cards and driving licences; anything else,
        // including null, throws.
        if ((documentType != DocumentType.PASSPORT) && (documentType != DocumentType.ID_CARD) &&
                (documentType != DocumentType.DRIVERS_LICENSE))
            throw new IllegalArgumentException("Not allowed document type: " + documentType);

        this.can = can;
    }

    public String getCAN() {
        return can;
    }
}
