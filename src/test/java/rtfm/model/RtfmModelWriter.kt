package rtfm.model

import android.graphics.Rect
import org.robolectric.RuntimeEnvironment
import app.capture.TextRecognizer
import app.document.capture.FeatureModel
import camera.standin.TestImages
import nl.galtatia.ocr.vizcapture.api.PageMetrics
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File

/**
 * Writes the project's small MRZ character model, res/raw/readid_rtfm_model11_v5.rtfm: an input
 * layer and one fully connected softmax layer that scores a character grid against the mean grid
 * of each character (printed in the MRZ font at several sizes), 2 t.x - |t|^2 per class.
 *
 * Runs only when asked: mvn test -Dtest=RtfmModelWriter -Drtfm.out=src/main/res/raw/readid_rtfm_model11_v5.rtfm
 */
@RunWith(RobolectricTestRunner::class)
class RtfmModelWriter {
    @Test
    fun write() {
        // Without -Drtfm.out the test returns at once, so an ordinary test run writes nothing.
        val out = System.getProperty("rtfm.out") ?: return
        val labels = FeatureModel.labels
        val sums = Array(labels.size) { FloatArray(GRID) }
        val counts = IntArray(labels.size)
        var grids = ArrayList<FloatArray>()
        val recognizer = TextRecognizer({ _, _, grid -> grids.add(grid.copyOf()) }, RuntimeEnvironment.getApplication())
        for (pitch in listOf(16, 20, 24, 30, 38)) {
            // Every label is printed once, in label order, so the i-th grid the recognizer hands
            // back belongs to labels[i].
            val text = labels.joinToString("")
            val printed = TestImages.printedMrz(listOf(text), pitch)
            // The list is reset for each pitch so that grid indices restart at the first label.
            grids = ArrayList()
            recognizer.recognize(printed.gray, printed.width, printed.boxes.map { line -> line.map { Rect(it[0], it[1], it[2], it[3]) } }, PageMetrics.IDENTITY_CARD)
            grids.forEachIndexed { i, grid ->
                for (k in 0 until GRID) sums[i][k] += grid[k]
                counts[i]++
            }
        }
        // Each template is a mean over pitches: one grid per label at each of 5 pitches gives
        // counts[c] = 5.
        val templates = Array(labels.size) { c -> FloatArray(GRID) { sums[c][it] / counts[c] } }
        DataOutputStream(File(out).outputStream().buffered()).use { s ->
            s.writeInt(0x5254464D)
            s.writeByte(1)
            val id = "readid_rtfm_model11_v5 (project mean-grid classifier)".toByteArray()
            s.writeInt(id.size)
            s.write(id)
            s.writeLong(0L)
            // Input layer: 16 x 16
            s.writeByte(RtfmModel.INPUT.toInt())
            // This is the byte length of the layer body that follows: two ints, 8 bytes.
            s.writeInt(8)
            s.writeInt(16)
            s.writeInt(16)
            // Fully connected 256 -> 37, float32 weights and biases, softmax (activation 10)
            val fcSize = 8 + (2 + 8 + 4 * GRID * labels.size) + (2 + 8 + 4 * labels.size) + 1
            s.writeByte(RtfmModel.FULLY_CONNECTED.toInt())
            s.writeInt(fcSize)
            s.writeInt(GRID)
            s.writeInt(labels.size)
            s.writeShort(0)
            s.writeInt(0)
            s.writeInt(0)
            // Weights of 2t and a bias of -|t|^2 give a score of 2 t.x - |t|^2, which equals |x|^2
            // - |x - t|^2. The highest score therefore belongs to the nearest template.
            templates.forEach { t -> t.forEach { s.writeFloat(2 * it) } }
            s.writeShort(0)
            s.writeInt(0)
            s.writeInt(0)
            templates.forEach { t -> s.writeFloat(-t.sumOf { (it * it).toDouble() }.toFloat()) }
            s.writeByte(10)
        }
    }

    private companion object {
        const val GRID = 256
    }
}
