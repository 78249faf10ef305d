package nl.galtatia.mrtd.util

fun interface SuccessHandler<T> {
    /**
     * Receives the value of a Completable that completed without error.
     */
    fun onSuccess(result: T)
}
