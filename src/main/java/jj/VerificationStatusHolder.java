package jj;

/** Verification verdicts (AA, EAC-CA, DS, CS, HT). */
@androidx.annotation.Keep
public class VerificationStatusHolder {
    /**
     * Each verdict has a separate reason field; setting one neither sets nor clears the other.
     */
    private String aa;
    private String aaReason;
    /**
     * Detailed results sit beside the verdict strings and are not derived from them.
     */
    private jj.ActiveAuthenticationHolder aaResult;
    private String cs;
    private String csReason;
    private String ds;
    private String dsReason;
    private String eacCa;
    private String eacCaReason;
    /**
     * Stays null until set, even when eacCa already holds a verdict.
     */
    private jj.CAResultHolder eacCaResult;
    private String ht;
    private String htReason;
    /**
     * The chain list is kept by reference, in the order the caller gave.
     */
    private java.util.List<jj.CertificateHolder> certificateChain;

    public String getAa() { return aa; }
    public void setAa(String value) { this.aa = value; }
    public String getAaReason() { return aaReason; }
    public void setAaReason(String value) { this.aaReason = value; }
    public jj.ActiveAuthenticationHolder getAaResult() { return aaResult; }
    public void setAaResult(jj.ActiveAuthenticationHolder value) { this.aaResult = value; }
    public String getCs() { return cs; }
    public void setCs(String value) { this.cs = value; }
    public String getCsReason() { return csReason; }
    public void setCsReason(String value) { this.csReason = value; }
    public String getDs() { return ds; }
    public void setDs(String value) { this.ds = value; }
    public String getDsReason() { return dsReason; }
    public void setDsReason(String value) { this.dsReason = value; }
    public String getEacCa() { return eacCa; }
    public void setEacCa(String value) { this.eacCa = value; }
    public String getEacCaReason() { return eacCaReason; }
    public void setEacCaReason(String value) { this.eacCaReason = value; }
    public jj.CAResultHolder getEacCaResult() { return eacCaResult; }
    public void setEacCaResult(jj.CAResultHolder value) { this.eacCaResult = value; }
    public String getHt() { return ht; }
    public void setHt(String value) { this.ht = value; }
    public String getHtReason() { return htReason; }
    public void setHtReason(String value) { this.htReason = value; }
    public java.util.List<jj.CertificateHolder> getCertificateChain() { return certificateChain; }
    public void setCertificateChain(java.util.List<jj.CertificateHolder> value) { this.certificateChain = value; }
}
