package nl.galtatia.mrtd.util

/** An asynchronous result: exactly one of the handlers is called once it is there, unless cancelled. */
interface Completable<T> : Cancellable {
    /**
     * Both handlers are given in one call, so an error is never left without a handler.
     */
    fun andThen(successHandler: SuccessHandler<T>, errorHandler: ErrorHandler)
}
