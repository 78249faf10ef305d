package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * <p>
 * Contributes a {@link DocumentContent} to a {@link ConsolidatedIdentityData}.
 * </p>
 */
public class ConsolidatedDocumentContentContributor {

  /**
   * Confidence assigned when the chip's data was passively verified.
   */
  private static final float PASSIVELY_VALIDATED_CONFIDENCE = 0.9f;

  /**
   * Confidence assigned when AA or EAC-CA succeeded on top of passive verification.
   */
  private static final float ACTIVELY_VALIDATED_CONFIDENCE = 1.0f;

  /**
   * Confidence assigned when the chip's data could not be verified.
   */
  private static final float UNVALIDATED_CONFIDENCE = 0.5f;

  /**
   * Source attribute used for values that were read by the {@link ReadIDSession} from the chip.
   */
  private static final ConsolidatedValue.Source SOURCE =
      new ConsolidatedValue.Source(ConsolidatedValue.SourceType.CHIP, "ReadID NFC");

  /**
   * This class is not to be instantiated.
   */
  private ConsolidatedDocumentContentContributor() {
    // noop
  }

  /**
   * <p>
   * Contributes the {@link DocumentContent} from an {@link ReadIDSession}
   * to a {@link ConsolidatedIdentityData}.
   * </p>
   */
  public static void contributeTo(final ConsolidatedIdentityData consolidatedData,
                                  final ReadIDSession readIDSession) {
    // A null session or a session without NFC data leaves the confidence at the unvalidated level
    // and skips both verification contributions.
    final NFCSession nfcSession = readIDSession == null ? null : readIDSession.getNFCSession();
    // Every field contributed below takes this confidence, so it must be settled before the
    // document fields are written: 0.5 unverified, 0.9 when HT, DS and CS all succeeded, 1.0 when
    // AA or EAC-CA also succeeded.
    float biggestConfidence = UNVALIDATED_CONFIDENCE;
    if (nfcSession != null) {
      final VerificationStatus verificationStatus = nfcSession.getVerificationStatus();
      if (verificationStatus != null) {
        final VerificationStatus.Verdict ht = verificationStatus.getHT();
        final VerificationStatus.Verdict ds = verificationStatus.getDS();
        final VerificationStatus.Verdict cs = verificationStatus.getCS();
        // All three passive checks must have succeeded. A verdict that is merely absent or
        // unchecked falls through to the later branches.
        if (ht == VerificationStatus.Verdict.PRESENT_SUCCEEDED
            && ds == VerificationStatus.Verdict.PRESENT_SUCCEEDED
            && cs == VerificationStatus.Verdict.PRESENT_SUCCEEDED) {
          // Chip verification succeeded
          biggestConfidence = PASSIVELY_VALIDATED_CONFIDENCE;
          consolidatedData.contributeToChipVerification(
              contributeValue(ConsolidatedIdentityData.Status.SUCCEEDED,
              biggestConfidence));
          // The confidence is raised to full only on top of a successful passive verification. AA
          // or EAC-CA success on its own leaves it at 0.5.
          if (verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED
              || verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED) {
            // Clone detection succeeded
            biggestConfidence = ACTIVELY_VALIDATED_CONFIDENCE;
          }
        } else if (verificationStatus.getHT() == VerificationStatus.Verdict.PRESENT_FAILED
            || verificationStatus.getDS() == VerificationStatus.Verdict.PRESENT_FAILED
            || verificationStatus.getCS() == VerificationStatus.Verdict.PRESENT_FAILED) {
          // Chip verification failed
          consolidatedData.contributeToChipVerification(
              contributeValue(ConsolidatedIdentityData.Status.FAILED,
              UNVALIDATED_CONFIDENCE));
        } else {
          // Chip verification not performed
          consolidatedData.contributeToChipVerification(
              contributeValue(ConsolidatedIdentityData.Status.NOT_CHECKED,
              UNVALIDATED_CONFIDENCE));
        }
        // Success of either AA or EAC-CA wins over a failure of the other, because this branch is
        // tested first.
        if (verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED
            || verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_SUCCEEDED) {
          // Clone detection succeeded
          consolidatedData.contributeToChipCloneDetection(
              contributeValue(ConsolidatedIdentityData.OptionalStatus.SUCCEEDED,
              biggestConfidence));
        } else if (verificationStatus.getAA() == VerificationStatus.Verdict.PRESENT_FAILED
            || verificationStatus.getEACCA() == VerificationStatus.Verdict.PRESENT_FAILED) {
          // Active authentication or EAC-CA failed
          consolidatedData.contributeToChipCloneDetection(
              contributeValue(ConsolidatedIdentityData.OptionalStatus.FAILED,
              biggestConfidence));
        } else if (verificationStatus.getAA() == VerificationStatus.Verdict.NOT_PRESENT
            && verificationStatus.getEACCA() == VerificationStatus.Verdict.NOT_PRESENT) {
          // Neither AA nor EAC-CA is present
          consolidatedData.contributeToChipCloneDetection(
              contributeValue(ConsolidatedIdentityData.OptionalStatus.NOT_AVAILABLE,
              biggestConfidence));
        } else {
          // Not checked
          consolidatedData.contributeToChipCloneDetection(
              contributeValue(ConsolidatedIdentityData.OptionalStatus.NOT_CHECKED,
              biggestConfidence));
        }
      }
    }
    final DocumentContent content = readIDSession == null ? null
                                                                : readIDSession.getDocumentContent();
    if (content != null) {

      consolidatedData.contributeToDocumentNumber(contributeValue(content.getDocumentNumber(),
                                                                  biggestConfidence));
      consolidatedData.contributeToDateOfExpiry(contributeValue(content.getDateOfExpiry(),
                                                                biggestConfidence));
      consolidatedData.contributeToIssuingCountry(contributeValue(content.getIssuingCountry(),
                                                                  biggestConfidence));
      consolidatedData.contributeToPrimaryIdentifier(contributeValue(content.getPrimaryIdentifier(),
                                                                     biggestConfidence));
      consolidatedData.contributeToSecondaryIdentifier(contributeValue(content.getSecondaryIdentifier(),
                                                                       biggestConfidence));
      consolidatedData.contributeToNameOfHolder(contributeValue(content.getNameOfHolder(),
                                                                biggestConfidence));
      final String personalNumber = content.getPersonalNumber();
      // An empty personal number is treated like a missing one and is not contributed.
      if (personalNumber != null && !personalNumber.isEmpty()) {
        consolidatedData.contributeToPersonalNumber(contributeValue(personalNumber,
                                                                    biggestConfidence));
      }
      consolidatedData.contributeToDateOfBirth(contributeValue(content.getDateOfBirth(),
                                                               biggestConfidence));

      if (content instanceof ICAODocumentContent) {
        // Contribute the fields that are specific to ICAODocumentContent.
        final ICAODocumentContent icaoContent = (ICAODocumentContent)content;

        // Document type is the first character of the document code
        final String documentCode = icaoContent.getDocumentCode();
        // A null or empty document code contributes neither a document type nor a document code.
        if (documentCode != null && documentCode.length() >= 1) {
          consolidatedData.contributeToDocumentType(contributeValue(documentCode.charAt(0),
                                                                     biggestConfidence));
          // Replace filler characters by spaces and trim
          consolidatedData.contributeToDocumentCode(contributeValue(documentCode
                                                                        .replace('<', ' ').trim(),
                                                                    biggestConfidence));
        }

        // Gender
        consolidatedData.contributeToGender(contributeValue(icaoContent.getGender(),
                                                            biggestConfidence));

        // Nationality
        consolidatedData.contributeToNationality(contributeValue(icaoContent.getNationality(),
                                                                 biggestConfidence));

      } else if (content instanceof EDLDocumentContent) {
        // Contribute the fields that are specific to EDLDocumentContent.
        final EDLDocumentContent edlContent = (EDLDocumentContent)content;

        // Document type
        consolidatedData.contributeToDocumentType(contributeValue('D',
                                                                  biggestConfidence));

        // Document code
        consolidatedData.contributeToDocumentCode(contributeValue("D",
                                                                  biggestConfidence));

        // Place of birth
        consolidatedData.contributeToPlaceOfBirth(contributeValue(edlContent.getPlaceOfBirth(),
                                                                  biggestConfidence));
      }
    }
  }

  /**
   * <p>
   * Contributes a value if it's not null.
   * </p>
   * @param <T> the type of the value.
   * @param value optional value to contribute
   * @param confidence confidence to attach to the contributed value
   * @return the contributed value, null if {@code value} was null
   */
  private static <T extends Serializable> ConsolidatedValue<T> contributeValue(T value,
                                                                               float confidence) {
    // A null value yields a null contribution. The contributeTo methods receive that null rather
    // than skipping the call.
    if (value == null) {
      return null;
    }
    return new ConsolidatedValue<T>(value, confidence, SOURCE);
  }

}
