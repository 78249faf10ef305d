package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.icao.MRZInfo;

/**
 * <p>
 * Contributes an {@link MRZInfo } to a {@link ConsolidatedIdentityData}.
 * </p>
 */
public class ConsolidatedMRZInfoContributor {

  /**
   * Logger of this package.
   */
  private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd.model");

  /**
   * <p>
   * Contributes the fields of an {@link MRZInfo} to a
   * {@link ConsolidatedIdentityData}.
   * </p>
   * @param consolidatedData to contribute to
   * @param mrz MRZ to contribute data from, may hold null
   * @param biggestConfidence confidence to attach to the contributed values
   * @param source of the contributed values
   */
  public static void contributeTo(     final ConsolidatedIdentityData consolidatedData,
                                           MRZInfo                    mrz,
                                 final float                          biggestConfidence,
                                           ConsolidatedValue.Source   source) {
    // A null MRZ contributes nothing, not even a null value for each field.
    if (mrz == null) {
      return;
    }
    try {
      // Replace filler characters in the identifiers by spaces.
      String primaryIdentifier = mrz.getPrimaryIdentifier();
      if (primaryIdentifier != null) {
        // Example: "VAN<DER<BERG" becomes "VAN DER BERG". Separate fields such as the document
        // number keep their '<' fillers.
        primaryIdentifier = primaryIdentifier.replace("<", " ");
      }
      String secondaryIdentifier = mrz.getSecondaryIdentifier();
      if (secondaryIdentifier != null) {
        secondaryIdentifier = secondaryIdentifier.replace("<", " ");
      }

      String                          documentCode    = mrz.getDocumentCode();
      if (documentCode != null) {
        consolidatedData.contributeToDocumentCode     (contributeValue(documentCode,
                                                       biggestConfidence, source));
      }
      if (mrz.getDocumentNumber() != null) {
        consolidatedData.contributeToDocumentNumber   (contributeValue(mrz.getDocumentNumber(),
                                                       biggestConfidence, source));
      }
      if (mrz.getDateOfExpiry() != null) {
        consolidatedData.contributeToDateOfExpiry     (contributeValue(mrz.getDateOfExpiry(),
                                                       biggestConfidence, source));
      }
      if (mrz.getIssuingState() != null) {
        consolidatedData.contributeToIssuingCountry   (contributeValue(mrz.getIssuingState(),
                                                       biggestConfidence, source));
      }
      if (mrz.getNationality() != null) {
        consolidatedData.contributeToNationality      (contributeValue(mrz.getNationality(),
                                                       biggestConfidence, source));
      }
      if (primaryIdentifier != null) {
        consolidatedData.contributeToPrimaryIdentifier(contributeValue(primaryIdentifier,
                                                       biggestConfidence, source));
      }
      if (secondaryIdentifier != null) {
        consolidatedData.contributeToSecondaryIdentifier
                                                      (contributeValue(secondaryIdentifier,
                                                       biggestConfidence, source));
      }
      String personalNumber = mrz.getPersonalNumber();
      if (personalNumber != null && !personalNumber.isEmpty()) {
        consolidatedData.contributeToPersonalNumber (contributeValue(personalNumber,
                                                     biggestConfidence, source));
      }
      if (mrz.getDateOfBirth() != null) {
        consolidatedData.contributeToDateOfBirth      (contributeValue(mrz.getDateOfBirth(),
                                                       biggestConfidence, source));
      }
      ICAODocumentContent.Gender gender = genderFromGender(mrz.getGender());
      if (gender != null) {
        consolidatedData.contributeToGender           (contributeValue(gender,
                                                       biggestConfidence, source));
      }

      // The name of the holder is built only when both identifiers are present, as primary, space,
      // secondary.
      if (primaryIdentifier != null && secondaryIdentifier != null) {
        consolidatedData.contributeToNameOfHolder (contributeValue(primaryIdentifier + " "
                                                   + secondaryIdentifier,
                                                   biggestConfidence, source));
      }
    } catch (final Exception e) {
      LOGGER.log(Level.WARNING, "MRZ Info could not be parsed, probably not a valid MRZ");
    }
  }

  /**
   * Maps the library's gender to this model's gender. Null, or any value not listed, becomes null
   * and so is not contributed.
   */
  private static ICAODocumentContent.Gender genderFromGender(Gender gender) {
    if (gender != null) {
      switch (gender) {
        case MALE: return ICAODocumentContent.Gender.MALE;
        case FEMALE: return ICAODocumentContent.Gender.FEMALE;
        case UNKNOWN: return ICAODocumentContent.Gender.UNKNOWN;
        case UNSPECIFIED: return ICAODocumentContent.Gender.UNSPECIFIED;
        default: break;
      }
    }

    return null;
  }


  /**
   * This class is not to be instantiated.
   */
  private ConsolidatedMRZInfoContributor() {
    // noop
  }

  /**
   * <p>
   * Contributes a value if it's not null.
   * </p>
   * @param <T> the type of the value.
   * @param value optional value to contribute
   * @param confidence confidence to attach to the contributed value
   * @param source of the contributed value
   * @return the contributed value, null if {@code value} was null
   */
  private static <T extends Serializable> ConsolidatedValue<T> contributeValue(          T      value,
                                                                                   float    confidence,
                                                                               ConsolidatedValue.Source source) {
    if (value == null) {
      return null;
    }
    return new ConsolidatedValue<T>(value, confidence, source);
  }

}
