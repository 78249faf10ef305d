/*
 * Accumulates MRZ readings across successive OCR frames and reports which correctness levels the
 * accumulated data has reached. Each isCorrect call builds MRZData from the frame. If the document
 * type changes or the text similarity falls below 90 percent, the running result is discarded;
 * otherwise the frame is merged into it. Per-type rules are then re-evaluated and add
 * CorrectnessState values to a set that only grows until reset clears it together with the best
 * data, so a level once reached stays reached. The listener hears about reached states at or above
 * the minimum, and isReady turns the same set into the boolean result.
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
 * Correctness criterion that merges successive OCR results into the best MRZ data found so far
 * and tracks which {@link CorrectnessState}s have been reached.
 *
 * You can change the minimum {@link CorrectnessState}; the no-argument constructor uses
 * {@link CorrectnessState#ACCESS_CONTROL}.
 */
@Deprecated
@Keep
public class DefaultCorrectnessCriterion implements CorrectnessCriterion {
	/**
	 * Threshold for getSimilarity between the running best data and a new frame; below it the
	 * running result is thrown away. For a 20-character text, an edit distance of 2 gives 18/20 =
	 * 0.9 and keeps merging, while 3 gives 0.85 and resets.
	 */
	private static final float MIN_SIMILARITY = 0.9f;
	private AllDataFactory allDataFactory = new AllDataFactory();
	/**
	 * Each flag switches one group of conditions in isCorrect off by short-circuiting its term to
	 * true; all three start on and only the boolean constructors change them.
	 */
	private boolean checkScores = true;
	private boolean checkCheckDigits = true;
	private boolean checkAssumptions = true;
	/**
	 * Levels reached by bestMRZData since the last reset; being a HashSet, its iteration order in
	 * the listener loop is not ordinal order.
	 */
	private final Set<CorrectnessState> correctnessStates = new HashSet<>();
	/**
	 * True when a state was newly added or reset ran during the current isCorrect call; it gates
	 * the listener notification and is cleared at the start of each call.
	 */
	private boolean correctnessStateChanged = false;
	/**
	 * Running result built by merging frames; null before the first readable frame and right after
	 * reset.
	 */
	private MRZData bestMRZData = null;
	private CorrectnessListener correctnessListener;
	/**
	 * Lowest level that counts as ready and that the listener is told about; null, as left by the
	 * constructors that do not set it, makes any found data ready and reports every state.
	 */
	private CorrectnessState minCorrectnessState;

	/**
	 * Case-insensitive Levenshtein distance kept in a single row of costs instead of a full
	 * matrix; for "abc" against "abd" only the last characters differ, giving 1.
	 */
	private static int getEditDistance(
			final String a,
			final String b
	) {
		String str1 = a.toLowerCase();
		String str2 = b.toLowerCase();
		int[] costs = new int[str2.length() + 1];

		// Levenshtein distance algorithm
		int lastValue;
		// costs holds the previous row, the distances from the first i-1 characters of str1; row 0
		// is filled with j, the cost of inserting j characters.
		for (int i = 0; i <= str1.length(); i++) {
			// lastValue carries the current row's value at column j-1, starting with i deletions
			// at column 0.
			lastValue = i;
			for (int j = 0; j <= str2.length(); j++) {
				if (i == 0) {
					costs[j] = j;
				} else {
					if (j > 0) {
						// Diagonal value: matching characters cost nothing extra, otherwise the
						// cheapest of substitute (diagonal), insert (left, lastValue) or delete
						// (up, costs[j]) plus one.
						int newValue = costs[j - 1];
						if (str1.charAt(i - 1) != str2.charAt(j - 1)) {
							newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
						}
						// The previous-row value at j-1 has just been read for the last time, so
						// it is overwritten with the current row's value.
						costs[j-1] = lastValue;
						lastValue = newValue;
					}
				}
			}
			if (i > 0) {
				// The last column is never written inside the inner loop, so the row's final value
				// is stored here; for i == 0 the loop already filled it.
				costs[str2.length()] = lastValue;
			}
		}
		return costs[str2.length()];
	}

	/**
	 * Fraction of the longer string that survives the edit distance; "ABCDEFGHIJ" against
	 * "ABCDEFGHIX" gives (10 - 1) / 10 = 0.9, exactly the threshold.
	 */
	private static float getSimilarity(
			final String a,
			final String b
	) {
		String str1 = a;
		String str2 = b;

		// Swapping makes str1 the longer string so its length is the divisor; the distance never
		// exceeds it, which keeps the result between 0 and 1.
		if (str1.length() < str2.length()) {
			String tempStr = str1;
			str1 = str2;
			str2 = tempStr;
		}

		// Two empty strings count as identical, which also avoids dividing by zero.
		if (str1.length() == 0) {
			return 1f;
		}

		int maxLength = str1.length();
		int levenshteinDistance = getEditDistance(str1, str2);
		int correctCount = maxLength - levenshteinDistance;

		return (float) correctCount / maxLength;
	}

	/**
	 * Returns the best found VIZ-image.
	 *
	 * @return the best found VIZ-image or null
	 */
	@Deprecated
	public Bitmap getBestVIZImage() {
		// Comes from the merged best data, so it is null before the first readable frame and after
		// any reset.
		if (bestMRZData != null) {
			return bestMRZData.getVIZImage();
		}
		return null;
	}

	@Override
	public boolean isCorrect(
			final OCRResult ocrResult
	) {
		// Tracks changes for this call only; reset below sets it back to true, so discarding a
		// result also triggers a notification.
		correctnessStateChanged = false;
		// Frames the factory cannot turn into MRZ data leave all state untouched, and the call
		// only reports readiness.
		if (allDataFactory.canCreate(ocrResult)) {
			MRZData currentMrzData = allDataFactory.create(ocrResult);

			// A different MRZData class means a different document type, so the merged data and
			// reached states are discarded rather than merged across types.
			if (bestMRZData != null &&
					bestMRZData.getClass() != currentMrzData.getClass()) {
				reset();
			} else if (bestMRZData != null) {
				// For the same type the texts are compared through toString, and a frame that
				// differs too much is treated as a new document.
				float similarity = getSimilarity(bestMRZData.toString(),
						currentMrzData.toString());
				if (similarity < MIN_SIMILARITY) {
					reset();
				}
			}
			// On the first frame or after a reset the new data becomes the best; otherwise it is
			// folded into the existing best via merge, and the rules below judge that merged data
			// rather than this single frame.
			if (bestMRZData == null) {
				bestMRZData = currentMrzData;
			} else {
				bestMRZData.merge(currentMrzData);
			}

			if (bestMRZData != null) {
				// bestMRZData is non-null at this point, so every readable frame records
				// SOMETHING; add returns true only the first time after a reset.
				correctnessStateChanged |= correctnessStates.add(CorrectnessState.SOMETHING);
			}

			// CNIS data can reach PASSENGER_NAME_RECORD and FULL but never ACCESS_CONTROL itself;
			// isReady still counts an ACCESS_CONTROL minimum as met through the higher ordinals.
			if (bestMRZData instanceof CNISData) {
				CNISData cnisData = (CNISData) bestMRZData;

				// Passenger name record
				if ((!checkAssumptions || cnisData.assumptionsCorrect()) &&
						(!checkCheckDigits ||
								(cnisData.isDocumentNumberCheckDigitCorrect() &&
								cnisData.isDateOfBirthCheckDigitCorrect() &&
								cnisData.isCompositeCheckDigitCorrect())) &&
						(!checkScores ||
								(cnisData.isDocumentCodeScoreHigh() &&
										cnisData.isIssuingCountryScoreHigh() &&
										cnisData.isLastNameScoreHigh() &&
										cnisData.isDocumentNumberScoreHigh() &&
										cnisData.isDocumentNumberCheckDigitScoreHigh() &&
										cnisData.isFirstNameScoreHigh() &&
										cnisData.isDateOfBirthScoreHigh() &&
										cnisData.isDateOfBirthCheckDigitScoreHigh() &&
										cnisData.isGenderScoreHigh() &&
										cnisData.isCompositeCheckDigitScoreHigh()))) {
					correctnessStateChanged |= correctnessStates.add(
							CorrectnessState.PASSENGER_NAME_RECORD);
				}

				// Full: also requires the issuing fields
				if ((!checkAssumptions || cnisData.assumptionsCorrect()) &&
						(!checkCheckDigits ||
								(cnisData.isDocumentNumberCheckDigitCorrect() &&
								cnisData.isDateOfBirthCheckDigitCorrect() &&
								cnisData.isCompositeCheckDigitCorrect())) &&
						(!checkScores || (cnisData.isDocumentCodeScoreHigh() &&
								cnisData.isIssuingCountryScoreHigh() &&
								cnisData.isLastNameScoreHigh() &&
								cnisData.isIssuingDepartmentScoreHigh() &&
								cnisData.isIssuingOfficeScoreHigh() &&
								cnisData.isDateOfIssueScoreHigh() &&
								cnisData.isIssuingDepartment2ScoreHigh() &&
								cnisData.isDocumentNumberScoreHigh() &&
								cnisData.isDocumentNumberCheckDigitScoreHigh() &&
								cnisData.isFirstNameScoreHigh() &&
								cnisData.isDateOfBirthScoreHigh() &&
								cnisData.isDateOfBirthCheckDigitScoreHigh() &&
								cnisData.isGenderScoreHigh() &&
								cnisData.isCompositeCheckDigitScoreHigh()))) {
					// FULL adds the issuing department, office, date of issue and second
					// department scores to the passenger name record conditions; assumptions and
					// check digits are the same.
					correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
				}
			} else if (bestMRZData instanceof EDLData) {
				EDLData edlData = (EDLData) bestMRZData;

				// The French driving licence variant can only reach FULL, using two composite
				// check digits and more field scores than plain EDL data.
				if (bestMRZData instanceof EDLFraData) {
					EDLFraData edlFraData = (EDLFraData) bestMRZData;

					// Full
					if ((!checkAssumptions || edlData.assumptionsCorrect()) &&
							(!checkCheckDigits ||
									(edlFraData.isCompositeCheckDigit1Correct() &&
											edlFraData.isCompositeCheckDigitCorrect())) &&
							(!checkScores ||
									(edlFraData.isDocumentCodeScoreHigh() &&
											edlFraData.isIssuingCountryScoreHigh() &&
											edlFraData.isDocumentNumberScoreHigh() &&
											edlFraData.isCompositeCheckDigit1ScoreHigh() &&
											edlFraData.isDateOfExpiryScoreHigh() &&
											edlFraData.isLastNameScoreHigh() &&
											edlFraData.isCompositeCheckDigitScoreHigh()))) {
						correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
					}
				} else {
					// Access control and full
					if ((!checkAssumptions || edlData.assumptionsCorrect()) &&
							(!checkCheckDigits || edlData.isCompositeCheckDigitCorrect()) &&
							(!checkScores || (edlData.isDocumentCodeScoreHigh() &&
									edlData.isConfigurationScoreHigh() &&
									edlData.isDiscretionaryDataScoreHigh() &&
									edlData.isCompositeCheckDigitScoreHigh()))) {
						// Plain EDL data reaches access control and full together from one set of
						// conditions.
						correctnessStateChanged |= correctnessStates.add(
								CorrectnessState.ACCESS_CONTROL);
						correctnessStateChanged |= correctnessStates.add(
								CorrectnessState.FULL);
					}
				}
			} else if (bestMRZData instanceof TDData) {
				// Every TD level requires the same check digits, including the composite digit of
				// the TD1, TD2 or TD3 subtype picked by the instanceof guards; the levels differ
				// only in which field scores must be high.
				TDData tdData = (TDData) bestMRZData;

				// Access control
				if ((!checkAssumptions || tdData.assumptionsCorrect()) &&
						(!checkCheckDigits ||
								(tdData.isDocumentNumberCheckDigitCorrect() &&
										tdData.isDateOfBirthCheckDigitCorrect() &&
										tdData.isDateOfExpiryCheckDigitCorrect() &&
										(!(tdData instanceof TD1Data) ||
												((TD1Data) tdData).isCompositeCheckDigitCorrect()) &&
										(!(tdData instanceof TD2Data) ||
												((TD2Data) tdData).isCompositeCheckDigitCorrect()) &&
										(!(tdData instanceof TD3Data) ||
												((TD3Data) tdData).isCompositeCheckDigitCorrect()))) &&
						(!checkScores ||
								(tdData.isDocumentNumberScoreHigh() &&
										tdData.isDocumentNumberCheckDigitScoreHigh() &&
										tdData.isDateOfBirthScoreHigh() &&
										tdData.isDateOfBirthCheckDigitScoreHigh() &&
										tdData.isDateOfExpiryScoreHigh() &&
										tdData.isDateOfExpiryCheckDigitScoreHigh() &&
										(!(tdData instanceof TD1Data) ||
												((TD1Data) tdData).isCompositeCheckDigitScoreHigh()) &&
										(!(tdData instanceof TD2Data) ||
												((TD2Data) tdData).isCompositeCheckDigitScoreHigh()) &&
										(!(tdData instanceof TD3Data) ||
												((TD3Data) tdData).isCompositeCheckDigitScoreHigh())))) {
					correctnessStateChanged |= correctnessStates.add(CorrectnessState.ACCESS_CONTROL);
				}

				// Passenger name record
				if ((!checkAssumptions || tdData.assumptionsCorrect()) &&
						(!checkCheckDigits ||
								(tdData.isDocumentNumberCheckDigitCorrect() &&
										tdData.isDateOfBirthCheckDigitCorrect() &&
										tdData.isDateOfExpiryCheckDigitCorrect() &&
										(!(tdData instanceof TD1Data) ||
												((TD1Data) tdData).isCompositeCheckDigitCorrect()) &&
										(!(tdData instanceof TD2Data) ||
												((TD2Data) tdData).isCompositeCheckDigitCorrect()) &&
										(!(tdData instanceof TD3Data) ||
												((TD3Data) tdData).isCompositeCheckDigitCorrect()))) &&
						(!checkScores || (tdData.isDocumentCodeScoreHigh() &&
								tdData.isIssuingCountryScoreHigh() &&
								tdData.isDocumentNumberScoreHigh() &&
								tdData.isDocumentNumberCheckDigitScoreHigh() &&
								tdData.isDateOfBirthScoreHigh() &&
								tdData.isDateOfBirthCheckDigitScoreHigh() &&
								tdData.isDateOfExpiryScoreHigh() &&
								tdData.isDateOfExpiryCheckDigitScoreHigh() &&
								tdData.isNationalityScoreHigh() &&
								tdData.isGenderScoreHigh() &&
								tdData.isNameScoreHigh() &&
								(!(tdData instanceof TD1Data) ||
										((TD1Data) tdData).isCompositeCheckDigitScoreHigh()) &&
								(!(tdData instanceof TD2Data) ||
										((TD2Data) tdData).isCompositeCheckDigitScoreHigh()) &&
								(!(tdData instanceof TD3Data) ||
										((TD3Data) tdData).isCompositeCheckDigitScoreHigh())))) {
					// Beyond the access control scores this level also needs document code,
					// issuing country, nationality, gender and name scores.
					correctnessStateChanged |= correctnessStates.add(
							CorrectnessState.PASSENGER_NAME_RECORD);
				}

				// Full
				if ((!checkAssumptions || tdData.assumptionsCorrect()) &&
						(!checkCheckDigits ||
								(tdData.isDocumentNumberCheckDigitCorrect() &&
										tdData.isDateOfBirthCheckDigitCorrect() &&
										tdData.isDateOfExpiryCheckDigitCorrect() &&
										(!(tdData instanceof TD1Data) ||
												((TD1Data) tdData).isCompositeCheckDigitCorrect()) &&
										(!(tdData instanceof TD2Data) ||
												((TD2Data) tdData).isCompositeCheckDigitCorrect()) &&
										(!(tdData instanceof TD3Data) ||
												((TD3Data) tdData).isCompositeCheckDigitCorrect()))) &&
						(!checkScores || (tdData.isDocumentCodeScoreHigh() &&
								tdData.isIssuingCountryScoreHigh() &&
								tdData.isDocumentNumberScoreHigh() &&
								tdData.isDocumentNumberCheckDigitScoreHigh() &&
								tdData.isOptionalDataScoreHigh() &&
								tdData.isDateOfBirthScoreHigh() &&
								tdData.isDateOfBirthCheckDigitScoreHigh() &&
								tdData.isDateOfExpiryScoreHigh() &&
								tdData.isDateOfExpiryCheckDigitScoreHigh() &&
								tdData.isNationalityScoreHigh() &&
								(!(tdData instanceof TD1Data) ||
										((TD1Data) tdData).isOptionalData2ScoreHigh()) &&
								tdData.isGenderScoreHigh() &&
								tdData.isNameScoreHigh() &&
								(!(tdData instanceof TD1Data) ||
										((TD1Data) tdData).isCompositeCheckDigitScoreHigh()) &&
								(!(tdData instanceof TD2Data) ||
										((TD2Data) tdData).isCompositeCheckDigitScoreHigh()) &&
								(!(tdData instanceof TD3Data) ||
										((TD3Data) tdData).isCompositeCheckDigitScoreHigh())))) {
					// FULL further needs the optional data scores, including the second optional
					// data field that only TD1 data has.
					correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
				}
			} else if (bestMRZData instanceof VehicleData) {
				// Only the French vehicle variant has rules; other VehicleData, like MRZData types
				// not handled above, stays at SOMETHING.
				if (bestMRZData instanceof VehicleFraData) {
					VehicleFraData vehicleFraData = (VehicleFraData) bestMRZData;

					// Full
					if ((!checkAssumptions || vehicleFraData.assumptionsCorrect()) &&
							(!checkCheckDigits ||
									(vehicleFraData.isRegistrationNumberCheckDigitCorrect() &&
											vehicleFraData.isIdentificationNumberCheckDigitCorrect() &&
											vehicleFraData.isDateOfFirstRegistrationCheckDigitCorrect() &&
											vehicleFraData.isDocumentNumberCheckDigitCorrect() &&
											vehicleFraData.isCompositeCheckDigitCorrect())) &&
							(!checkScores ||
									(vehicleFraData.isDocumentCodeScoreHigh() &&
											vehicleFraData.isIssuingCountryScoreHigh() &&
											vehicleFraData.isRegistrationNumberScoreHigh() &&
											vehicleFraData.isRegistrationNumberCheckDigitScoreHigh() &&
											vehicleFraData.isIdentificationNumberScoreHigh() &&
											vehicleFraData.isIdentificationNumberCheckDigitScoreHigh() &&
											vehicleFraData.isDateOfFirstRegistrationScoreHigh() &&
											vehicleFraData.isDateOfFirstRegistrationCheckDigitScoreHigh() &&
											vehicleFraData.isCategoryScoreHigh() &&
											vehicleFraData.isClassificationScoreHigh() &&
											vehicleFraData.isBrandScoreHigh() &&
											vehicleFraData.isModelScoreHigh() &&
											vehicleFraData.isDocumentNumberScoreHigh() &&
											vehicleFraData.isDocumentNumberCheckDigitScoreHigh() &&
											vehicleFraData.isCompositeCheckDigitScoreHigh()))) {
						correctnessStateChanged |= correctnessStates.add(CorrectnessState.FULL);
					}
				}
			}

			// On any change every reached state at or above the minimum is reported again, not
			// only the new one, and in HashSet order; with a null minimum all states are reported.
			if (correctnessStateChanged && this.correctnessListener != null &&
					bestMRZData != null) {
				for (CorrectnessState state : correctnessStates) {
					if (this.minCorrectnessState == null ||
							state.ordinal() >= this.minCorrectnessState.ordinal()) {
						this.correctnessListener.onStateChanged(state, bestMRZData);
					}
				}
			}
		}
		// Readiness comes from the accumulated states, so it can be true even when this frame was
		// unreadable.
		return isReady(this.minCorrectnessState);
	}

	/**
	 * Drops the merged data and all reached states and marks a change, so when isCorrect calls
	 * this on a type switch or low similarity the listener is notified about the fresh result.
	 */
	public void reset() {
		correctnessStates.clear();
		correctnessStateChanged = true;
		bestMRZData = null;
	}

	/**
	 * Levels in increasing order; isReady and the listener filter compare ordinal(), so reordering
	 * the constants changes which levels satisfy a minimum.
	 */
	@Keep
	public enum CorrectnessState {
		SOMETHING,
		ACCESS_CONTROL,
		PASSENGER_NAME_RECORD,
		FULL,
	}

	@Keep
	public interface CorrectnessListener {
		/**
		 * Correctness state changed listener.
		 *
		 * Can be used to know what states are now achieved, or changed.
		 *
		 * @param correctnessState the correctness state
		 * @param mrzData the {@link MRZData} object. This can be used to for example get the
		 *                VIZ-image with {@link MRZData#getVIZImage()}.
		 */
		void onStateChanged(
				final CorrectnessState correctnessState,
				final MRZData mrzData
		);
	}

	/**
	 * Only this constructor defaults the minimum to ACCESS_CONTROL; the listener-only and
	 * four-argument constructors leave it null, which makes any readable frame ready.
	 */
	public DefaultCorrectnessCriterion() {
		this.minCorrectnessState = DefaultCorrectnessCriterion.CorrectnessState.ACCESS_CONTROL;
	}

	public DefaultCorrectnessCriterion(
			final CorrectnessListener correctnessListener
	) {
		this.correctnessListener = correctnessListener;
	}

	/**
	 * Create default correctness criterion with minimum {@link CorrectnessState}.
	 *
	 * @param minCorrectnessState minimum correctness criteria.
	 */
	public DefaultCorrectnessCriterion(
			final CorrectnessState minCorrectnessState
	) {
		// A null argument behaves like the constructors that leave the minimum unset.
		this.minCorrectnessState = minCorrectnessState;
	}

	/**
	 * Create default correctness criterion with minimum {@link CorrectnessState}.
	 *
	 * @param correctnessListener the correctness listener
	 * @param minCorrectnessState minimum correctness criteria.
	 */
	public DefaultCorrectnessCriterion(
			final CorrectnessListener correctnessListener,
			final CorrectnessState minCorrectnessState
	) {
		this.correctnessListener = correctnessListener;
		this.minCorrectnessState = minCorrectnessState;
	}

	/**
	 * Construct a correctness criterion.
	 *
	 * @param checkScores Whether or not to check the scores.
	 * @param checkCheckDigits Whether or not to check the check digit results.
	 * @param checkAssumptions Whether or not to check the assumptions.
	 * @param correctnessListener the correctness listener
	 */
	public DefaultCorrectnessCriterion(
			final boolean checkScores,
			final boolean checkCheckDigits,
			final boolean checkAssumptions,
			final CorrectnessListener correctnessListener
	) {
		this.checkScores = checkScores;
		this.checkCheckDigits = checkCheckDigits;
		this.checkAssumptions = checkAssumptions;
		this.correctnessListener = correctnessListener;
	}

	/**
	 * Construct a correctness criterion.
	 *
	 * @param checkScores Whether or not to check the scores.
	 * @param checkCheckDigits Whether or not to check the check digit results.
	 * @param checkAssumptions Whether or not to check the assumptions.
	 * @param correctnessListener the correctness listener
	 * @param minCorrectnessState minimum correctness criteria.
	 */
	public DefaultCorrectnessCriterion(
			final boolean checkScores,
			final boolean checkCheckDigits,
			final boolean checkAssumptions,
			final CorrectnessListener correctnessListener,
			final CorrectnessState minCorrectnessState
	) {
		this.checkScores = checkScores;
		this.checkCheckDigits = checkCheckDigits;
		this.checkAssumptions = checkAssumptions;
		this.correctnessListener = correctnessListener;
		this.minCorrectnessState = minCorrectnessState;
	}

	/**
	 * The same merged object the listener receives; null before the first readable frame and after
	 * reset.
	 */
	public MRZData getBestMRZData() {
		return bestMRZData;
	}

	/**
	 * Returns whether the given correctness state, or a higher one, has been reached and not been
	 * reset since.
	 * A null state only requires that some MRZ data has been found.
	 *
	 * @param correctnessState the correctness state to check
	 * @return whether correctness has been reached
	 */
	public boolean isReady(
			final CorrectnessState correctnessState
			) {
		// Without data the answer is false even for a null state.
		if (bestMRZData == null) {
			return false;
		}
		if (correctnessState == null) {
			return true;
		}
		// Any reached state at or above the requested one is enough: with {SOMETHING, FULL},
		// asking for ACCESS_CONTROL returns true because FULL's ordinal 3 is at least 1.
		for (CorrectnessState state : correctnessStates) {
			if (state.ordinal() >= correctnessState.ordinal()) {
				return true;
			}
		}
		return false;
	}
}
