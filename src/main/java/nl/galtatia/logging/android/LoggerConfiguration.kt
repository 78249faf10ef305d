package nl.galtatia.logging.android

import android.util.Log
import androidx.annotation.Keep
import java.net.MalformedURLException
import java.net.URL

@Keep
object LoggerConfiguration {
    var url: URL? = null
        private set

    var isEnabled: Boolean = false

    /**
     * Runs once when the object is first touched, so url is set before any caller can read it.
     */
    init {
        try {
            setUrl("https://logcollector.example")
        } catch (e: MalformedURLException) {
            /*
             * URL is valid so this should not happen. The exception is caught
             * just in case and logged to avoid a crash.
             */
            Log.w("LoggerConfiguration", "LoggerConfiguration: ${e.message}")
        }
    }

    @Throws(MalformedURLException::class)
    fun setUrl(urlString: String?) {
        // Null and empty strings are rejected before parsing, so callers see a
        // MalformedURLException rather than whatever the URL constructor would do.
        if (urlString.isNullOrEmpty()) {
            throw MalformedURLException("url is null or empty")
        }
        val validUrl = URL(urlString)
        // Only https is accepted; an http URL parses fine but is refused here, and the previous
        // url is kept.
        if (validUrl.protocol != "https") {
            throw MalformedURLException("Unsupported protocol: ${validUrl.protocol}")
        }
        // The url is only replaced once every check has passed, so a failed call leaves the old
        // value in place.
        url = validUrl
    }
}
