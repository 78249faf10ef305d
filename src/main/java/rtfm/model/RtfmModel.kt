/*
 * Loads a feed-forward network from a raw resource and uses it to label queued features, one label
 * per feature. The constructor reads a header and then tagged layers; addFeature queues inputs;
 * build runs predict on each in order, joins the labels and clears the queue.
 */
package rtfm.model

import android.content.Context
import android.util.Log
import app.document.capture.FeatureModel
import app.document.capture.FeatureModel.Feature
import app.document.capture.MrzLayouts
import app.image2.readByte
import app.image2.readBytes
import app.image2.readInt
import app.image2.readLong
import nn.layers.DropoutLayer
import nn.layers.FullyConnectedLayer
import nn.layers.InputLayer
import nn.layers.Layer
import java.io.InputStream
import java.util.Date
import java.util.LinkedList

class RtfmModel(private val context: Context, modelId: Int) : FeatureModel {
    override val version = context.resources.getResourceEntryName(modelId) ?: "examplecorp_rtfm_unknown"

    private val layers = LinkedList<Layer>()
    private val features = ArrayList<Feature>()

    init {
        context.resources.openRawResource(modelId).use { stream ->
            readHeader(stream)

            // Each record is a one-byte layer tag, an int length and that many bytes of layer
            // data, read until available() reports zero.
            while (stream.available() > 0) {
                // Tags 0 and 1 are recognised but rejected, as is any other unknown tag, so
                // loading succeeds only with fully connected, input and dropout layers.
                val layer: Layer = when (stream.readByte()) {
                    CONVOLUTION -> throw IllegalStateException("Unsupported layer convolution")
                    MAX_POOLING -> throw IllegalStateException("Unsupported layer max pooling")
                    FULLY_CONNECTED -> FullyConnectedLayer(stream.readBytes(stream.readInt()))
                    INPUT -> InputLayer(stream.readBytes(stream.readInt()))
                    DROPOUT -> DropoutLayer(stream.readBytes(stream.readInt()))
                    else -> throw IllegalStateException("Unsupported layer id")
                }

                layers.add(layer)
            }
        }
    }

    /**
     * Reads a magic int, a version byte, a length-prefixed UTF-8 id and a millisecond timestamp. A
     * wrong magic makes require throw IllegalArgumentException, and the other fields are only
     * logged.
     */
    private fun readHeader(stream: InputStream) {
        // Magic number ("RTFM")
        require(stream.readInt() == 0x5254464D)

        // Version
        val version = stream.readByte()

        // Model id
        val length = stream.readInt()
        val id = String(stream.readBytes(length), Charsets.UTF_8)

        // Create date
        val time = stream.readLong()

        Log.d("RTFM model", "RTFM Version : $version")
        Log.d("RTFM model", "Model Id     : $id")
        Log.d("RTFM model", "Time         : ${Date(time)}")
    }

    override fun addFeature(feature: Feature) {
        features.add(feature)
    }

    fun predict(feature: Feature): Pair<String, FloatArray> {
        var weights = feature.data

        // Layers run in file order, each output becoming the next input.
        for (layer in layers) {
            weights = layer.forward(weights)
        }

        // Replace NaN outputs with zero
        for (i in weights.indices) {
            if (weights[i].isNaN()) {
                weights[i] = 0f;
            }
        }

        // Only the second and third components, with the metrics, choose the candidate labels, and
        // maxBy throws if that candidate list is empty.
        val (x, y, z) = feature

        // Pick the highest scoring label among the candidates for this position
        val labelId = MrzLayouts.getCharacterList(feature.metrics, y, z).flatten().maxBy { weights[it] }

        return FeatureModel.labels[labelId] to weights
    }

    override fun build(): Pair<String, Array<FloatArray>> {
        val (labels, pred) = features
            .map { predict(it) }
            .unzip()
        
        // The queue is cleared after predictions finish, so a later build with no new features
        // returns an empty string and array.
        return labels.joinToString("") to pred.toTypedArray().also {
            features.clear()
        }
    }

    companion object {
        const val CONVOLUTION = 0
        const val MAX_POOLING = 1
        const val FULLY_CONNECTED = 2
        const val INPUT = 3
        const val DROPOUT = 4
    }
}
