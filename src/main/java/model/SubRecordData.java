package model;

/** Biometric sub-records of a CBEFF data group. */
@androidx.annotation.Keep
public class SubRecordData {
    /**
     * Stored and returned as given, not copied; null until set.
     */
    private java.util.List<String> biometrics;

    public java.util.List<String> getBiometrics() { return biometrics; }
    public void setBiometrics(java.util.List<String> value) { this.biometrics = value; }
}
