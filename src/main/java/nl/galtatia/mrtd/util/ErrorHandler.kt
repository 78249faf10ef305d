package nl.galtatia.mrtd.util

/**
 * A fun interface, so Kotlin callers can pass a lambda.
 */
fun interface ErrorHandler {
    fun onError(throwable: Throwable)
}
