package app.document.capture

enum class Orientation2 { HORIZONTAL, VERTICAL }

/**
 * One side of the document border. [config] holds the vote threshold a line on this side must
 * exceed to count as a border candidate.
 */
enum class Side(val orientation: Orientation2, private val threshold: Int) {
    /**
     * Horizontal sides need more votes (60) than vertical ones (40).
     */
    TOP(Orientation2.HORIZONTAL, 60),
    LEFT(Orientation2.VERTICAL, 40),
    RIGHT(Orientation2.VERTICAL, 40),
    BOTTOM(Orientation2.HORIZONTAL, 60);

    class Config(val threshold: Int)

    /**
     * Builds a new Config on each call.
     */
    fun config() = Config(threshold)
}
