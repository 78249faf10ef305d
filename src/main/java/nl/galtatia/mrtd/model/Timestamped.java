package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * <p>
 * A model object which is Timestamped.
 * </p>
 * 
 */
public abstract class Timestamped<T> implements Serializable {

  /**
   * UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * See {@link #getTimestamp()}.
   * <p>
   * Note: an absent timestamp is represented by null.
   * </p>
   */
  private Long timestamp;

  /**
   * Class of the type parameter 'T'
   */
  private final transient Class<? extends T> typeParameterClassField;

  /**
   * <p>
   * Creates a Timestamped object without a timestamp.
   * </p>
   *
   * @param typeParameterClass class of the concrete type 'T'
   */
  protected Timestamped(final Class<? extends T> typeParameterClass) {
    this.typeParameterClassField = typeParameterClass;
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
    // Only the timestamp is compared. Subclasses add their own fields on top of this check.
    final Timestamped other = Timestamped.class.cast(obj);
    if (timestamp == null) {
      if (other.timestamp != null) {
        return false;
      }
    } else if (!timestamp.equals(other.timestamp)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("TimeStamped(");
    sb.append("timestamp=");
    sb.append(getTimestamp());
    sb.append(", typeParameterClassField=");
    sb.append(getTypeParameterClassField());
    sb.append(")");
    return sb.toString();
  }

  /**
   * <p>
   * Returns the timestamp in milliseconds since January 1, 1970.
   * </p>
   * <p>
   * Note: an absent timestamp is represented by null.
   * </p>
   * 
   * @return timestamp
   */
  public Long getTimestamp() {
    return timestamp;
  }

  /**
   * @return the typeParameterClassField
   */
  public Class<? extends T> getTypeParameterClassField() {
    return typeParameterClassField;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses only the timestamp, matching equals. The result is 31 when the timestamp is null.
    result = prime * result + (timestamp == null ? 0 : timestamp.hashCode());
    return result;
  }

  /**
   * Sets timestamp.
   *
   * @param currentTimeMillis
   *          timestamp
   */
  public void setTimestamp(final Long currentTimeMillis) {
    this.timestamp = currentTimeMillis;
  }

}
