/*
 * NFC access key built from a document number, date of birth and date of expiry, stored as given
 * without checking their format.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

@Keep
public class ICAONFCAccessKey extends NFCAccessKey {

    private final String documentNumber;
    private final String dateOfBirth;
    private final String dateOfExpiry;

    public ICAONFCAccessKey(String documentNumber, String dateOfBirth, String dateOfExpiry, DocumentType documentType) {
        super(documentType);

        // Allows only passports, identity cards and CNIS; unlike CANNFCAccessKey both driving
        // licence types, and null, throw IllegalArgumentException.
        if ((documentType != DocumentType.PASSPORT) && (documentType != DocumentType.IDENTITY_CARD_TD1) && (documentType != DocumentType.IDENTITY_CARD_TD2) &&
                (documentType != DocumentType.IDENTITY_CARD) && (documentType != DocumentType.CNIS))
            throw new IllegalArgumentException("Not allowed document type: " + documentType);

        this.documentNumber = documentNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }
}
