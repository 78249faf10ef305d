/*
 * Runs a Callable as a FutureTask and, once it finishes, hands the result or the failure's cause
 * to handlers, either posted to the main looper or called on the finishing thread. Handlers may be
 * set before or after completion, because setHandlers calls done itself when the task is already
 * done. done clears the handlers after notifying, and both run under a lock on mainHandler, so
 * each registration is notified at most once. A cancelled task notifies nobody.
 */
package app.io

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import nl.galtatia.mrtd.util.Completable
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

class CallbackFutureTask<T>(callable: Callable<T>) : FutureTask<T>(callable), Completable<T> {
    private var successHandler: SuccessHandler<T>? = null
    private var errorHandler: ErrorHandler? = null
    private var runOnMainThread: Boolean = true
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun andThen(successHandler: SuccessHandler<T>, errorHandler: ErrorHandler) {
        setHandlers(successHandler, errorHandler, true)
    }

    private fun dispatchSuccess(handler: SuccessHandler<T>, result: T) {
        handler.onSuccess(result)
    }

    /**
     * get does not block here because the task is done. It throws ExecutionException when the
     * callable failed, and it runs only when a success handler is set.
     */
    private fun notifySuccess() {
        successHandler?.let { handler ->
            val result = get()
            if (runOnMainThread) {
                mainHandler.post {
                    dispatchSuccess(handler, result)
                }
            } else {
                handler.onSuccess(result)
            }
        }
    }

    private fun dispatchError(handler: ErrorHandler, ex: ExecutionException) {
        handler.onError(ex.cause ?: ex)
    }

    private fun notifyError(ex: ExecutionException) {
        val exception = ex as Throwable

        errorHandler?.let { handler ->
            if (runOnMainThread) {
                mainHandler.post {
                    dispatchError(handler, ex)
                }
            } else {
                // Receives the callable's own exception when there is one, otherwise the
                // ExecutionException, the same as dispatchError.
                handler.onError(exception.cause ?: exception)
            }
        }
    }

    private fun notifyCompletion() {
        try {
            notifySuccess()
        } catch (ex: InterruptedException) {
        } catch (ex: ExecutionException) {
            notifyError(ex)
        }
    }

    override fun cancel() {
        super.cancel(true)
    }

    override fun done() {
        synchronized(mainHandler) {
            if (!isCancelled) {
                notifyCompletion()
            }

            successHandler = null
            errorHandler = null
        }
    }

    fun setHandlers(successHandler: SuccessHandler<T>?, errorHandler: ErrorHandler?, runOnMainThread: Boolean) {
        synchronized (mainHandler) {
            this.successHandler = successHandler
            this.errorHandler = errorHandler
            this.runOnMainThread = runOnMainThread

            if (isDone) {
                done()
            }
        }
    }
}
