package jj;

/** Active authentication challenge and response. */
@androidx.annotation.Keep
public class ActiveAuthenticationHolder {
    /**
     * Challenge and response arrays are kept by reference; neither is copied or checked against
     * the other.
     */
    private byte[] challenge;
    private byte[] response;
    private jj.AAConfigHolder aaConfig;

    public byte[] getChallenge() { return challenge; }
    public void setChallenge(byte[] value) { this.challenge = value; }
    public byte[] getResponse() { return response; }
    public void setResponse(byte[] value) { this.response = value; }
    public jj.AAConfigHolder getAaConfig() { return aaConfig; }
    public void setAaConfig(jj.AAConfigHolder value) { this.aaConfig = value; }
}
