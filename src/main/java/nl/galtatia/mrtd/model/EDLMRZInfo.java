package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.logging.Logger;

import org.jmrtd.lds.icao.MRZInfo;

/**
 * <p>
 * A driving licence's MRZ Info.
 * </p>
 */
public class EDLMRZInfo implements Serializable {

  /**
   * UID.
   */
  private static final long serialVersionUID = 429592600683267188L;

  /**
   * Logger of this package.
   */
  private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd.model");

  /**
   * <p>
   * Characters allowed in the MRZ.
   * </p>
   */
  private static final String MRZ_CHARS = "<0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  /**
   * See {@link #getConfiguration()}.
   */
  private String configuration;

  /**
   * See {@link #getDiscretionaryData()}.
   */
  private String discretionaryData;

  /**
   * See {@link #getIdentifier()}.
   */
  private String identifier;

  /**
   * <p>
   * Creates an MRZ structure.
   * </p>
   * @param identifier must be "D"
   * @param configuration a single character
   * @param discretionaryData at most 27 characters
   */
  public EDLMRZInfo(final String identifier, final String configuration,
                   final String discretionaryData) {
    // Validates all three parts before any field is set, so no partly built object exists.
    if (!"D".equals(identifier)) {
      throw new IllegalArgumentException("Not a valid identifier");
    }
    if (configuration == null || configuration.length() != 1) {
      throw new IllegalArgumentException("Not a valid configuration");
    }
    if (discretionaryData == null || discretionaryData.length() > 27) {
      throw new IllegalArgumentException("Invalid discretionary data");
    }

    this.identifier = identifier;
    this.configuration = configuration;
    // Trailing '<' fillers are removed, so "ABC<<<" is stored as "ABC" and compares equal to
    // "ABC".
    this.discretionaryData = trimTrailingFillerChars(discretionaryData);
  }

  /**
   * <p>
   * Normalizes an MRZ field.
   * </p>
   * @param value string to normalize
   * @param length length to which the string should be padded
   * @return normalized string
   */
  private static String mrzFormat(final String value, final int length) {
    if (value == null) {
      return "";
    }
    // The length check runs before trimming and upper-casing, so surrounding spaces still count
    // toward the limit.
    if (value.length() > length) {
      throw new IllegalArgumentException("Argument too wide (" + value.length() + " > "
                                         + length + ")");
    }
    final String uppercaseValue = value.toUpperCase().trim();
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < uppercaseValue.length(); i++) {
      final char ch = uppercaseValue.charAt(i);
      if (MRZ_CHARS.indexOf(ch) == -1) {
        sb.append('<');
      } else {
        sb.append(ch);
      }
    }
    // Start padding.
    while (sb.length() < length) {
      sb.append("<");
    }
    return sb.toString();
  }

  /**
   * Turns only the trailing run of '<' into spaces and trims them away. Inner fillers stay, so
   * "A<B<<" becomes "A<B". It works on bytes in the platform charset, so multi-byte characters
   * pass through a byte round trip.
   */
  private static String trimTrailingFillerChars(final String value) {
    final byte[] buf = value.trim().getBytes();
    for (int i = buf.length - 1; i >= 0; i--) {
      if (buf[i] == '<') {
        buf[i] = ' ';
      } else {
        break;
      }
    }
    return new String(buf).trim();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final EDLMRZInfo other = (EDLMRZInfo) obj;
    if (configuration == null) {
      if (other.configuration != null) {
        return false;
      }
    } else if (!configuration.equals(other.configuration)) {
      return false;
    }
    if (discretionaryData == null) {
      if (other.discretionaryData != null) {
        return false;
      }
    } else if (!discretionaryData.equals(other.discretionaryData)) {
      return false;
    }
    if (identifier == null) {
      if (other.identifier != null) {
        return false;
      }
    } else if (!identifier.equals(other.identifier)) {
      return false;
    }
    return true;
  }

  /**
   * @return the configuration
   */
  public String getConfiguration() {
    return configuration;
  }

  /**
   * @return the discretionaryData
   */
  public String getDiscretionaryData() {
    return discretionaryData;
  }

  /**
   * @return the identifier
   */
  public String getIdentifier() {
    return identifier;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (configuration == null ? 0 : configuration.hashCode());
    result = prime * result + (discretionaryData == null ? 0 : discretionaryData.hashCode());
    result = prime * result + (identifier == null ? 0 : identifier.hashCode());
    return result;
  }

  /**
   * <p>
   * Returns MRZ line as a string.
   * </p>
   * @return MRZ line as a string
   */
  @Override
  public String toString() {
    // Builds a 30-character line: identifier (1), configuration (1), discretionary data padded to
    // 27, then one check digit over the first 29 characters.
    final StringBuilder sb = new StringBuilder();
    sb.append(identifier);
    sb.append(configuration);
    sb.append(mrzFormat(discretionaryData, 27));

    // Add check digit at the end.
    sb.append(MRZInfo.checkDigit(sb.toString()));

    return sb.toString();
  }

  /**
   * <p>
   * Creates a driving licence's MRZ Info object from its text string
   * representation.
   * </p>
   * @param mrz MRZ to parse
   */
  private EDLMRZInfo(final String mrz) {
    if (mrz == null) {
      throw new IllegalArgumentException("Could not parse MRZ: null");
    }
    final String trimmedMrz = mrz.replace("\n", "").toUpperCase().trim();
    final int mrzLength = trimmedMrz.length();
    // Shorter input is accepted, and only a full 30-character line has its check digit verified. A
    // wrong digit is only logged and does not reject the input.
    if (mrzLength > 30) {
      throw new IllegalArgumentException("Could not parse MRZ: MRZ string too long");
    }

    // Check the check digit
    if (trimmedMrz.length() == 30) {
      final char checkDigit = trimmedMrz.substring(29).toCharArray()[0];
      final int c = MRZInfo.checkDigit(trimmedMrz.substring(0, 29));
      if (checkDigit != c) {
        LOGGER.warning("Wrong check digit");
      }
    }

    // Needs at least two characters. Shorter input makes substring throw
    // StringIndexOutOfBoundsException, and unlike the public constructor, identifier and
    // configuration are not validated here.
    this.identifier = trimmedMrz.substring(0, 1);
    this.configuration = trimmedMrz.substring(1, 2);
    // Index 29 holds the check digit, so at most characters 2 to 28 are kept as discretionary
    // data.
    this.discretionaryData = trimTrailingFillerChars(trimmedMrz.substring(2, Math.min(
                                                                         mrzLength, 29)));
  }

  /**
   * <p>
   * Creates a driving licence's MRZ Info from its text string representation.
   * </p>
   * @param mrz MRZ string as in the document.
   * @return driving licence's MRZ Info
   */
  public static EDLMRZInfo fromString(final String mrz) {
    return new EDLMRZInfo(mrz);
  }
}
