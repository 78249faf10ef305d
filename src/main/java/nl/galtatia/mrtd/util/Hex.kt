package nl.galtatia.mrtd.util

object Hex {
    /** Upper-case hexadecimal digits of the bytes; "null" for null. */
    @JvmStatic
    fun encode(bytes: ByteArray?): String =
        bytes?.joinToString("") { String.format("%02X", it.toInt() and 0xFF) } ?: "null"
}
