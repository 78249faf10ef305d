package app.capture

/**
 * The quality checks of one preview frame: sharpness (with the sharp block count of each
 * analysed region and the best block sharpness), glare (with the fraction of the frame it
 * covers) and a finger on the document border.
 */
class QualityResult(
    val sharp: Boolean,
    val glare: Boolean,
    val fingerDetected: Boolean,
    val maxSharpness: Float,
    val sharpRegions: IntArray,
    val glareScore: Float,
) {
    /**
     * A frame passing more of the checks is better; with the same checks passed, the sharper
     * frame is, and with equal sharpness the one with less glare. Any result beats none.
     */
    fun isBetterThan(other: QualityResult?): Boolean {
        if (other == null) return true
        // Example: sharp, no glare, finger seen passes 2 checks and beats blurry, glare, no finger
        // with 1, whatever the sharpness.
        if (passedChecks() != other.passedChecks()) return passedChecks() > other.passedChecks()
        if (maxSharpness != other.maxSharpness) return maxSharpness > other.maxSharpness
        // Equal glare returns false, so of two identical results neither is better than the other.
        return glareScore < other.glareScore
    }

    /**
     * Counts 0 to 3; glare and finger pass when absent, sharpness when present.
     */
    private fun passedChecks() =
        (if (sharp) 1 else 0) + (if (!glare) 1 else 0) + (if (!fingerDetected) 1 else 0)
}
