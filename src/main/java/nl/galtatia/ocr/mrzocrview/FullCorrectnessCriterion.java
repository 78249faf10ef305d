/*
 * Judges each OCR frame on its own, with no memory between calls: it builds MRZData from the
 * result and returns true only when that single reading passes the assumption, score and
 * check-digit rules for its document type. Unlike the accumulating criterion, check-digit checking
 * here also requires each check digit's score to be high, so turning off score checks alone still
 * leaves those digit scores in force. Frames the factory cannot read and MRZ types without a
 * branch, such as vehicle data other than the French variant, give false.
 */
package nl.galtatia.ocr.mrzocrview;

import androidx.annotation.Keep;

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
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData;

@Deprecated
@Keep
public class FullCorrectnessCriterion implements CorrectnessCriterion {
	/**
	 * Rule switches; all true by default and changed only by the three-argument constructor.
	 */
	private final AllDataFactory allDataFactory = new AllDataFactory();
	private boolean checkScores = true;
	private boolean checkCheckDigits = true;
	private boolean checkAssumptions = true;

	public FullCorrectnessCriterion() {
	}

	@Override
	public boolean isCorrect(
			final OCRResult ocrResult
	) {
		if (allDataFactory.canCreate(ocrResult)) {
			MRZData data = allDataFactory.create(ocrResult);
			// Assumptions are checked for every type before any type-specific rule, so a failed
			// assumption rejects the frame at once.
			if (checkAssumptions && !data.assumptionsCorrect()) {
				return false;
			}
			if (data instanceof TDData) {
				TDData tdData = (TDData) data;
				// Score checks and check-digit checks for the shared fields are applied
				// independently of each other.
				if ((!checkScores || (tdData.isDocumentCodeScoreHigh() &&
						tdData.isIssuingCountryScoreHigh() &&
						tdData.isLastNameScoreHigh() &&
						tdData.isFirstNameScoreHigh() &&
						tdData.isNationalityScoreHigh() &&
						tdData.isGenderScoreHigh() &&
						tdData.isOptionalDataScoreHigh())) &&
						(!checkCheckDigits ||
								(tdData.isDocumentNumberCheckDigitScoreHigh() &&
										tdData.isDocumentNumberCheckDigitCorrect() &&
										tdData.isDateOfBirthCheckDigitScoreHigh() &&
										tdData.isDateOfBirthCheckDigitCorrect() &&
										tdData.isDateOfExpiryCheckDigitScoreHigh() &&
										tdData.isDateOfExpiryCheckDigitCorrect()))) {
					// After the shared conditions pass, TD1 adds its second optional data score
					// and composite digit, TD2 only the composite digit, and TD3 also the optional
					// data check digit.
					if (data instanceof TD1Data) {
						TD1Data td1Data = (TD1Data) data;
						return (!checkScores || td1Data.isOptionalData2ScoreHigh()) &&
								(!checkCheckDigits ||
										(td1Data.isCompositeCheckDigitScoreHigh() &&
												td1Data.isCompositeCheckDigitCorrect()));
					} else if (data instanceof TD2Data) {
						TD2Data td2Data = (TD2Data) data;
						return !checkCheckDigits ||
								(td2Data.isCompositeCheckDigitScoreHigh() &&
										td2Data.isCompositeCheckDigitCorrect());
					} else if (data instanceof TD3Data) {
						TD3Data td3Data = (TD3Data) data;
						return !checkCheckDigits ||
								(td3Data.isOptionalDataCheckDigitScoreHigh() &&
										td3Data.isOptionalDataCheckDigitCorrect() &&
										td3Data.isCompositeCheckDigitScoreHigh() &&
										td3Data.isCompositeCheckDigitCorrect());
					}

					// TDData that is none of the three subtypes passes on the shared conditions
					// alone; if those fail, control falls through to the final false.
					return true;
				}
			} else if (data instanceof CNISData) {
				CNISData cnisData = (CNISData) data;
				// CNIS has no separate shared gate; its score and check-digit conditions form one
				// expression that is returned directly.
				return (!checkScores || (cnisData.isDocumentCodeScoreHigh() &&
						cnisData.isIssuingCountryScoreHigh() &&
						cnisData.isLastNameScoreHigh() &&
						cnisData.isIssuingDepartmentScoreHigh() &&
						cnisData.isIssuingOfficeScoreHigh() &&
						cnisData.isDateOfIssueScoreHigh() &&
						cnisData.isIssuingDepartment2ScoreHigh() &&
						cnisData.isFirstNameScoreHigh() &&
						cnisData.isGenderScoreHigh())) &&
						(!checkCheckDigits ||
								(cnisData.isDocumentNumberCheckDigitScoreHigh() &&
										cnisData.isDocumentNumberCheckDigitCorrect() &&
										cnisData.isDateOfBirthCheckDigitScoreHigh() &&
										cnisData.isDateOfBirthCheckDigitCorrect() &&
										cnisData.isCompositeCheckDigitScoreHigh() &&
										cnisData.isCompositeCheckDigitCorrect()));
			} else if (data instanceof EDLData) {
				EDLData edlData = (EDLData) data;

				// As with TDData, score checks and the composite check-digit check are applied
				// independently here.
				if ((!checkScores || edlData.isDocumentCodeScoreHigh()) &&
						(!checkCheckDigits ||
								(edlData.isCompositeCheckDigitScoreHigh() &&
										edlData.isCompositeCheckDigitCorrect()))) {
					// The French variant adds four field scores and its first composite check
					// digit; other EDL data passes on the document code score and composite digit
					// alone.
					if (data instanceof EDLFraData) {
						EDLFraData edlFraData = (EDLFraData) data;
						return (!checkScores ||
								(edlFraData.isIssuingCountryScoreHigh() &&
										edlFraData.isDocumentNumberScoreHigh() &&
										edlFraData.isDateOfExpiryScoreHigh() &&
										edlFraData.isLastNameScoreHigh())) &&
								(!checkCheckDigits ||
										(edlFraData.isCompositeCheckDigit1ScoreHigh() &&
												edlFraData.isCompositeCheckDigit1Correct()));
					}

					return true;
				}
			} else if (data instanceof VehicleFraData) {
				// Every listed vehicle check digit must be both correct and read with a high score
				// when check digits are checked.
				VehicleFraData vehicleFraData = (VehicleFraData) data;
				return (!checkScores || (vehicleFraData.isDocumentCodeScoreHigh() &&
						vehicleFraData.isIssuingCountryScoreHigh() &&
						vehicleFraData.isCategoryScoreHigh() &&
						vehicleFraData.isClassificationScoreHigh() &&
						vehicleFraData.isBrandScoreHigh() &&
						vehicleFraData.isModelScoreHigh())) &&
						(!checkCheckDigits ||
								(vehicleFraData.isDocumentNumberCheckDigitScoreHigh() &&
										vehicleFraData.isDocumentNumberCheckDigitCorrect() &&
										vehicleFraData.isIdentificationNumberCheckDigitScoreHigh() &&
										vehicleFraData.isIdentificationNumberCheckDigitCorrect() &&
										vehicleFraData.isDateOfFirstRegistrationCheckDigitScoreHigh() &&
										vehicleFraData.isDateOfFirstRegistrationCheckDigitCorrect() &&
										vehicleFraData.isRegistrationNumberCheckDigitScoreHigh() &&
										vehicleFraData.isRegistrationNumberCheckDigitCorrect() &&
										vehicleFraData.isCompositeCheckDigitScoreHigh() &&
										vehicleFraData.isCompositeCheckDigitCorrect()));
			}
		}
		// Reached for unreadable frames, unhandled types, and TD or EDL data that fail their
		// shared conditions.
		return false;
	}

	/**
	 * Construct a full correctness criterion.
	 *
	 * @param checkScores Whether or not to check the scores.
	 * @param checkCheckDigits Whether or not to check the check digit results.
	 * @param checkAssumptions Whether or not to check the assumptions.
	 */
	public FullCorrectnessCriterion(
			final boolean checkScores,
			final boolean checkCheckDigits,
			final boolean checkAssumptions
	) {
		this.checkScores = checkScores;
		this.checkCheckDigits = checkCheckDigits;
		this.checkAssumptions = checkAssumptions;
	}
}
