package app.document.capture

import nl.galtatia.ocr.vizcapture.api.PageMetrics

/**
 * A character classifier for MRZ cells: features are added one character at a time and [build]
 * reads them all, giving the text and one score row per character.
 */
interface FeatureModel {
    val version: String

    fun addFeature(feature: Feature)

    /**
     * The score columns follow the order of labels.
     */
    fun build(): Pair<String, Array<FloatArray>>

    /**
     * One character cell: its 16x16 ink grid and its place (row, column) in the page's MRZ layout.
     */
    data class Feature(val data: FloatArray, val row: Int, val column: Int, val metrics: PageMetrics)

    /**
     * A label's index is its class id: '<' is 0, 'A' is 1, 'Z' is 26, '0' is 27 and '9' is 36.
     */
    companion object {
        /**
         * The output classes in model order: the filler, the letters, then the digits, as the
         * character ranges of [MrzLayouts] index them (0 is '<', 27..36 are the digits).
         */
        val labels: List<String> = "<ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".map { it.toString() }

        // Returns the same list instance as labels.
        fun features(): List<String> = labels
    }
}
