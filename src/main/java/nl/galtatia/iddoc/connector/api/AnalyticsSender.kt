package nl.galtatia.iddoc.connector.api

import nl.galtatia.logging.data.LogMessage

/** A session that forwards its log messages to the server's analytics endpoint. */
interface AnalyticsSender {
    /**
     * Called once per message; whether a send is queued or immediate is left to the implementer.
     */
    fun sendAnalytics(logMessage: LogMessage)
}
