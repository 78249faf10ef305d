package nn.layers

/**
 * One layer of an RTFM network; layers run in file order, each taking the previous output.
 */
interface Layer {
    /**
     * The output feeds the next layer, so its size must fit that layer.
     */
    fun forward(input: FloatArray): FloatArray
}
