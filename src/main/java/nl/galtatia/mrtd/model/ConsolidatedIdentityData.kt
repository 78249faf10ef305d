/*
 * Gathers identity and verification data about a document holder from several sources, keeping
 * each field as a ConsolidatedValue that pairs a value with its confidence and source. Callers
 * feed candidates through the contributeTo methods, and each one hands the candidate to that
 * field's consolidate. A field therefore changes only when the candidate's confidence is strictly
 * above the one it already holds, so a field's confidence never drops. On equal confidence the
 * earlier contribution stays, which is the only case where the order of calls matters. The
 * internal constructor and copy keep creation inside the module, and copy replays every field into
 * a fresh instance.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * Instances are created only from code in this module, for example through copy.
 */
class ConsolidatedIdentityData internal constructor() : Serializable {
  enum class ApprovalStatus {
    DISAPPROVED_AUTOMATIC, DISAPPROVED_MANUAL, APPROVED_AUTOMATIC, APPROVED_MANUAL
  }

  enum class MandatoryStatus {
    SUCCEEDED, FAILED, PENDING
  }

  enum class OptionalStatus {
    SUCCEEDED, FAILED, NOT_CHECKED, NOT_AVAILABLE
  }

  enum class Status {
    SUCCEEDED, FAILED, NOT_CHECKED
  }

  /**
   * Every field starts with a null value, confidence 0f and no source, so the first contribution
   * with a confidence above 0 is taken.
   */
  val documentType = ConsolidatedValue<Char?>()
  val documentCode = ConsolidatedValue<String?>()
  val documentNumber = ConsolidatedValue<String?>()
  val dateOfExpiry = ConsolidatedValue<String?>()
  val issuingCountry = ConsolidatedValue<String?>()
  val primaryIdentifier = ConsolidatedValue<String?>()
  val secondaryIdentifier = ConsolidatedValue<String?>()
  val nameOfHolder = ConsolidatedValue<String?>()
  val personalNumber = ConsolidatedValue<String?>()
  val placeOfBirth = ConsolidatedValue<String?>()
  val dateOfBirth = ConsolidatedValue<String?>()
  val gender = ConsolidatedValue<ICAODocumentContent.Gender?>()
  val nationality = ConsolidatedValue<String?>()
  val chipVerification = ConsolidatedValue<Status?>()
  val chipCloneDetection = ConsolidatedValue<OptionalStatus?>()
  /**
   * Verification outcomes follow the same rule as document fields. For example, an
   * APPROVED_AUTOMATIC at 0.7 is replaced by a DISAPPROVED_MANUAL at 0.9, but not by one at 0.7.
   */
  val visualVerification = ConsolidatedValue<ApprovalStatus?>()
  val selfieVerificationStatus = ConsolidatedValue<MandatoryStatus?>()
  val selfieVerificationProfile = ConsolidatedValue<String?>()

  /**
   * Each contributeTo method drops the Boolean that consolidate returns, so a caller learns
   * whether its candidate won only by reading the field afterwards.
   */
  fun contributeToChipCloneDetection(value: ConsolidatedValue<OptionalStatus?>) {
    chipCloneDetection.consolidate(value)
  }

  fun contributeToChipVerification(value: ConsolidatedValue<Status?>) {
    chipVerification.consolidate(value)
  }

  /**
   * Passing null leaves the field unchanged, because consolidate returns false for a null holder;
   * methods with a non-null parameter, like the one above, rule that out at compile time.
   */
  fun contributeToDateOfBirth(value: ConsolidatedValue<String?>?) {
    dateOfBirth.consolidate(value)
  }

  fun contributeToDateOfExpiry(value: ConsolidatedValue<String?>?) {
    dateOfExpiry.consolidate(value)
  }

  fun contributeToDocumentType(value: ConsolidatedValue<Char?>) {
    documentType.consolidate(value)
  }

  fun contributeToDocumentCode(value: ConsolidatedValue<String?>) {
    documentCode.consolidate(value)
  }

  fun contributeToDocumentNumber(value: ConsolidatedValue<String?>?) {
    documentNumber.consolidate(value)
  }

  fun contributeToGender(value: ConsolidatedValue<ICAODocumentContent.Gender?>?) {
    gender.consolidate(value)
  }

  fun contributeToIssuingCountry(value: ConsolidatedValue<String?>?) {
    issuingCountry.consolidate(value)
  }

  fun contributeToNameOfHolder(value: ConsolidatedValue<String?>?) {
    nameOfHolder.consolidate(value)
  }

  fun contributeToNationality(value: ConsolidatedValue<String?>?) {
    nationality.consolidate(value)
  }

  fun contributeToPersonalNumber(value: ConsolidatedValue<String?>) {
    personalNumber.consolidate(value)
  }

  fun contributeToPlaceOfBirth(value: ConsolidatedValue<String?>?) {
    placeOfBirth.consolidate(value)
  }

  fun contributeToPrimaryIdentifier(value: ConsolidatedValue<String?>?) {
    primaryIdentifier.consolidate(value)
  }

  fun contributeToSecondaryIdentifier(value: ConsolidatedValue<String?>?) {
    secondaryIdentifier.consolidate(value)
  }

  fun contributeToSelfieVerificationProfile(value: ConsolidatedValue<String?>) {
    selfieVerificationProfile.consolidate(value)
  }

  fun contributeToSelfieVerificationStatus(value: ConsolidatedValue<MandatoryStatus?>) {
    selfieVerificationStatus.consolidate(value)
  }

  fun contributeToVisualVerification(value: ConsolidatedValue<ApprovalStatus?>) {
    visualVerification.consolidate(value)
  }

  /**
   * The new fields start at confidence 0f and need a strictly higher confidence to take a value,
   * so a field whose confidence is 0 or less comes out empty in the copy. The holders are new, but
   * the value and Source references are shared with this instance.
   */
  internal fun copy(): ConsolidatedIdentityData {
    val copy = ConsolidatedIdentityData()
    copy.contributeToChipCloneDetection(chipCloneDetection.copy())
    copy.contributeToChipVerification(chipVerification.copy())
    copy.contributeToDateOfBirth(dateOfBirth.copy())
    copy.contributeToDateOfExpiry(dateOfExpiry.copy())
    copy.contributeToDocumentType(documentType.copy())
    copy.contributeToDocumentCode(documentCode.copy())
    copy.contributeToDocumentNumber(documentNumber.copy())
    copy.contributeToGender(gender.copy())
    copy.contributeToIssuingCountry(issuingCountry.copy())
    copy.contributeToNameOfHolder(nameOfHolder.copy())
    copy.contributeToNationality(nationality.copy())
    copy.contributeToPersonalNumber(personalNumber.copy())
    copy.contributeToPlaceOfBirth(placeOfBirth.copy())
    copy.contributeToPrimaryIdentifier(primaryIdentifier.copy())
    copy.contributeToSecondaryIdentifier(secondaryIdentifier.copy())
    copy.contributeToSelfieVerificationProfile(selfieVerificationProfile.copy())
    copy.contributeToSelfieVerificationStatus(selfieVerificationStatus.copy())
    copy.contributeToVisualVerification(visualVerification.copy())
    return copy
  }

  companion object {
    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private const val serialVersionUID: Long = 37773234L
  }
}
