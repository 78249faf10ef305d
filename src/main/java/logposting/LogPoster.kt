package logposting

import android.util.Log
import com.google.gson.Gson
import java.net.HttpURLConnection
import nl.galtatia.logging.android.LoggerConfiguration
import nl.galtatia.logging.data.LogMessage

/**
 * Posts a [LogMessage] as JSON to the log collector ([LoggerConfiguration.url]) when remote
 * logging is enabled. Failures are logged and dropped.
 */
class LogPoster(private val gson: Gson = Gson()) {
    /**
     * Runs on the calling thread; on Android's main thread the connection throws
     * NetworkOnMainThreadException, which the catch drops.
     */
    fun post(logMessage: LogMessage) {
        val url = LoggerConfiguration.url
        if (!LoggerConfiguration.isEnabled || url == null) return
        var connection: HttpURLConnection? = null
        try {
            // A non-HTTP URL fails this cast; the catch below drops that too.
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(gson.toJson(logMessage).toByteArray(Charsets.UTF_8)) }
            // Reading responseCode waits for the server's reply before the connection is closed.
            Log.d("LogPoster", "$url: ${connection.responseCode}")
        } catch (e: Exception) {
            Log.w("LogPoster", "Unable to post log: ${e.message}")
        } finally {
            connection?.disconnect()
        }
    }
}
