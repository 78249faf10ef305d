/*
 * Scores camera frames with a TensorFlow Lite quality model that setupQualityDetector loads from
 * assets. checkQualityForFrame resizes and normalizes the frame to the model input, and
 * classifyWithTFLite runs the model on it. A frame passes when the highest output is at least 0.3.
 * If the model is not loaded or gives no output, every frame passes.
 */
package de.valvidex.core.presentation.capture.tensorflow

import android.content.Context
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil
import org.tensorflow.lite.support.common.ops.NormalizeOp
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import app.idnow.support.InsightsTracker

internal object IDnowLiteRTQualityDetector
{
    private var interpreter: Interpreter? = null

    @JvmStatic
    fun setupQualityDetector(context: Context)
    {
        // Repeated calls keep the loaded interpreter. On failure the error is tracked and
        // interpreter stays null, so checkQualityForFrame passes every frame.
        if (interpreter != null) {
            return
        }

        try {
            // Load model from app to memory
            val buffer = FileUtil.loadMappedFile(context, "model_qualitydetection.tflite")

            // Create the interpreter with the given options
            val options = Interpreter.Options()
            options.setNumThreads(5)
            interpreter = Interpreter(buffer, options)
        } catch (e: Exception) {
            InsightsTracker.recordEventWithProperties(
                "TF_Error",
                mapOf(
                    "details" to "failed to initialize the quality detector",
                    "exception" to (e.message ?: e.toString())
                )
            )
        }
    }

    @JvmStatic
    fun checkQualityForFrame(tensorImage: TensorImage): Boolean {
        val loadedInterpreter = interpreter ?: return true

        val outputShape = loadedInterpreter.getInputTensor(0)?.shape() ?: return true
        val height = outputShape[1]
        val width = outputShape[2]

        // NormalizeOp(0.5, 1.0) subtracts 0.5 and divides by 1, so a channel value of 255 becomes
        // 254.5.
        val imageProcessor = ImageProcessor.Builder().add(ResizeOp(
            height, width,
            ResizeOp.ResizeMethod.BILINEAR
        )).add(NormalizeOp(
            0.5f,
            1.0f
        )).build()

        val tensor = imageProcessor.process(tensorImage)

        val classification = classifyWithTFLite(tensor) ?: return true
        // An empty output counts as 0 and fails. Example: outputs [0.1, 0.35] pass, because 0.35
        // is at least 0.3.
        val maxValue = classification.maxOrNull() ?: 0.0f

        return maxValue >= 0.3f
    }

    private fun classifyWithTFLite(tensorImage: TensorImage): FloatArray? {
        val loadedInterpreter = interpreter ?: return null

        val outputShape = loadedInterpreter.getOutputTensor(0).shape()
        // The buffer holds one float per entry of output shape[1]. It is rewound after run so that
        // get copies from the start.
        val probabilityBuffer = FloatBuffer.allocate(outputShape[1])

        probabilityBuffer.rewind()

        loadedInterpreter.run(tensorImage.tensorBuffer.buffer, probabilityBuffer)

        probabilityBuffer.rewind()

        val resultArray = FloatArray(probabilityBuffer.capacity())

        probabilityBuffer.get(resultArray)

        return resultArray
    }

    @JvmStatic
    fun closeDetector()
    {
        // Clearing the reference lets setupQualityDetector load the model again.
        interpreter?.close()
        interpreter = null
    }
}
