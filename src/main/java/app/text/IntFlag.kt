/*
 * Exposes two fixed integer values, 0 and 1, through the companion, plus an Int extension that
 * compares values; the private constructor prevents instances.
 */
package app.text

internal abstract class IntFlag private constructor() {
    companion object Constants {
        private val firstValue = 0.makeValue()
        private val secondValue = 1.makeValue()

        fun getFirstValue(): Int {
            return firstValue
        }

        fun getSecondValue(): Int {
            return secondValue
        }

        private fun Int.makeValue(): Int {
            return this
        }

        fun Int.valuesEqual(other: Int): Boolean {
            return this == other
        }
    }

}
