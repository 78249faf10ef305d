package nl.galtatia.mrtd.util

/** A running operation that can be stopped. */
interface Cancellable {
    /**
     * After cancel, a Completable calls neither of its handlers.
     */
    fun cancel()
}
