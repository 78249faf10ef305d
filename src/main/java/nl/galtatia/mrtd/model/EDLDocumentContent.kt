/*
 * Extends the shared document content with fields for the EU_EDL document type: category entries,
 * full issue and expiry dates, birth place and country, alternative holder names and the two SAI
 * values. As in the base class, everything is publicly readable and settable only inside the
 * module, with categories kept private and exposed as a read-only view. copy rebuilds an instance
 * through EDLDocumentContentBuilder, and equals checks these fields on top of the base comparison.
 */
package nl.galtatia.mrtd.model

import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Objects

class EDLDocumentContent : DocumentContent(DocumentType.EU_EDL) {

    private val internalCategories: MutableList<CategoryInfo> = LinkedList()
    var fullDateOfIssue: Date? = null
        internal set
    var fullDateOfExpiry: Date? = null
        internal set
    var countryOfBirth: String? = null
        internal set
    var nameOfHolderAlt2: String? = null
        internal set
    var nameOfHolderAlt1: String? = null
        internal set
    var placeOfBirth: String? = null
        internal set
    var placeOfBirthAlt: String? = null
        internal set
    private var saiString: String? = null
    val SAIString: String?
        get() = saiString
    private var saiType: String? = null
    val SAIType: String?
        get() = saiType

    internal fun addCategory(categoryInfo: CategoryInfo) {
        internalCategories.add(categoryInfo)
    }

    internal fun clearCategories() {
        internalCategories.clear()
    }

    internal fun setSaiString(saiString: String?) {
        this.saiString = saiString
    }

    internal fun setSaiType(saiType: String?) {
        this.saiType = saiType
    }

    /**
     * Face and signature images are added by reference, so the copy shares those image objects
     * while holding its own lists.
     */
    public override fun copy(): DocumentContent {
        val builder: EDLDocumentContentBuilder = EDLDocumentContentBuilder()
        for (category in categories) {
            builder.withCategory(category)
        }
        for (faceImage in faceImages) {
            builder.withFaceImage(faceImage)
        }
        for (signatureImage in signatureImages) {
            builder.withSignatureImage(signatureImage)
        }
        // nameOfHolder yields the derived name when none was set, so the copy stores it as an
        // explicit name: with primary "DOE" and secondary "JOHN" it keeps "DOE, JOHN" even if its
        // identifiers later change.
        return builder.withCountryOfBirth(countryOfBirth)
            .withDataGroupNumbers(dataGroupNumbers)
            .withDateOfBirth(dateOfBirth)
            .withDateOfExpiry(dateOfExpiry)
            .withDateOfIssue(dateOfIssue)
            .withDocumentNumber(documentNumber)
            .withFullDateOfBirth(fullDateOfBirth)
            .withFullDateOfExpiry(fullDateOfExpiry)
            .withFullDateOfIssue(fullDateOfIssue)
            .withInterpretedDateOfBirth(interpretedDateOfBirth)
            .withInterpretedDateOfExpiry(interpretedDateOfExpiry)
            .withInterpretedDateOfIssue(interpretedDateOfIssue)
            .withInterpretedIssuingCountry(interpretedIssuingCountry)
            .withIssuingAuthority(issuingAuthority)
            .withIssuingCountry(issuingCountry)
            .withLdsVersion(LDSVersion)
            .withNameOfHolder(nameOfHolder)
            .withNameOfHolderAlt1(nameOfHolderAlt1)
            .withNameOfHolderAlt2(nameOfHolderAlt2)
            .withPersonalNumber(personalNumber)
            .withPlaceOfBirth(placeOfBirth)
            .withPlaceOfBirthAlt(placeOfBirthAlt)
            .withPrimaryIdentifier(primaryIdentifier)
            .withSaiString(SAIString)
            .withSaiType(SAIType)
            .withSecondaryIdentifier(secondaryIdentifier)
            .build()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // The base check already requires the same runtime class and equal shared fields, so only
        // the fields added here remain to compare.
        if (!super.equals(other))
            return false

        if (javaClass != other?.javaClass)
            return false

        val that = other as EDLDocumentContent

        // Categories are compared element by element in order, so the same entries in a different
        // order make two documents unequal.
        return categories == that.categories &&
                countryOfBirth == that.countryOfBirth &&
                fullDateOfExpiry == that.fullDateOfExpiry &&
                fullDateOfIssue == that.fullDateOfIssue &&
                nameOfHolderAlt1 == that.nameOfHolderAlt1 &&
                nameOfHolderAlt2 == that.nameOfHolderAlt2 &&
                placeOfBirth == that.placeOfBirth &&
                placeOfBirthAlt == that.placeOfBirthAlt &&
                SAIString == that.SAIString &&
                SAIType == that.SAIType
    }

    val categories: List<CategoryInfo>
        get() = Collections.unmodifiableList(internalCategories)

    /**
     * Hashes only the fields added here; equal objects share these values, so equal objects still
     * get equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            internalCategories,
            countryOfBirth,
            fullDateOfExpiry,
            fullDateOfIssue,
            nameOfHolderAlt1,
            nameOfHolderAlt2,
            placeOfBirth,
            placeOfBirthAlt,
            SAIString,
            SAIType
        )
    }

    companion object {
        /**
         * Serialization version for this class; changing it stops instances serialized under the
         * old value from being read back.
         */
        private const val serialVersionUID = -6490786078462961331L
    }
}
