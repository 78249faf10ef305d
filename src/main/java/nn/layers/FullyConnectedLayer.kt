/*
 * Decodes a dense layer from a big-endian byte record. The record holds, in order: the input and
 * output sizes, the weight block, the bias block and an activation id with optional bounds. Only
 * FLOAT32_TO_FLOAT32 quantization is accepted. Forward takes a weighted sum per output, adds its
 * bias and applies the activation.
 */
package nn.layers

import java.nio.ByteBuffer

import activation.Activation
import activation.ActivationType
import rtfm.model.Quantization

class FullyConnectedLayer(private val bytes: ByteArray) : Layer {
    private val inputSize: Int
    private val outputSize: Int

    private val weightsQuantizationType: Quantization
    private val wMin: Int // int32_t
    private val wMax: Int // int32_t
    private val weights: FloatArray

    private val biasQuantizationType: Quantization
    private val bMin: Int // int32_t
    private val bMax: Int // int32_t
    private val biases: FloatArray

    private val activationType: ActivationType
    private val activationFunction: Activation
    private val activationMin: Float
    private val activationMax: Float

    init {
        // Every field is read in sequence from the wrapped buffer, so reordering any read shifts
        // all later values.
        val bb = ByteBuffer.wrap(bytes)

        inputSize  = bb.int
        outputSize = bb.int

        // The quantization code is read as a 16-bit value; any other type aborts construction.
        weightsQuantizationType = Quantization.fromCode(bb.short.toInt())
        if (weightsQuantizationType != Quantization.FLOAT32_TO_FLOAT32) {
            throw IllegalArgumentException("Unsupported weight quantization type: ${weightsQuantizationType.name}")
        }

        wMin = bb.int
        wMax = bb.int

        // The float count is scale times the entry count, truncated to Int and then divided by
        // four.
        weights = FloatArray((weightsQuantizationType.scale * inputSize * outputSize).toInt() / 4) {
            bb.float
        }

        biasQuantizationType = Quantization.fromCode(bb.short.toInt())
        if (biasQuantizationType != Quantization.FLOAT32_TO_FLOAT32) {
            throw IllegalArgumentException("Unsupported bias quantization type: ${biasQuantizationType.name}")
        }

        bMin = bb.int
        bMax = bb.int

        biases = FloatArray((biasQuantizationType.scale * outputSize).toInt() / 4) {
            bb.float
        }

        // The activation code is stored as an unsigned byte
        activationType = ActivationType.fromId(bb.get().toUByte().toInt())
        activationFunction = activationType.createFunction()
        // The flags decide which bounds follow: 4 or more reads a minimum, and 8 or more also
        // reads a maximum. A bound that is absent stays 0.
        activationMin = if (activationType.flags >= 4) bb.float else 0f
        activationMax = if (activationType.flags >= 8) bb.float else 0f
    }

    override fun forward(input: FloatArray): FloatArray {
        val out = FloatArray(outputSize)

        for (o in 0 until outputSize) {
            // Weights are stored as one row per output. For example, if scale*inputSize/4 is 3,
            // row 2 starts at index 6.
            val offset = (weightsQuantizationType.scale * inputSize).toInt() / 4 * o
            out[o] = input.mapIndexed { i, `in` ->
                     `in` * weights[i + offset]
            }.sum() + biases[o]
        }

        return activationFunction.apply(out, activationMin, activationMax)
    }

    override fun toString(): String {
        return "Fully connected layer [" +
                "inputSize: $inputSize, outputSize: $outputSize, " +
                "wMin: $wMin, wMax: $wMax, weightsQuantizationType: $weightsQuantizationType, " +
                "bMin: $bMin, bMax: $bMax, biasQuantizationType: $biasQuantizationType, " +
                "activationType: $activationType" +
                " ]"
    }
}
