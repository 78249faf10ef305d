package tflite.model

import android.content.Context
import android.util.Log
import app.document.capture.FeatureModel
import app.document.capture.FeatureModel.Feature
import app.document.capture.MrzLayouts
import org.tensorflow.lite.Interpreter
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The TensorFlow Lite character classifier. It reads the whole batch of 16x16 character grids at
 * once. When the model can't be loaded (no TFLite runtime, or no valid model in the resource)
 * [isReady] is false and the caller uses another model.
 */
class FastModel(context: Context, modelId: Int) : FeatureModel {
    override val version: String = context.resources.getResourceEntryName(modelId)

    private val features = ArrayList<Feature>()

    private val interpreter: Interpreter? = try {
        val bytes = context.resources.openRawResource(modelId).use { it.readBytes() }
        val model = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder()).put(bytes)
        Interpreter(model)
    } catch (e: Throwable) {
        // A missing runtime is a LinkageError and a bad model an IllegalArgumentException; both
        // leave the model unloaded.
        Log.w(TAG, "TFLite model $version could not be loaded", e)
        null
    }

    val isReady: Boolean get() = interpreter != null

    override fun addFeature(feature: Feature) {
        features.add(feature)
    }

    override fun build(): Pair<String, Array<FloatArray>> {
        val interpreter = checkNotNull(interpreter) { "TFLite model $version is not loaded" }
        val batch = features.toList()
        features.clear()
        if (batch.isEmpty()) return "" to emptyArray()

        val inputSize = batch[0].data.size
        interpreter.resizeInput(0, intArrayOf(batch.size, inputSize))
        interpreter.allocateTensors()
        val input = Array(batch.size) { batch[it].data }
        val output = Array(batch.size) { FloatArray(FeatureModel.labels.size) }
        interpreter.run(input, output)

        // As with the RTFM model, only the labels the layout allows at each position compete.
        val text = batch.indices.joinToString("") { i ->
            val f = batch[i]
            val labelId = MrzLayouts.getCharacterList(f.metrics, f.row, f.column).flatten().maxBy { output[i][it] }
            FeatureModel.labels[labelId]
        }
        return text to output
    }

    private companion object {
        const val TAG = "FastModel"
    }
}
