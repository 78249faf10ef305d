/*
 * Fills an ICAODocumentContent in place through chained with-methods. Each method writes one field
 * straight into the wrapped instance and returns the builder. The same instance is handed to
 * DocumentContentBuilder, so the inherited base-field setters and the ICAO-specific setters here
 * all change one object. Scalar fields store null exactly as given, while other names skip null
 * and accumulate across calls.
 */
package nl.galtatia.mrtd.model

/**
 * The default argument creates a fresh content object. Passing an existing instance instead makes
 * every with-call modify that instance directly.
 */
class ICAODocumentContentBuilder(
    private val icaoDocumentContent: ICAODocumentContent = ICAODocumentContent()
) : DocumentContentBuilder<ICAODocumentContentBuilder, ICAODocumentContent>(icaoDocumentContent) {

    fun withCustodian(custodian: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.custodian = custodian
        return this
    }

    fun withDocumentCode(documentCode: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.documentCode = documentCode
        return this
    }

    fun withGender(gender: ICAODocumentContent.Gender?): ICAODocumentContentBuilder {
        icaoDocumentContent.gender = gender
        return this
    }

    fun withInterpretedNationality(interpretedNationality: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.interpretedNationality = interpretedNationality
        return this
    }

    fun withMrzPrimaryIdentifier(mrzPrimaryIdentifier: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.mrzPrimaryIdentifier = mrzPrimaryIdentifier
        return this
    }

    fun withMrzSecondaryIdentifier(mrzSecondaryIdentifier: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.mrzSecondaryIdentifier = mrzSecondaryIdentifier
        return this
    }

    fun withMrzString(mrzString: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.mrzString = mrzString
        return this
    }

    fun withNationality(nationality: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.nationality = nationality
        return this
    }

    fun withOptionalData(optionalData: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.optionalData = optionalData
        return this
    }

    fun withOptionalData2(optionalData2: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.optionalData2 = optionalData2
        return this
    }

    /**
     * A null argument is ignored. Otherwise the name is appended, so calling this with "A" twice
     * leaves two entries.
     */
    fun withOtherName(otherName: String?): ICAODocumentContentBuilder {
        if(otherName != null) {
            icaoDocumentContent.addOtherName(otherName)
        }
        return this
    }

    /**
     * Appends each element through withOtherName, which adds to any names already present rather
     * than replacing them. An empty collection leaves the list unchanged.
     */
    fun withOtherNames(otherNames: Collection<String>): ICAODocumentContentBuilder {
        otherNames.forEach { withOtherName(it) }
        return this
    }

    /**
     * Replaces the whole address and keeps the caller's list reference. Later changes the caller
     * makes to a mutable list therefore show through in the content.
     */
    fun withPermanentAddress(addressLines: List<String>): ICAODocumentContentBuilder {
        icaoDocumentContent.permanentAddress = addressLines
        return this
    }

    /**
     * Keeps the caller's list reference in the same way as withPermanentAddress.
     */
    fun withPlaceOfBirth(placeOfBirth: List<String>): ICAODocumentContentBuilder {
        icaoDocumentContent.placeOfBirth = placeOfBirth
        return this
    }

    fun withProfession(profession: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.profession = profession
        return this
    }

    fun withTelephone(telephone: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.telephone = telephone
        return this
    }

    fun withTitle(title: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.title = title
        return this
    }

    fun withUnicodeVersion(unicodeVersion: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.unicodeVersion = unicodeVersion
        return this
    }

    /**
     * Assigns the field directly on the ICAO instance. It returns the builder typed as
     * ICAODocumentContentBuilder so that ICAO-specific calls can follow in the chain.
     */
    override fun withDateOfIssue(dateOfIssue: String?): ICAODocumentContentBuilder {
        icaoDocumentContent.dateOfIssue = dateOfIssue
        return this
    }
}
