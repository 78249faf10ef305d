/*
 * Queues analytics events in memory and uploads them in batches as a JSON array from a background
 * loop. Callers go through the companion, which lazily creates one shared manager; creating it
 * starts the loop. Each queued event is stamped with a fresh id, a timestamp and a per-session
 * sequence number. The loop reads the endpoint and credentials from AnalyticsConfiguration on
 * every cycle. It removes events only after the server answers with a status other than 502, 503
 * or 504. It switches between a 1 s and a 5 s interval depending on the outcome.
 */
package nl.galtatia.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.annotation.Keep
import com.google.gson.GsonBuilder
import java.io.BufferedOutputStream
import java.net.HttpURLConnection
import java.net.HttpURLConnection.HTTP_BAD_GATEWAY
import java.net.HttpURLConnection.HTTP_GATEWAY_TIMEOUT
import java.net.HttpURLConnection.HTTP_UNAVAILABLE
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.galtatia.analytics.models.ExceptionOccurredEvent
import nl.galtatia.analytics.models.SessionEvent
import nl.galtatia.analytics.models.SessionEvent.Source

/**
 * The constructor is internal, so outside code reaches the manager only through the companion; the
 * scope and dispatcher parameters let another scope or dispatcher replace GlobalScope and
 * Dispatchers.IO.
 */
@Keep
class AnalyticsManager internal constructor(
    coroutineScope: CoroutineScope = GlobalScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    @Keep
    data class SessionEventData(
        override val id: UUID,
        override val type: String,
        override val version: Int,
        override val sessionId: UUID,
        override val correlationId: String?,
        override val source: Source,
        override val sourceTimestamp: Long,
        override val sourceSequenceNumber: Int
    ) : SessionEvent

    /**
     * Shared between caller threads and the send loop; addEvent and clearEvents both lock on this
     * manager when they change it.
     */
    private val events: ArrayList<SessionEvent> = ArrayList()
    private var sendDelay = SEND_DELAY_DEFAULT

    /**
     * Sequence counters are kept per session id and are never removed.
     */
    private val sequenceNumbers: MutableMap<String, Int> = LinkedHashMap()

    /**
     * Stays null until configureWithAppContext runs; while it is null, isDisconnected reports
     * false.
     */
    private var applicationContext: Context? = null

    /**
     * Sends once immediately, then after every wait; sendDelay is read on each pass, so a change
     * made by a send applies to the next wait.
     */
    init {
        coroutineScope.launch {
            sendEvents()
            while (true) {
                delay(sendDelay)
                sendEvents()
            }
        }
    }

    /**
     * Example: the 100th event fills the queue and triggers one extra exception event (size 101);
     * later events match neither check and are dropped until a send clears the queue.
     */
    private fun addEvent(event: SessionEvent) {
        synchronized(this) {
            // Limit the total amount of events when sending gets stuck (new events are dropped).
            if (events.size < MAX_BATCH_SIZE) {
                events.add(event)
            }
            // Limit the total amount of events when sending gets stuck (with informative event)
            if (events.size == MAX_BATCH_SIZE) {
                createExceptionOccurredEvent(
                    sessionId = event.sessionId.toString(),
                    eventClass = event::class,
                    throwable = IllegalStateException("Maximum analytics events batch size reached (" + MAX_BATCH_SIZE + ")!")
                )?.let(events::add)
            }
        }
    }

    /**
     * Removes by id, so events queued while a request was in flight stay for the next cycle.
     */
    private fun clearEvents(sentEvents: List<SessionEvent>): Boolean {
        synchronized(this) {
            val sentEventIds = sentEvents.map { it.id }
            return events.removeAll { sentEventIds.contains(it.id) }
        }
    }

    /**
     * Returns null and only logs if building the event fails, for example when the session id is
     * not a UUID.
     */
    private fun createExceptionOccurredEvent(
        sessionId: String,
        eventClass: KClass<out SessionEvent>,
        throwable: Throwable
    ): ExceptionOccurredEvent? {
        return kotlin.runCatching {
            ExceptionEventFactory.create(
                sessionEventData = getSessionEventData(
                    eventClass = ExceptionOccurredEvent::class,
                    sessionId = sessionId,
                    source = eventClass.sourceOf()
                ),
                exception = throwable
            )
        }.onFailure {
            Log.w(AnalyticsManager::class.java.simpleName, "Unable to log ExceptionOccurredEvent: " + it.message)
        }.getOrNull()
    }

    @Synchronized
    private fun getSequenceNumber(sessionId: String): Int {
        val sequenceNumber = sequenceNumbers[sessionId]
        val sequenceNumberNew = if (sequenceNumber == null) 0 else sequenceNumber + 1
        sequenceNumbers[sessionId] = sequenceNumberNew
        return sequenceNumberNew
    }

    private fun getSessionEventData(
        eventClass: KClass<out SessionEvent>,
        sessionId: String,
        source: Source = eventClass.sourceOf(),
        version: Int = 1
    ): SessionEventData {
        val uuid = UUID.randomUUID()
        val type = SessionEvent.getTypeFor(eventClass)
        // Throws for a session id that is not a UUID; this happens before getSequenceNumber, so
        // the failed event uses no sequence number.
        val context = UUID.fromString(sessionId)
        val timestamp = System.currentTimeMillis()
        val sequenceNumber = getSequenceNumber(sessionId)

        return SessionEventData(
            id = uuid,
            type = type,
            version = version,
            sessionId = context,
            correlationId = null,
            source = source,
            sourceTimestamp = timestamp,
            sourceSequenceNumber = sequenceNumber
        )
    }

    /**
     * A missing network, or one that lacks either internet capability or validation, counts as
     * disconnected.
     */
    private fun isDisconnected(): Boolean {
        val application = applicationContext ?: return false
        val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
        return networkCapabilities == null || !networkCapabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET
        ) || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Writes the whole batch as the request body and returns before any response is read. The
     * header depends on the credential type.
     */
    private fun openConnectionAndSendEvents(
        postEventsUrl: String,
        accessCredentials: AccessCredentials,
        events: List<SessionEvent>
    ): HttpURLConnection {
        val connection = URL(postEventsUrl).openConnection() as HttpURLConnection
        // The 5 s resend delay also serves as both the connect and the read timeout.
        connection.connectTimeout = SEND_DELAY_FOR_RESENDING.toInt()
        connection.readTimeout = SEND_DELAY_FOR_RESENDING.toInt()
        connection.setRequestMethod("POST")
        when (accessCredentials) {
            is AccessCredentials.AccessKey -> {
                connection.setRequestProperty(
                    "X-Galtatia-Authorization",
                    accessCredentials.accessKey
                )
            }

            is AccessCredentials.OAuthToken -> {
                connection.setRequestProperty(
                    "Authorization",
                    "Bearer " + accessCredentials.oAuthToken
                )
            }
        }
        connection.setRequestProperty("Content-Type", "application/json")

        connection.doOutput = true
        val json = GsonBuilder().create().toJson(events)
        val jsonBytes = json.toByteArray(StandardCharsets.UTF_8)
        // Closing the stream through use ends the request body before the response code is read.
        BufferedOutputStream(connection.outputStream).use { bufferedOutputStream ->
            bufferedOutputStream.write(jsonBytes)
            bufferedOutputStream.flush()
        }
        return connection
    }

    private suspend fun sendEvents() {
        // Sends a copy, so events added during the request are not part of this batch.
        val eventsSnapshot = events.toList()
        if (!AnalyticsConfiguration.disabledFromApp && eventsSnapshot.isNotEmpty()) {
            // A missing URL or missing credentials skips this cycle and keeps the queue intact.
            val postEventsUrl = AnalyticsConfiguration.postEventsUrl ?: return
            val accessCredentials = AnalyticsConfiguration.accessCredentials ?: return
            sendEvents(eventsSnapshot, postEventsUrl, accessCredentials)
        }
    }

    private fun sendExceptionOccurredEvent(
        sessionId: String,
        eventClass: KClass<out SessionEvent>,
        throwable: Throwable
    ) {
        createExceptionOccurredEvent(sessionId, eventClass, throwable)?.let(::addEvent)
    }

    private suspend fun sendEvents(
        events: List<SessionEvent>,
        postEventsUrl: String,
        accessCredentials: AccessCredentials
    ) {
        // All network I/O runs on the I/O dispatcher, off the loop's own context.
        withContext(ioDispatcher) {
            var urlConnection: HttpURLConnection? = null
            try {
                urlConnection = openConnectionAndSendEvents(postEventsUrl, accessCredentials, events)
                // Reading the response code waits for the server's reply; timeouts and I/O errors
                // surface here as exceptions.
                val statusCode = urlConnection.responseCode
                Log.d(AnalyticsManager::class.java.simpleName, "$postEventsUrl: $statusCode")
                when (statusCode) {
                    HTTP_BAD_GATEWAY, HTTP_UNAVAILABLE, HTTP_GATEWAY_TIMEOUT -> {
                        // HTTP server is not available currently. Retry sending later without
                        // discarding events.
                        sendDelay = SEND_DELAY_FOR_RESENDING
                    }

                    else -> {
                        // Example: a 400 removes the batch but leaves sendDelay as it was; only
                        // 2xx resets it to 1 s.
                        if (statusCode in 200..299) {
                            // HTTP response success. Reset send delay.
                            sendDelay = SEND_DELAY_DEFAULT
                        }
                        // HTTP response received, discard events from queue.
                        clearEvents(events)
                    }
                }
            } catch (e: Exception) {
                Log.w(
                    AnalyticsManager::class.java.simpleName,
                    "Unable to send analytics event: " + e.message
                )

                // When still connected, the failed batch stays queued and is retried at the
                // current delay.
                if (isDisconnected()) {
                    // Connectivity is not available. Retry sending later. No need to discard yet.
                    sendDelay = SEND_DELAY_FOR_RESENDING
                }
            } finally {
                // Runs on every path, including after a thrown exception.
                urlConnection?.disconnect()
            }
        }
    }

    @Keep
    companion object {
        private const val MAX_BATCH_SIZE = 100
        private const val SEND_DELAY_DEFAULT = 1000L
        private const val SEND_DELAY_FOR_RESENDING = 5000L
        private const val TAG = "AnalyticsManager"

        /**
         * Volatile, so the unlocked read in the instance getter sees a fully published manager.
         */
        @Volatile
        private var INSTANCE: AnalyticsManager? = null

        /**
         * Double-checked locking: the lock is taken only while no instance exists, and the second
         * check inside it keeps two threads from both creating one.
         */
        private val instance: AnalyticsManager
            get() {
                val localInstance = INSTANCE
                if (localInstance != null) {
                    return localInstance
                }
                return synchronized(this) {
                    INSTANCE ?: AnalyticsManager().also { INSTANCE = it }
                }
            }

        fun configureWithAppContext(context: Context) {
            // The application context is stored instead of the given context, so the manager does
            // not hold on to an activity.
            instance.applicationContext = context.applicationContext
        }

        /**
         * Queues the analytics event created by [sessionEventCreator].
         */
        fun <T : SessionEvent> sendEvent(
            type: KClass<T>,
            sessionId: String,
            sessionEventCreator: (SessionEventData) -> T
        ) {
            instance.sendEvent(type, sessionId, sessionEventCreator)
        }
    }

    /**
     * Queues the analytics event created by [sessionEventCreator].
     */
    internal fun <T : SessionEvent> sendEvent(
        type: KClass<T>,
        sessionId: String,
        sessionEventCreator: (SessionEventData) -> T
    ) {
        // Any exception from building or creating the event is logged and reported as an exception
        // event under the same session, so a bad event does not reach the caller.
        try {
            addEvent(
                sessionEventCreator(
                    getSessionEventData(
                        eventClass = type,
                        sessionId = sessionId
                    )
                )
            )
        } catch (e: Exception) {
            Log.w(
                AnalyticsManager::class.java.simpleName,
                "Unable to log ${type.java.simpleName}: " + e.message
            )
            sendExceptionOccurredEvent(sessionId, type, e)
        }
    }
}
