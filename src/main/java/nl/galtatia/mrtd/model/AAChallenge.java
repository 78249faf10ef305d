package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Arrays;

import nl.galtatia.mrtd.util.Hex;

/**
 * Immutable holder of an active authentication challenge. The challenge array is copied on the way
 * in and out, so no caller can change it after construction.
 */
public class AAChallenge implements Serializable {

    private static final long serialVersionUID = -6116334664202219877L;

    /**
     * See {@link #getSessionId()}.
     */
    private final String sessionId;

    /**
     * See {@link #getChallenge()}.
     */
    private final byte[] challenge;

    /**
     * See {@link #getExpiryTime()}.
     */
    private final long expiryTime;

    /**
     * <p>
     * Creates an AA challenge object with an expiry time.
     * </p>
     *
     * @param sessionId this object refers to
     * @param challenge the challenge to be used for active authentication
     * @param expiryTime expiry time of this challenge in milliseconds since January 1, 1970.
     */
    public AAChallenge(final String sessionId, final byte[] challenge, final long expiryTime) {
        this.sessionId = sessionId;
        if (challenge == null) {
            this.challenge = null;
        } else {
            // Defensive copy: later changes to the caller's array do not reach this object. A null
            // challenge stays null.
            this.challenge = new byte[challenge.length];
            System.arraycopy(challenge, 0, this.challenge, 0, challenge.length);
        }
        this.expiryTime = expiryTime;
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
        final AAChallenge other = (AAChallenge) obj;
        // Arrays.equals compares contents, so two challenges with equal bytes but separate arrays
        // are equal; two null challenges are also equal.
        if (!Arrays.equals(challenge, other.challenge)) {
            return false;
        }
        if (expiryTime != other.expiryTime) {
            return false;
        }
        if (sessionId == null) {
            if (other.sessionId != null) {
                return false;
            }
        } else if (!sessionId.equals(other.sessionId)) {
            return false;
        }
        return true;
    }

    /**
     * The challenge given to the chip to do active authentication.
     *
     * @return a byte array.
     */
    public byte[] getChallenge() {
        if (challenge == null) {
            return null;
        }

        // Returns a fresh copy on each call so the stored challenge cannot be modified through the
        // getter.
        final byte[] copy = new byte[challenge.length];
        System.arraycopy(challenge, 0, copy, 0, copy.length);
        return copy;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 13;
        // Arrays.hashCode matches the content-based comparison in equals, keeping equal objects on
        // equal hash codes.
        result = prime * result + Arrays.hashCode(challenge);
        // Folds the high 32 bits into the low ones so that expiry times differing only in the
        // upper half still hash differently.
        result = prime * result + (int) (expiryTime ^ (expiryTime >>> 32));
        result = prime * result + (sessionId == null ? 0 : sessionId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AAChallenge ["
            + "sessionId: " + sessionId
            + ", challenge: " + Hex.encode(challenge)
            + ", expiryTime: " + expiryTime
            + "]";
    }

    /**
     * Returns the expiry time for this challenge in milliseconds since January 1, 1970.
     *
     * @return expiry time in milliseconds since january 1, 1970.
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Returns the session id of the session to which this AA challenge belongs.
     * @return session id.
     */
    public String getSessionId() {
        return sessionId;
    }

}
