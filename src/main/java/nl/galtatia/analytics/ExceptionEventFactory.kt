package nl.galtatia.analytics

import nl.galtatia.analytics.models.Exception
import nl.galtatia.analytics.models.ExceptionOccurredData
import nl.galtatia.analytics.models.ExceptionOccurredEvent
import nl.galtatia.analytics.models.SessionEvent

/**
 * Builds an [ExceptionOccurredEvent] from a throwable: one entry per throwable of its cause chain,
 * the outermost first; [context] prefixes the first message.
 */
internal object ExceptionEventFactory {
    fun create(sessionEventData: SessionEvent, exception: Throwable, context: String? = null): ExceptionOccurredEvent {
        // One timestamp is taken per call, so every entry of the chain carries the same time.
        val timestamp = System.currentTimeMillis()
        // The chain stops at a null cause or at a throwable that is its own cause. take(10) bounds
        // longer chains and cycles through several throwables.
        val exceptions = generateSequence(exception) { t -> t.cause?.takeIf { it !== t } }.take(10).mapIndexed { index, t ->
            val message = t.javaClass.name + (t.message?.let { ": $it" } ?: "")
            Exception(
                level = "ERROR",
                message = if (index == 0 && context != null) "$context: $message" else message,
                stackTrace = t.stackTrace.joinToString("\n") { it.toString() },
                timestamp = timestamp,
            )
        }.toList()
        return ExceptionOccurredEvent(sessionEventData, ExceptionOccurredData(exceptions))
    }
}
