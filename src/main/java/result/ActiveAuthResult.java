package result;

import java.io.Serializable;

/**
 * The challenge sent in Active Authentication and the chip's signed response (null when the
 * exchange failed).
 */
public class ActiveAuthResult implements Serializable {
    private final ActiveAuthInfo info;
    /**
     * Arrays are stored as given, not copied, so later changes to them show here.
     */
    private final byte[] challenge;
    /**
     * A null response makes checkActiveAuth return false without setting a result.
     */
    private final byte[] response;

    public ActiveAuthResult(ActiveAuthInfo info, byte[] challenge, byte[] response) {
        this.info = info;
        this.challenge = challenge;
        this.response = response;
    }

    public ActiveAuthInfo getInfo() {
        return info;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getResponse() {
        return response;
    }
}
