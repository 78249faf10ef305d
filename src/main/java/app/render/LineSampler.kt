package app.render

/**
 * Samples straight edges of the processed frame: after [computeSamples], each array holds 40
 * angle rows of edge-hit weights, one per distance step, for one side of the document
 * (horizontal hits for the top edge, vertical for the left, diagonal for the right and distances
 * for the bottom).
 */
interface LineSampler {
    /**
     * Fills all four arrays for the current frame; read them after this call.
     */
    fun computeSamples()
    fun getHorizontalHits(): IntArray
    fun getVerticalHits(): IntArray
    fun getDiagonalHits(): IntArray
    fun getDistances(): IntArray
    fun updateSize(width: Int, height: Int)
    fun destroy()
}
