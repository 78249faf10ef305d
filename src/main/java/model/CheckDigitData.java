package model;

/** One MRZ character where scan and chip differ, with OCR scores. */
@androidx.annotation.Keep
public class CheckDigitData {
    /**
     * Held as strings, so nothing limits them to one character.
     */
    private String scannedCharacter;
    private String chipCharacter;
    /**
     * Scores are boxed and null until set; unboxing one then throws NullPointerException.
     */
    private Float scannedScore;
    private Float chipScore;

    public String getScannedCharacter() { return scannedCharacter; }
    public void setScannedCharacter(String value) { this.scannedCharacter = value; }
    public String getChipCharacter() { return chipCharacter; }
    public void setChipCharacter(String value) { this.chipCharacter = value; }
    public Float getScannedScore() { return scannedScore; }
    public void setScannedScore(Float value) { this.scannedScore = value; }
    public Float getChipScore() { return chipScore; }
    public void setChipScore(Float value) { this.chipScore = value; }
}
