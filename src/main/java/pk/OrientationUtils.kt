package pk

/**
 * Rotations in degrees, as right angles.
 */
object OrientationUtils {
    /**
     * Wraps any angle into 0..359: -90 gives 270, 450 gives 90.
     */
    fun normalize(degrees: Int): Int = ((degrees % 360) + 360) % 360

    /**
     * True for a quarter turn either way (90 or 270 after normalizing).
     */
    fun isRotated90(degrees: Int): Boolean = normalize(degrees) % 180 == 90
}
