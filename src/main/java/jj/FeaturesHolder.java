package jj;

/** VIZ feature results. */
@androidx.annotation.Keep
public class FeaturesHolder {
    /**
     * Each feature has its own holder; one left unset stays null, not an empty holder.
     */
    private jj.FeatureHolder faceImage;
    private jj.FeatureHolder mrz;
    private jj.FeatureHolder qrCode;

    public jj.FeatureHolder getFaceImage() { return faceImage; }
    public void setFaceImage(jj.FeatureHolder value) { this.faceImage = value; }
    public jj.FeatureHolder getMrz() { return mrz; }
    public void setMrz(jj.FeatureHolder value) { this.mrz = value; }
    public jj.FeatureHolder getQrCode() { return qrCode; }
    public void setQrCode(jj.FeatureHolder value) { this.qrCode = value; }
}
