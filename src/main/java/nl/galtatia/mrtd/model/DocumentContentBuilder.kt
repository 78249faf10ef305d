/*
 * Fills in a DocumentContent one field at a time through chained calls, each forwarding to that
 * object's internal setter or add or clear method and returning the builder typed as T. T stands
 * for the concrete builder subclass and D for the content type it produces, so chained calls keep
 * the subclass's own with-methods in reach. Scalar with-calls overwrite, image with-calls append,
 * and the clear calls empty a list, so a clear made after adding images drops them.
 */
package nl.galtatia.mrtd.model

import java.util.Date

/**
 * The unchecked casts below rely on subclasses passing their own type as T and a content object of
 * type D; otherwise the error shows up only where the caller uses the result.
 */
abstract class DocumentContentBuilder<T, D : DocumentContent>
    (private val documentContent: DocumentContent) {

    /**
     * Returns the wrapped instance itself, not a copy, so builder calls made after build keep
     * changing the object already returned.
     */
    fun build(): D {
        @Suppress("UNCHECKED_CAST")
        return documentContent as D
    }

    fun clearFaceImages(): T {
        documentContent.clearFaceImages()
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun clearSignatureImages(): T {
        documentContent.clearSignatureImages()
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * The content copies the list, so the caller may reuse or change it afterwards.
     */
    fun withDataGroupNumbers(dataGroupNumbers: List<Int>): T {
        documentContent.setDataGroupNumbers(dataGroupNumbers)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withDateOfBirth(dateOfBirth: String?): T {
        documentContent.dateOfBirth = dateOfBirth
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withDateOfExpiry(dateOfExpiry: String?): T {
        documentContent.dateOfExpiry = dateOfExpiry
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * Unlike the other with-methods, this one is open, so a subclass can override how the date of
     * issue is set.
     */
    open fun withDateOfIssue(dateOfIssue: String?): T {
        documentContent.dateOfIssue = dateOfIssue
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withDocumentNumber(documentNumber: String?): T {
        documentContent.documentNumber = documentNumber
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * Appends without checking, so passing the same image twice stores it twice.
     */
    fun withFaceImage(faceImage: FaceImage): T {
        documentContent.addFaceImage(faceImage)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withFullDateOfBirth(fullDateOfBirth: Date?): T {
        documentContent.fullDateOfBirth = fullDateOfBirth
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withInterpretedDateOfBirth(interpretedDateOfBirth: String?): T {
        documentContent.interpretedDateOfBirth = interpretedDateOfBirth
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withInterpretedDateOfExpiry(interpretedDateOfExpiry: String?): T {
        documentContent.interpretedDateOfExpiry = interpretedDateOfExpiry
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withInterpretedDateOfIssue(interpretedDateOfIssue: String?): T {
        documentContent.interpretedDateOfIssue = interpretedDateOfIssue
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withInterpretedIssuingCountry(interpretedIssuingCountry: String?): T {
        documentContent.interpretedIssuingCountry = interpretedIssuingCountry
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withIssuingAuthority(issuingAuthority: String?): T {
        documentContent.issuingAuthority = issuingAuthority
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withIssuingCountry(issuingCountry: String?): T {
        documentContent.issuingCountry = issuingCountry
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withLdsVersion(ldsVersion: String?): T {
        documentContent.setLdsVersion(ldsVersion)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    /**
     * Sets the explicit name; passing null lets the content derive the name from the identifiers
     * again.
     */
    fun withNameOfHolder(nameOfHolder: String?): T {
        documentContent.setNameOfHolder(nameOfHolder)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withPersonalNumber(personalNumber: String?): T {
        documentContent.personalNumber = personalNumber
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withPrimaryIdentifier(primaryIdentifier: String?): T {
        documentContent.primaryIdentifier = primaryIdentifier
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withSecondaryIdentifier(secondaryIdentifier: String?): T {
        documentContent.secondaryIdentifier = secondaryIdentifier
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun withSignatureImage(signatureImage: Image): T {
        documentContent.addSignatureImage(signatureImage)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }
}
