package activation

/**
 * An activation function applied to a layer's whole output vector. The two float arguments are
 * the activation's optional parameters as stored in the model (see [ActivationType.flags]).
 */
interface Activation {
    /**
     * Callers must use the returned array, which the signature allows to be the input itself or a
     * new one.
     */
    fun apply(input: FloatArray, inPlace: Float, bias: Float): FloatArray
}
