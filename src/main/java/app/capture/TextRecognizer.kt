/*
 * Turns character bounding boxes on a one-byte-per-pixel page image into recognised text. Each box
 * is resampled into a 16x16 grid and handed to a feature model together with its row, column and
 * the page metrics; the model's build then returns the text and per-character scores. fastModel is
 * used when ready, otherwise rtfmModel. An optional listener receives every grid with its flow
 * index and scale.
 */
package app.capture

import android.content.Context
import android.graphics.Rect
import app.document.capture.FeatureModel
import com.pelmelin.mrz.core.R
import nl.galtatia.ocr.vizcapture.api.PageMetrics
import rtfm.model.RtfmModel
import tflite.model.FastModel
import kotlin.math.max
import kotlin.math.min

class TextRecognizer internal constructor(
    private val listener: ((Int, Float, FloatArray) -> Unit)?,
    context: Context
) {
    private val fastModel = FastModel(context, R.raw.readid_tflite_model2_v5)
    private val rtfmModel = RtfmModel(context, R.raw.readid_rtfm_model11_v5)

    class RecognitionResult(val text: String, val scores: Array<FloatArray>, val modelVersion: String)

    fun recognize(
        data: ByteArray,
        pixelStride: Int,
        lines: List<List<Rect>>,
        metrics: PageMetrics
    ): RecognitionResult {
        // Sized from the first line's box count times the line count, so every line is expected to
        // hold as many boxes as the first; an empty lines list throws.
        val scores = Array(lines.size * lines[0].size) { FloatArray(FeatureModel.Companion.features().size) }

        val model: FeatureModel
        if (fastModel.isReady) {
            model = fastModel
        } else {
            model = rtfmModel
        }

        var row = 0
        for (line in lines) {
            var column = 0
            for (boundingBox in line) {
                // Flow index is the position in reading order; row 1, column 3 of 44-box lines
                // gives 47.
                val characterScores = toCharacterScores(line.size * row + column, data, pixelStride, boundingBox)
                model.addFeature(FeatureModel.Feature(characterScores, row, column, metrics))
                column++
            }
            row++
        }

        val result = model.build()

        // Copies from index 0, so the model must return no more score rows than scores holds or
        // copyInto throws.
        result.second.copyInto(scores)

        val lineLength = lines[0].size
        // Chunks the flat result by the first line's length; 88 characters with 44-box lines
        // become two lines joined by the platform separator.
        val text = result.first.chunked(lineLength).joinToString(separator = System.lineSeparator())

        return RecognitionResult(text, scores, model.version)
    }

    // Resamples the character box onto a 16x16 grid, spreading each pixel over the cells it overlaps,
    // then normalises the grid to the range 0..1.
    private fun toCharacterScores(
        flowIndex: Int,
        pixels: ByteArray,
        pixelStride: Int,
        boundingBox: Rect
    ): FloatArray {
        val scores = FloatArray(16 * 16)
        // The longer side maps onto 16 cells and the shorter one is centred; a box 8 wide and 32
        // tall gives scale 0.5, offsetX 6 and offsetY 0.
        val scale = 16.0f / max(boundingBox.width(), boundingBox.height())
        val offsetX = (16.0f - (scale * boundingBox.width().toFloat())) / 2.0f
        val offsetY = (16.0f - (scale * boundingBox.height().toFloat())) / 2.0f

        for (y in 0..<boundingBox.height()) {
            val targetY = (y.toFloat() * scale) + offsetY
            val cellY = targetY.toInt()
            val fractionY = targetY - cellY
            val top = boundingBox.top + y
            for (x in 0..<boundingBox.width()) {
                val left = boundingBox.left + x
                // pixelStride serves as the row stride of a one-byte-per-pixel buffer, so the box
                // must lie inside the image.
                val sample = pixels[top * pixelStride + left]
                // The byte is read as unsigned, so black (0) gives ink 1 and white (255) gives ink
                // 0.
                val ink = 1.0f - (sample.toUByte().toUInt().toInt().toFloat() / 255.0f)
                val targetX = (x.toFloat() * scale) + offsetX
                val cellX = targetX.toInt()
                val fractionX = targetX - cellX

                // A pixel covers scale cells from targetX; it spills when that span crosses the
                // next cell border. With targetX 6.8 and scale 0.5, weightX is 0.2 / 0.5 = 0.4 for
                // cell 6 and 0.6 goes to cell 7.
                val spillsX = fractionX + scale > 1.0f
                val spillsY = fractionY + scale > 1.0f

                if (spillsX || spillsY) {
                    val weightX: Float
                    if (spillsX) {
                        weightX = (1.0f - fractionX) / scale
                    } else {
                        weightX = 1.0f
                    }
                    val remainderX = 1.0f - weightX
                    val weightY: Float
                    if (spillsY) {
                        weightY = (1.0f - fractionY) / scale
                    } else {
                        weightY = 1.0f
                    }
                    val remainderY = 1.0f - weightY
                    scores.set(cellY * 16 + cellX, scores.get(cellY * 16 + cellX) + (weightX * weightY * ink))
                    // Shares that would fall past column or row 15 are dropped.
                    if (cellX < 15 && spillsX) {
                        scores.set((cellY * 16) + cellX + 1, scores.get(cellY * 16 + cellX + 1) + (weightY * remainderX * ink))
                    }
                    if (cellY < 15 && spillsY) {
                        scores.set((cellY + 1) * 16 + cellX, scores.get((cellY + 1) * 16 + cellX) + (weightX * remainderY * ink))
                        if (cellX < 15 && spillsX) {
                            scores.set((cellY + 1) * 16 + cellX + 1, scores.get((cellY + 1) * 16 + cellX + 1) + (remainderX * remainderY * ink))
                        }
                    }
                } else {
                    scores.set(cellY * 16 + cellX, scores.get(cellY * 16 + cellX) + ink)
                }
            }
        }

        // The threshold is the number of pixels per cell, (1 / scale) squared, so a cell fully
        // covered by black pixels reaches 1; at scale 0.5 that is 4.
        val threshold = Math.pow((1.0f / scale).toDouble(), 2.0).toFloat()
        var reduce: Float = 0.0f
        var min_reduce: Float = 1.0f
        for (index in 0..<16 * 16) {
            val `val` = min(1.0f, scores.get(index) / threshold)
            scores.set(index, `val`)
            min_reduce = min(min_reduce, `val`)
            reduce = max(reduce, `val`)
        }

        // Stretches the range so the minimum becomes 0 and the maximum 1; a uniform grid becomes
        // all zeros.
        val normalisation = if (reduce > min_reduce) 1.0f / (reduce - min_reduce) else 1.0f
        for (index in 0..<16 * 16) {
            scores.set(index, (scores.get(index) - min_reduce) * normalisation)
        }

        // The listener sees the grid after normalisation, the same array that is returned.
        if (listener != null) {
            listener.invoke(flowIndex, scale, scores)
        }

        return scores
    }
}
