package nl.galtatia.analytics

import androidx.annotation.Keep

import nl.galtatia.analytics.models.ExceptionOccurredEvent

/**
 * Kept under shrinking; a thin wrapper that routes exceptions through the shared analytics
 * pipeline.
 */
@Keep
object ReadIDOperationalAnalyticsManager {
    /**
     * Logs an exception that occurs during a session, capturing details of the Throwable and any additional context provided.
     *
     * @param sessionId Unique identifier for the current session where the exception occurred.
     * @param throwable The exception that was thrown.
     * @param context Additional context about where or why the exception occurred
     */
    fun sendExceptionOccurredEvent(sessionId: String, throwable: Throwable, context: String? = null) {
        // The context string may be null and is passed through unchanged to the factory.
        AnalyticsManager.sendEvent(ExceptionOccurredEvent::class, sessionId) { sessionEventData ->
            ExceptionEventFactory.create(
                sessionEventData,
                throwable,
                context
            )
        }
    }
}
