/*
 * Declares a single yes-or-no check applied to an OCRResult.
 */
package nl.galtatia.ocr.mrzocrview;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.OCRResult;

@Deprecated
@Keep
public interface CorrectnessCriterion {
	boolean isCorrect(OCRResult result);
}
