/*
 * Wraps an executor so commands run only while resumed. It starts paused, drops commands submitted
 * while paused, and checks the flag again when the delegate runs them, so work queued before a
 * pause is skipped.
 */
package app.capture

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class GatedExecutor(private val delegate: Executor) : Executor {

    private val paused = AtomicBoolean(true)

    fun pause() = paused.set(true)

    fun resume() = paused.set(false)

    override fun execute(command: Runnable) {
        if (paused.get()) return
        delegate.execute {
            if (!paused.get()) {
                command.run()
            }
        }
    }
}
