package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * Pairs the correct text with the text OCR recognized, each with its own score.
 */
@Keep
data class OcrSubstitutions(
    @JsonName("correct") val correct: String,
    @JsonName("correctScore") val correctScore: Float,
    @JsonName("recognized") val recognized: String,
    @JsonName("recognizedScore") val recognizedScore: Float
)
