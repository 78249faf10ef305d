package com.pelmelin.core.configuration

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Value object used to describe identified documents
 *
 * @param documentCode MRZ document code
 * @param issuingCountry Official Document Issuer code
 *
 *
 * @param dateOfBirth Document Holder birth date
 * @param dateOfExpiry Official Document Expiry date
 * or
 * @param edlVersion EU Driving Licence Version when applicable
 */

@Keep
class DocumentInfo : Serializable {
    /**
     * Either the date pair or EDLVersion is set, depending on the constructor. The other fields
     * are always null.
     */
    val documentCode: String
    val issuingCountry: String
    val dateOfBirth: String?
    val dateOfExpiry: String?
    val EDLVersion: String?

    constructor(
        documentCode: String,
        issuingCountry: String,
        dateOfBirth: String?,
        dateOfExpiry: String?
    ) {
        // Document by birth and expiry date; EDLVersion stays null.
        this.documentCode = documentCode
        this.issuingCountry = issuingCountry
        this.dateOfBirth = dateOfBirth
        this.dateOfExpiry = dateOfExpiry
        this.EDLVersion = null
    }

    constructor(
        documentCode: String,
        issuingCountry: String,
        edlVersion: String?
    ) {
        // Driving licence form; both dates are null.
        this.documentCode = documentCode
        this.issuingCountry = issuingCountry
        this.dateOfBirth = null
        this.dateOfExpiry = null
        this.EDLVersion = edlVersion
    }
}
