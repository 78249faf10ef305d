/*
 * Runs a TensorFlow Lite card model on a bitmap and returns at most one detection with a pixel
 * bounding box. setupObjectDetector must run first to load the model from assets; before that, or
 * after closeDetector, detect returns null. detect resizes the bitmap to the model's input size
 * and detectImage runs the interpreter into three output buffers. getBoundingBoxList then turns
 * normalized coordinates into pixels, and getDetections picks the candidate and applies the score
 * threshold. The interpreter and widthCorrection are shared by all calls on this object.
 */
package de.valvidex.core.presentation.capture.tensorflow

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import java.nio.FloatBuffer
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import app.res.DimenIds
import app.idnow.support.InsightsTracker

internal object IDnowLiteRTObjectDetect
{
    private var interpreter: Interpreter? = null

    // Pixel offset read from the widthCorrection dimension and subtracted from each box's left
    // edge. It stays 0 if setup failed.
    private var widthCorrection: Int = 0

    // Pairs a pixel box with its score and the resized image the box was found on.
    class Detection(val boundingBox: RectF, val score: Float, val tensorImage: TensorImage)
    {
        override fun equals(other: Any?): Boolean
        {
            if (this === other)
            {
                return true
            }

            if (other !is Detection)
            {
                return false
            }

            // Scores are compared with Float.compareTo, so two NaN scores count as equal while 0.0
            // and -0.0 do not, which matches the Float.hashCode used below.
            return this.boundingBox == other.boundingBox && this.score.compareTo(other.score) == 0 && this.tensorImage == other.tensorImage
        }

        override fun hashCode(): Int
        {
            var result = boundingBox.hashCode()
            result = result * 31 + score.hashCode()
            result = result * 31 + tensorImage.hashCode()
            return result
        }

        override fun toString(): String
        {
            return "Detection(boundingBox=$boundingBox, score=$score, tensorImage=$tensorImage)"
        }
    }

    @JvmStatic
    fun setupObjectDetector(context: Context)
    {
        // A loaded interpreter is kept, so repeated calls do nothing. On any failure the error is
        // tracked and interpreter stays null.
        val interpreter2 = interpreter
        if (interpreter2 != null) {
            return
        }

        try {
            // Load the model from the app's assets into memory
            val buffer = FileUtil.loadMappedFile(context, "id_card_model_new.tflite")

            // Create the interpreter with the given options
            val options = Interpreter.Options()
            options.setNumThreads(5)
            interpreter = Interpreter(buffer, options)
            widthCorrection = context.resources.getDimensionPixelSize(DimenIds.widthCorrection)
        } catch (e: Exception) {
            InsightsTracker.recordEventWithProperties(
                "TF_Error",
                mapOf(
                    "details" to "failed to initialize the object detector",
                    "exception" to (e.message ?: e.toString())
                )
            )
        }
    }

    private fun getDetections(
        bbArray: FloatArray,
        classArray: FloatArray,
        scoresArray: FloatArray,
        tensorImage: TensorImage
    ): Detection? {
        val detections = ArrayList<Detection>()
        val boundingBoxList = getBoundingBoxList(bbArray, tensorImage)
        // The first classArray value is used as an index into both the boxes and the scores, and
        // an empty classArray gives no candidate. Example: classArray[0] = 2.0 selects
        // boundingBoxList[2] and scoresArray[2].
        val detection = classArray.getOrNull(0)?.let { classIdx ->
            Detection(
                boundingBoxList[classIdx.toInt()],
                scoresArray[classIdx.toInt()],
                tensorImage
            )
        }

        if (detection != null)
            detections.add(detection)

        // keep the valid detection with the highest score
        return detections
            .filter {
                // A candidate is kept only if its box is non-empty and its score is at least 0.8.
                // The fold then returns the highest-scoring kept candidate, or null if none is
                // left.
                !it.boundingBox.isEmpty && it.score >= 0.8f
            }
            .fold(null, { maxDetection: Detection?, detection: Detection ->
                if (maxDetection == null) {
                    return@fold detection
                }
                if (maxDetection.score < detection.score) {
                    detection
                } else maxDetection
            })
    }

    private fun getBoundingBoxList(array: FloatArray, tensorImage: TensorImage): Array<RectF> {
        val boundingBoxList = Array(array.size / 4) {
            RectF()
        }

        val width = tensorImage.width
        val height = tensorImage.height

        for (idx in boundingBoxList.indices) {
            // Each box uses four normalized values in the order top, left, bottom, right.
            var left = array[4 * idx + 1]
            var top = array[4 * idx]
            var right = array[4 * idx + 3]
            var bottom = array[4 * idx + 2]

            // All values are clamped to 0..1 and bottom is raised to at least top. Right is not
            // raised to left, so such a box stays empty and getDetections drops it.
            top = top.coerceAtLeast(0f).coerceAtMost(1f)
            left = left.coerceAtLeast(0f).coerceAtMost(1f)
            bottom = bottom.coerceAtLeast(top).coerceAtMost(1f)
            right = right.coerceAtLeast(0f).coerceAtMost(1f)

            // Example with a 320×320 image, widthCorrection 10 and values top 0.1, left 0.2,
            // bottom 0.6, right 0.9: the box is (54, 32, 288, 192). The subtraction can push left
            // below zero.
            val startPoint = Pair(left * width - widthCorrection, top * height)
            val endPoint = Pair(right * width, bottom * height)

            boundingBoxList[idx] = RectF(startPoint.first, startPoint.second, endPoint.first, endPoint.second)
        }

        return boundingBoxList
    }

    private fun createTensorImage(bitmap: Bitmap, width: Int, height: Int): TensorImage {
        // ResizeOp takes the height first and resizes with nearest-neighbor sampling to the
        // model's input size.
        val imageProcessor = ImageProcessor.Builder().add(
            ResizeOp(
                height, width, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR
            )
        ).build()

        return imageProcessor.process(
            TensorImage.fromBitmap(bitmap)
        )
    }

    @JvmStatic
    fun detect(bitmap: Bitmap): Detection? {
        val interpreter2 = interpreter ?: return null

        // The input tensor shape is read as [batch, height, width, ...].
        val outputShape = interpreter2.getInputTensor(0).shape()
        val height = outputShape[1]
        val width = outputShape[2]

        val tensorImage = createTensorImage(bitmap, width, height)

        val imageArray = detectImage(tensorImage)

        // detectImage returns boxes, classes and scores in that order.
        return getDetections(imageArray[0], imageArray[1], imageArray[2], tensorImage)
    }

    private fun detectImage(tensorImage: TensorImage): List<FloatArray> {
        val outputMap: Map<Int, Any>
        val interpreter2 = interpreter ?: return emptyList()

        val outputBShape = interpreter2.getOutputTensor(0).shape()
        val outputSShape = interpreter2.getOutputTensor(1).shape()
        val outputScoreShape = interpreter2.getOutputTensor(2).shape()

        // Buffer sizes follow each output tensor's shape: shape[1]×shape[2] floats for the boxes
        // and shape[1] floats for each of the other two.
        val outputBFB = FloatBuffer.allocate(outputBShape[1] * outputBShape[2])
        val outputSFB = FloatBuffer.allocate(outputScoreShape[1])
        val outputCFB = FloatBuffer.allocate(outputSShape[1])

        outputBFB.rewind()
        outputSFB.rewind()
        outputCFB.rewind()

        val inputArray = arrayOf<Any>(tensorImage.tensorBuffer.buffer)
        // Output tensor 1 is written into outputCFB and tensor 2 into outputSFB. The returned list
        // keeps that order, so detect reads index 1 as classes and index 2 as scores.
        outputMap = mapOf(
            0 to outputBFB,
            1 to outputCFB,
            2 to outputSFB
        )

        interpreter2.runForMultipleInputsOutputs(inputArray, outputMap)

        // The buffers are rewound so that get copies from position 0.
        outputBFB.rewind()
        outputSFB.rewind()
        outputCFB.rewind()

        val outputBA = FloatArray(outputBFB.capacity())
        val outputSA = FloatArray(outputSFB.capacity())
        val outputCA = FloatArray(outputCFB.capacity())

        outputBFB.get(outputBA)
        outputSFB.get(outputSA)
        outputCFB.get(outputCA)

        return listOf(outputBA, outputCA, outputSA)
    }

    @JvmStatic
    fun closeDetector()
    {
        // Clearing the reference lets setupObjectDetector load the model again.
        interpreter?.close()
        interpreter = null
    }
}
