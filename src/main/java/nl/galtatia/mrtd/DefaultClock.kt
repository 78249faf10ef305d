/*
 * Supplies the current wall-clock time in milliseconds as a zero-argument function.
 */
package nl.galtatia.mrtd

internal object DefaultClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
