/*
 * Holds the ICAO travel-document fields on top of the shared DocumentContent data. Every property
 * has an internal setter, so values are filled in through ICAODocumentContentBuilder. Other names
 * collect in a private list that grows one entry at a time, while permanent address and place of
 * birth are replaced as whole lists. The equals method first defers to DocumentContent.equals and
 * then compares the ICAO fields. The copy method rebuilds an equivalent instance by replaying
 * every field through a fresh builder.
 */
package nl.galtatia.mrtd.model

import java.util.Objects

/**
 * The internal constructor fixes the document type to ICAO_MRTD. Outside the module, new instances
 * come from ICAODocumentContentBuilder, whose default argument calls this constructor.
 */
class ICAODocumentContent internal constructor() : DocumentContent(DocumentType.ICAO_MRTD) {

    enum class Gender {
        MALE,
        FEMALE,
        UNKNOWN,
        UNSPECIFIED
    }

    /**
     * The JvmName annotation gives Java callers getMRZString instead of the default getMrzString.
     * The two identifiers below use the same pattern.
     */
    @get:JvmName("getMRZString")
    var mrzString: String? = null
        internal set

    @get:JvmName("getMRZPrimaryIdentifier")
    var mrzPrimaryIdentifier: String? = null
        internal set

    @get:JvmName("getMRZSecondaryIdentifier")
    var mrzSecondaryIdentifier: String? = null
        internal set

    var custodian: String? = null
        internal set
    var documentCode: String? = null
        internal set
    var gender: Gender? = null
        internal set
    var interpretedNationality: String? = null
        internal set
    var nationality: String? = null
        internal set
    var optionalData: String? = null
        internal set
    var optionalData2: String? = null
        internal set
    /**
     * This list is the only storage for other names. It has no setter, so it is never replaced,
     * and addOtherName keeps both insertion order and duplicates.
     */
    private val internalOtherNames = mutableListOf<String>()
    /**
     * Defaults to an empty list. The builder's withPermanentAddress stores the caller's list
     * reference without copying it.
     */
    var permanentAddress: List<String> = mutableListOf()
        internal set
    var placeOfBirth: List<String> = mutableListOf()
        internal set
    var profession: String? = null
        internal set
    var telephone: String? = null
        internal set
    var title: String? = null
        internal set
    var unicodeVersion: String? = null
        internal set

    /**
     * Casts the same mutable list to List, which gives a live read-only view rather than a copy. A
     * name added later through addOtherName shows up in a list obtained earlier.
     */
    val otherNames
        get() = internalOtherNames as List<String>

    /**
     * Called by the builder's withOtherName only after it has dropped nulls, so this list never
     * receives null.
     */
    internal fun addOtherName(otherName: String) {
        internalOtherNames.add(otherName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return when {
            // A difference in any base-class field decides the result before any ICAO field is
            // compared.
            !super.equals(other) -> false
            // Requires the exact same runtime class, so an instance of a subclass never equals an
            // instance of this class.
            javaClass != other?.javaClass -> false
            else -> other is ICAODocumentContent
                    && mrzString == other.mrzString
                    && mrzPrimaryIdentifier == other.mrzPrimaryIdentifier
                    && mrzSecondaryIdentifier == other.mrzSecondaryIdentifier
                    && custodian == other.custodian
                    && documentCode == other.documentCode
                    && gender == other.gender
                    && interpretedNationality == other.interpretedNationality
                    && nationality == other.nationality
                    && otherNames == other.otherNames
                    && permanentAddress == other.permanentAddress
                    && placeOfBirth == other.placeOfBirth
                    && profession == other.profession
                    && telephone == other.telephone
                    && title == other.title
                    && unicodeVersion == other.unicodeVersion
                    && optionalData == other.optionalData
                    && optionalData2 == other.optionalData2
        }
    }

    /**
     * Hashes only the ICAO fields. Two objects that are equal share all of these values, so their
     * hashes match.
     */
    override fun hashCode() =
        Objects.hash(
            mrzString,
            mrzPrimaryIdentifier,
            mrzSecondaryIdentifier,
            custodian,
            documentCode,
            gender,
            interpretedNationality,
            nationality,
            otherNames,
            permanentAddress,
            placeOfBirth,
            profession,
            telephone,
            title,
            unicodeVersion,
            optionalData,
            optionalData2
        )

    /**
     * Adds the images and other names one at a time because the builder takes them per item. The
     * data group numbers and the permanent address are copied with toMutableList, so the new
     * object does not share those lists. The place of birth is passed unchanged, so both objects
     * refer to the same list.
     */
    public override fun copy(): DocumentContent {
        val builder = ICAODocumentContentBuilder()
        for(faceImage in faceImages) {
            builder.withFaceImage(faceImage)
        }
        for(image in signatureImages) {
            builder.withSignatureImage(image)
        }
        for(name in otherNames) {
            builder.withOtherName(name)
        }
        return builder
            .withCustodian(custodian)
            .withDataGroupNumbers(dataGroupNumbers.toMutableList())
            .withDateOfBirth(dateOfBirth)
            .withDateOfExpiry(dateOfExpiry)
            .withDateOfIssue(dateOfIssue)
            .withDocumentCode(documentCode)
            .withDocumentNumber(documentNumber)
            .withFullDateOfBirth(fullDateOfBirth)
            .withGender(gender)
            .withInterpretedDateOfBirth(interpretedDateOfBirth)
            .withInterpretedDateOfExpiry(interpretedDateOfExpiry)
            .withInterpretedIssuingCountry(interpretedIssuingCountry)
            .withInterpretedNationality(interpretedNationality)
            .withIssuingAuthority(issuingAuthority)
            .withIssuingCountry(issuingCountry)
            .withLdsVersion(LDSVersion)
            .withMrzPrimaryIdentifier(mrzPrimaryIdentifier)
            .withMrzSecondaryIdentifier(mrzSecondaryIdentifier)
            .withMrzString(mrzString)
            .withNameOfHolder(nameOfHolder)
            .withNationality(nationality)
            .withPermanentAddress(permanentAddress.toMutableList())
            .withPersonalNumber(personalNumber)
            .withPlaceOfBirth(placeOfBirth)
            .withPrimaryIdentifier(primaryIdentifier)
            .withProfession(profession)
            .withSecondaryIdentifier(secondaryIdentifier)
            .withTelephone(telephone)
            .withTitle(title)
            .withUnicodeVersion(unicodeVersion)
            .withOptionalData(optionalData)
            .withOptionalData2(optionalData2)
            .build()
    }

    companion object {
        /**
         * Pins the serialization identifier so that serialized forms stay matched to this class
         * while the value is unchanged.
         */
        private const val serialVersionUID = -5613696471240783363L
    }

}
