/*
 * Decides, one OCR result at a time, whether a machine readable zone has been read well enough. It
 * builds up readings of one document and tracks which completeness levels that document has
 * reached. Each isCorrect call turns an OCRResult into MRZData through AllDataFactory. It starts
 * over when the document type changes or the text drifts too far, and otherwise merges the reading
 * into the best data so far. It then tests type-specific score, check-digit and assumption
 * conditions to add states to a shared set, notifies the listener when that set changes, and
 * answers through isReady against the minimum state, while reset clears this shared state between
 * documents.
 */
package nl.galtatia.ocr.mrzocrview;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.util.HashSet;
import java.util.Set;

import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.AllDataFactory;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.cnis.CNISData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD2Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;
import nl.galtatia.ocr.engine.mrz.icao.TDData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleData;
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;

/**
 * State based criterion for reading a machine readable zone. States define
 * which data needs to be available. Note that some data does overlap.
 */
@Deprecated
@Keep
public class StateBasedCorrectnessCriterion implements CorrectnessCriterion {

    /**
     * Turns each OCRResult into the matching MRZData subtype; isCorrect asks canCreate before
     * create, so an unrecognized result leaves all state untouched.
     */
    private AllDataFactory allDataFactory = new AllDataFactory();

    /**
     * Each of these flags, when false, makes its clause in every state test true, so with all
     * three false each tested state is added as soon as its type branch runs.
     */
    private boolean checkScores = true;
    private boolean checkCheckDigits = true;
    private boolean checkAssumptions = true;

    /**
     * States reached for the current document; isCorrect only adds entries and only reset removes
     * them, so a state once reached stays until the document changes.
     */
    private final Set<CorrectnessState> correctnessStates = new HashSet<>();
    /**
     * Becomes true during an isCorrect call when an add inserts a new state or reset runs, and
     * gates listener notification.
     */
    private boolean correctnessStateChanged = false;
    /**
     * Accumulated reading of the current document, null before the first recognized result and
     * after reset.
     */
    private MRZData bestMRZData = null;
    /**
     * Threshold for isCorrect's return value and for which states reach the listener; null makes
     * any accumulated data count as ready and lets every state be reported.
     */
    private CorrectnessState minCorrectnessState;
    private CorrectnessListener correctnessListener;

    /**
     * Minimum similarity between the toString text of the previous and new readings; below it the
     * new reading is treated as another document and accumulation restarts.
     */
    private static final float MIN_SIMILARITY = 0.9f;

    /**
     * Declaration order matters: isReady and notification compare ordinals, so a later state
     * satisfies any earlier minimum, e.g. FULL satisfies ACCESS_CONTROL.
     */
    @Keep
    public enum CorrectnessState {
        SOMETHING, ACCESS_CONTROL, PASSENGER_NAME_RECORD, FULL
    }

    @Keep
    public interface CorrectnessListener {
        /**
         * Called once for each qualifying state whenever the state set changed, always with the
         * accumulated data.
         */
        void onStateChanged(CorrectnessState correctnessState, MRZData bestMRZData);
    }

    /**
     * Only this constructor and those taking a CorrectnessState set a minimum; the others leave it
     * null.
     */
    public StateBasedCorrectnessCriterion() {
        minCorrectnessState = CorrectnessState.ACCESS_CONTROL;
    }

    /**
     * Levenshtein distance, computed case-insensitively with two rolling rows instead of a full
     * matrix: cost is the previous row, newcost the current one. Example: "MRZ" and "mrx"
     * lowercase to "mrz" and "mrx", giving 1.
     */
    private int getEditDistance(String s0, String s1) {
        // case-insensitive comparison
        s0 = s0.toLowerCase();
        s1 = s1.toLowerCase();
        // The extra slot in each length holds the empty-prefix entry, so row index i stands for
        // the first i characters.
        int len0 = s0.length() + 1;
        int len1 = s1.length() + 1;
        // the array of distances
        int[] cost = new int[len1];
        int[] newcost = new int[len1];
        // initial cost of skipping prefix in String s0
        for (int i = 0; i < len1; i++) cost[i] = i;
        // dynamically computing the array of distances
        // transformation cost for each letter in s0
        for (int j = 1; j < len0; j++) {
            // initial cost of skipping prefix in String s1
            newcost[0] = j;
            // transformation cost for each letter in s1
            for (int i = 1; i < len1; i++) {
                // matching current letters in both strings
                int match = (s0.charAt(j - 1) == s1.charAt(i - 1)) ? 0 : 1;
                // computing cost for each transformation
                int cost_replace = cost[i - 1] + match;
                int cost_insert = cost[i] + 1;
                int cost_delete = newcost[i - 1] + 1;
                // keep minimum cost
                newcost[i] = Math.min(Math.min(cost_insert, cost_delete), cost_replace);
            }
            //swap
            int[] swap = cost;
            // After the swap, cost holds the row just filled, so after the last pass cost[len1 -
            // 1] is the full distance; if s0 is empty the loop never runs and the result is the
            // length of s1.
            cost = newcost;
            newcost = swap;
        }
        // the distance is the cost for transforming all letters in both strings
        return cost[len1 - 1];
    }

    /**
     * Returns (longer length minus edit distance) divided by the longer length, in the range 0 to
     * 1. Example: two 10-character strings that differ in one character give 9/10 = 0.9, which is
     * not below MIN_SIMILARITY, so data is kept; two differences give 0.8 and trigger reset.
     */
    private float getSimilarity(String s0, String s1) {
        // Puts the longer string in s0 so the divisor is the longer length, which the edit
        // distance never exceeds.
        if (s0.length() < s1.length()) {
            String tmp = s0;
            s0 = s1;
            s1 = tmp;
        }
        // Two empty strings count as identical, which also avoids dividing by zero.
        if (s0.length() == 0) return 1f;
        return (float) (s0.length() - getEditDistance(s0, s1)) / (float) s0.length();
    }

    /**
     * @deprecated use getBestMRZData().getVIZImage()
     */
    @Deprecated
    public Bitmap getBestVIZImage() {
        // Null until a reading has been accumulated.
        return bestMRZData != null ? bestMRZData.getVIZImage() : null;
    }

    @Override
    public boolean isCorrect(OCRResult ocrResult) {
        // Cleared on each call so that only changes made by this call notify the listener.
        correctnessStateChanged = false;
        // An unrecognized result changes nothing, and the return value still reflects earlier
        // readings.
        if (allDataFactory.canCreate(ocrResult)) {
            MRZData data = allDataFactory.create(ocrResult);
            // A reading of the same class is compared by text, and a reading of another class
            // always restarts accumulation.
            if (bestMRZData == null || bestMRZData.getClass() == data.getClass()) {
                if (bestMRZData != null) {
                    float similarity = getSimilarity(bestMRZData.toString(), data.toString());
                    if (similarity < MIN_SIMILARITY) {
                        // Besides clearing the states and data, reset sets
                        // correctnessStateChanged, so the listener hears about the new set even if
                        // it only holds SOMETHING.
                        reset();
                    }
                }
            } else {
                reset();
            }
            if (bestMRZData == null) {
                bestMRZData = data;
            } else {
                // Folds the new reading into the accumulated one; what merge keeps is decided by
                // MRZData.
                bestMRZData.merge(data);
            }

            // SOMETHING is reached by any recognized reading.
            if (bestMRZData != null)
                correctnessStateChanged |= correctnessStates.add(CorrectnessState.SOMETHING);

            // CNIS data can reach PASSENGER_NAME_RECORD and FULL but never ACCESS_CONTROL; both
            // need the same check digits, and FULL additionally needs issuing department, office,
            // date of issue and second department scores.
            if (bestMRZData instanceof CNISData) {
                CNISData cnisData = (CNISData) bestMRZData;
                if ((!checkAssumptions || cnisData.assumptionsCorrect()) &&
                        (!checkCheckDigits || (cnisData.isDocumentNumberCheckDigitCorrect() && cnisData.isDateOfBirthCheckDigitCorrect() && cnisData.isCompositeCheckDigitCorrect())) &&
                        (!checkScores || (cnisData.isDocumentCodeScoreHigh() && cnisData.isIssuingCountryScoreHigh() && cnisData.isLastNameScoreHigh() && cnisData.isDocumentNumberScoreHigh() && cnisData.isDocumentNumberCheckDigitScoreHigh() && cnisData.isFirstNameScoreHigh() && cnisData.isDateOfBirthScoreHigh() && cnisData.isDateOfBirthCheckDigitScoreHigh() && cnisData.isGenderScoreHigh() && cnisData.isCompositeCheckDigitScoreHigh())))
                    correctnessStateChanged |= correctnessStates.add(CorrectnessState.PASSENGER_NAME_RECORD);
                if ((!checkAssumptions || cnisData.assumptionsCorrect()) &&
                        (!checkCheckDigits || (cnisData.isDocumentNumberCheckDigitCorrect() && cnisData.isDateOfBirthCheckDigitCorrect() && cnisData.isCompositeCheckDigitCorrect())) &&
                        (!checkScores || (cnisData.isDocumentCodeScoreHigh() && cnisData.isIssuingCountryScoreHigh() && cnisData.isLastNameScoreHigh() && cnisData.isIssuingDepartmentScoreHigh() && cnisData.isIssuingOfficeScoreHigh() && cnisData.isDateOfIssueScoreHigh() && cnisData.isIssuingDepartment2ScoreHigh() && cnisData.isDocumentNumberScoreHigh() && cnisData.isDocumentNumberCheckDigitScoreHigh() && cnisData.isFirstNameScoreHigh() && cnisData.isDateOfBirthScoreHigh() && cnisData.isDateOfBirthCheckDigitScoreHigh() && cnisData.isGenderScoreHigh() && cnisData.isCompositeCheckDigitScoreHigh())))
                    correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
            } else if (bestMRZData instanceof EDLData) {
                EDLData d = (EDLData) bestMRZData;
                // The EDLFraData subtype can reach only FULL and needs both composite check
                // digits, while other EDLData is handled below.
                if (bestMRZData instanceof EDLFraData) {
                    EDLFraData edlData = (EDLFraData) bestMRZData;
                    if ((!checkAssumptions || d.assumptionsCorrect()) &&
                            (!checkCheckDigits || (edlData.isCompositeCheckDigit1Correct() && edlData.isCompositeCheckDigitCorrect())) &&
                            (!checkScores || (edlData.isDocumentCodeScoreHigh() && edlData.isIssuingCountryScoreHigh() && edlData.isDocumentNumberScoreHigh() && edlData.isCompositeCheckDigit1ScoreHigh() && edlData.isDateOfExpiryScoreHigh() && edlData.isLastNameScoreHigh() && edlData.isCompositeCheckDigitScoreHigh())))
                        correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
                } else {
                    // The non-short-circuit | makes both adds run; with || the FULL add would be
                    // skipped whenever the ACCESS_CONTROL add inserted.
                    if ((!checkAssumptions || d.assumptionsCorrect()) &&
                            (!checkCheckDigits || (d.isCompositeCheckDigitCorrect())) &&
                            (!checkScores || (d.isDocumentCodeScoreHigh() && d.isCompositeCheckDigitScoreHigh())))
                        correctnessStateChanged = correctnessStateChanged | correctnessStates.add(CorrectnessState.ACCESS_CONTROL) | correctnessStates.add(CorrectnessState.FULL);
                }
            } else if (bestMRZData instanceof TDData) {
                // TD data has three tiers with identical check-digit tests and growing score
                // lists. ACCESS_CONTROL needs document number, birth and expiry dates with their
                // check digits. PASSENGER_NAME_RECORD adds document code, issuing country,
                // nationality, gender and name. FULL adds optional data, plus second optional data
                // for TD1. Composite check digits are tested only for TD1, TD2 and TD3 through the
                // instanceof guards.
                TDData tdData = (TDData) bestMRZData;
                if ((!checkAssumptions || tdData.assumptionsCorrect()) &&
                        (!checkCheckDigits || (tdData.isDocumentNumberCheckDigitCorrect() && tdData.isDateOfBirthCheckDigitCorrect() && tdData.isDateOfExpiryCheckDigitCorrect() && (!(tdData instanceof TD1Data) || ((TD1Data) tdData).isCompositeCheckDigitCorrect()) && (!(tdData instanceof TD2Data) || ((TD2Data) tdData).isCompositeCheckDigitCorrect()) && (!(tdData instanceof TD3Data) || ((TD3Data) tdData).isCompositeCheckDigitCorrect()))) &&
                        (!checkScores || (tdData.isDocumentNumberScoreHigh() && tdData.isDocumentNumberCheckDigitScoreHigh() && tdData.isDateOfBirthScoreHigh() && tdData.isDateOfBirthCheckDigitScoreHigh() && tdData.isDateOfExpiryScoreHigh() && tdData.isDateOfExpiryCheckDigitScoreHigh() && (!(tdData instanceof TD1Data) || ((TD1Data) tdData).isCompositeCheckDigitScoreHigh()) && (!(tdData instanceof TD2Data) || ((TD2Data) tdData).isCompositeCheckDigitScoreHigh()) && (!(tdData instanceof TD3Data) || ((TD3Data) tdData).isCompositeCheckDigitScoreHigh()))))
                    correctnessStateChanged |= correctnessStates.add(CorrectnessState.ACCESS_CONTROL);
                if ((!checkAssumptions || tdData.assumptionsCorrect()) &&
                        (!checkCheckDigits || (tdData.isDocumentNumberCheckDigitCorrect() && tdData.isDateOfBirthCheckDigitCorrect() && tdData.isDateOfExpiryCheckDigitCorrect() && (!(tdData instanceof TD1Data) || ((TD1Data) tdData).isCompositeCheckDigitCorrect()) && (!(tdData instanceof TD2Data) || ((TD2Data) tdData).isCompositeCheckDigitCorrect()) && (!(tdData instanceof TD3Data) || ((TD3Data) tdData).isCompositeCheckDigitCorrect()))) &&
                        (!checkScores || (tdData.isDocumentCodeScoreHigh() && tdData.isIssuingCountryScoreHigh() && tdData.isDocumentNumberScoreHigh() && tdData.isDocumentNumberCheckDigitScoreHigh() && tdData.isDateOfBirthScoreHigh() && tdData.isDateOfBirthCheckDigitScoreHigh() && tdData.isDateOfExpiryScoreHigh() && tdData.isDateOfExpiryCheckDigitScoreHigh() && tdData.isNationalityScoreHigh() && tdData.isGenderScoreHigh() && tdData.isNameScoreHigh() && (!(tdData instanceof TD1Data) || ((TD1Data) tdData).isCompositeCheckDigitScoreHigh()) && (!(tdData instanceof TD2Data) || ((TD2Data) tdData).isCompositeCheckDigitScoreHigh()) && (!(tdData instanceof TD3Data) || ((TD3Data) tdData).isCompositeCheckDigitScoreHigh()))))
                    correctnessStateChanged |= correctnessStates.add(CorrectnessState.PASSENGER_NAME_RECORD);
                if ((!checkAssumptions || tdData.assumptionsCorrect()) &&
                        (!checkCheckDigits || (tdData.isDocumentNumberCheckDigitCorrect() && tdData.isDateOfBirthCheckDigitCorrect() && tdData.isDateOfExpiryCheckDigitCorrect() && (!(tdData instanceof TD1Data) || ((TD1Data) tdData).isCompositeCheckDigitCorrect()) && (!(tdData instanceof TD2Data) || ((TD2Data) tdData).isCompositeCheckDigitCorrect()) && (!(tdData instanceof TD3Data) || ((TD3Data) tdData).isCompositeCheckDigitCorrect()))) &&
                        (!checkScores || (tdData.isDocumentCodeScoreHigh() && tdData.isIssuingCountryScoreHigh() && tdData.isDocumentNumberScoreHigh() && tdData.isDocumentNumberCheckDigitScoreHigh() && tdData.isOptionalDataScoreHigh() && tdData.isDateOfBirthScoreHigh() && tdData.isDateOfBirthCheckDigitScoreHigh() && tdData.isDateOfExpiryScoreHigh() && tdData.isDateOfExpiryCheckDigitScoreHigh() && tdData.isNationalityScoreHigh() && (!(tdData instanceof TD1Data) || ((TD1Data) tdData).isOptionalData2ScoreHigh()) && tdData.isGenderScoreHigh() && tdData.isNameScoreHigh() && (!(tdData instanceof TD1Data) || ((TD1Data) tdData).isCompositeCheckDigitScoreHigh()) && (!(tdData instanceof TD2Data) || ((TD2Data) tdData).isCompositeCheckDigitScoreHigh()) && (!(tdData instanceof TD3Data) || ((TD3Data) tdData).isCompositeCheckDigitScoreHigh()))))
                    correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
            } else if (bestMRZData instanceof VehicleData) {
                // Only VehicleFraData can go past SOMETHING; other VehicleData stays at SOMETHING.
                if (bestMRZData instanceof VehicleFraData) {
                    VehicleFraData vrc = (VehicleFraData) bestMRZData;
                    if ((!checkAssumptions || vrc.assumptionsCorrect()) &&
                            (!checkCheckDigits || (vrc.isRegistrationNumberCheckDigitCorrect() && vrc.isIdentificationNumberCheckDigitCorrect() && vrc.isDateOfFirstRegistrationCheckDigitCorrect() && vrc.isDocumentNumberCheckDigitCorrect() && vrc.isCompositeCheckDigitCorrect())) &&
                            (!checkScores || (vrc.isDocumentCodeScoreHigh() && vrc.isIssuingCountryScoreHigh() && vrc.isRegistrationNumberScoreHigh() && vrc.isRegistrationNumberCheckDigitScoreHigh() && vrc.isIdentificationNumberScoreHigh() && vrc.isIdentificationNumberCheckDigitScoreHigh() && vrc.isDateOfFirstRegistrationScoreHigh() && vrc.isDateOfFirstRegistrationCheckDigitScoreHigh() && vrc.isCategoryScoreHigh() && vrc.isClassificationScoreHigh() && vrc.isBrandScoreHigh() && vrc.isModelScoreHigh() && vrc.isDocumentNumberScoreHigh() && vrc.isDocumentNumberCheckDigitScoreHigh() && vrc.isCompositeCheckDigitScoreHigh())))
                        correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
                }
            }
            // Every state at or above the minimum is sent again, not just the new one, in the
            // set's iteration order, which need not follow the enum order.
            if (correctnessStateChanged && correctnessListener != null && bestMRZData != null) {
                for (CorrectnessState state : correctnessStates) {
                    if (minCorrectnessState == null || state.ordinal() >= minCorrectnessState.ordinal()) {
                        correctnessListener.onStateChanged(state, bestMRZData);
                    }
                }
            }
        }
        // Evaluated even when this call added nothing, so a ready document stays ready on later
        // calls.
        return isReady(minCorrectnessState);
    }

    /**
     * Resets the correctness information.
     */
    public void reset() {
        // Called from outside, the true flag alone notifies nobody, because isCorrect clears it at
        // its start.
        correctnessStates.clear();
        correctnessStateChanged = true;
        bestMRZData = null;
    }

    /**
     * Leaves the minimum null, so isCorrect returns true as soon as any reading is recognized and
     * the listener receives every state.
     */
    public StateBasedCorrectnessCriterion(CorrectnessListener correctnessListener) {
        this.correctnessListener = correctnessListener;
    }

    /**
     * Without a listener, progress is visible only through isCorrect, isReady and getBestMRZData.
     */
    public StateBasedCorrectnessCriterion(CorrectnessState minCorrectnessState) {
        this.minCorrectnessState = minCorrectnessState;
    }

    public StateBasedCorrectnessCriterion(CorrectnessListener correctnessListener, CorrectnessState minCorrectnessState) {
        this.correctnessListener = correctnessListener;
        this.minCorrectnessState = minCorrectnessState;
    }

    /**
     * Also leaves the minimum null, with the same readiness and notification effect as the
     * listener-only constructor.
     */
    public StateBasedCorrectnessCriterion(boolean checkScores, boolean checkCheckDigits, boolean checkAssumptions, CorrectnessListener correctnessListener) {
        this.checkScores = checkScores;
        this.checkCheckDigits = checkCheckDigits;
        this.checkAssumptions = checkAssumptions;
        this.correctnessListener = correctnessListener;
    }

    public StateBasedCorrectnessCriterion(boolean checkScores, boolean checkCheckDigits, boolean checkAssumptions, CorrectnessListener correctnessListener, CorrectnessState minCorrectnessState) {
        this.checkScores = checkScores;
        this.checkCheckDigits = checkCheckDigits;
        this.checkAssumptions = checkAssumptions;
        this.correctnessListener = correctnessListener;
        this.minCorrectnessState = minCorrectnessState;
    }

    /**
     * Returns the best MRZ data.
     * @return the best MRZ data, or null if there is none
     */
    public MRZData getBestMRZData() {
        return bestMRZData;
    }

    /**
     * The parameter shadows the field, so callers can test any threshold. Example: states
     * {SOMETHING, PASSENGER_NAME_RECORD} and minimum ACCESS_CONTROL give true because ordinal 2 is
     * at least 1.
     */
    public boolean isReady(CorrectnessState minCorrectnessState) {
        // With no accumulated data the answer is false even when the minimum is null.
        if (bestMRZData == null) return false;
        if (minCorrectnessState == null) return true;
        for (CorrectnessState state : correctnessStates) {
            if (state.ordinal() >= minCorrectnessState.ordinal()) return true;
        }
        return false;
    }

}
