package jj;

/** VIZ quality criteria results. */
@androidx.annotation.Keep
public class QualityCriteriaHolder {
    /**
     * One criterion per check, each null until set; the objects given are kept as they are, not
     * copied.
     */
    private nl.galtatia.logging.data.QualityCriterion noFinger;
    private nl.galtatia.logging.data.QualityCriterion noGlare;
    private nl.galtatia.logging.data.QualityCriterion sharpImage;

    public nl.galtatia.logging.data.QualityCriterion getNoFinger() { return noFinger; }
    public void setNoFinger(nl.galtatia.logging.data.QualityCriterion value) { this.noFinger = value; }
    public nl.galtatia.logging.data.QualityCriterion getNoGlare() { return noGlare; }
    public void setNoGlare(nl.galtatia.logging.data.QualityCriterion value) { this.noGlare = value; }
    public nl.galtatia.logging.data.QualityCriterion getSharpImage() { return sharpImage; }
    public void setSharpImage(nl.galtatia.logging.data.QualityCriterion value) { this.sharpImage = value; }
}
