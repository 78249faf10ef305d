package executors

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Threads for chip reading. Reads with the same connection timeout share one pool, so a read that
 * hangs until its timeout does not hold up reads configured differently.
 */
class ExecutorPool private constructor(timeout: Int) {
    /**
     * Daemon threads never keep the process alive; idle threads are reused, and a hung read only
     * adds a thread.
     */
    private val service: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "nfc-read-$timeout").apply { isDaemon = true }
    }

    fun executor(): Executor = service

    fun futureExecutor(): ExecutorService = service

    companion object {
        private val pools = ConcurrentHashMap<Int, ExecutorPool>()

        /**
         * One pool per timeout value, kept for the life of the process and never shut down.
         */
        fun forTimeout(timeout: Int): ExecutorPool = pools.getOrPut(timeout) { ExecutorPool(timeout) }
    }
}
