/*
 * Holds process-wide analytics settings that the upload loop reads on every cycle: an app-side off
 * switch, the credentials and the endpoint URL. The URL setter filters what gets stored, and a
 * null URL stops uploads without dropping queued events.
 */
package nl.galtatia.analytics

import android.util.Log
import androidx.annotation.Keep
import java.net.MalformedURLException
import java.net.URL

@Keep
object AnalyticsConfiguration {
    var disabledFromApp = false

    var accessCredentials: AccessCredentials? = null

    var postEventsUrl: String? = PRODUCTION_POST_EVENTS_URL
        set(value) {
            @Suppress("KotlinConstantConditions", "SENSELESS_COMPARISON")
            when (value) {
                // Null or empty input clears the endpoint, which pauses sending.
                null, "" -> {
                    field = null
                }

                else -> {
                    try {
                        val protocol = URL(value).protocol
                        if (protocol != "https") {
                            field = null
                            Log.w(
                                AnalyticsConfiguration::class.java.simpleName,
                                "Disabled analytics. HTTP is only allowed in debug " +
                                        "builds.",
                            )
                            return
                        }
                    } catch (e: MalformedURLException) {
                        // A malformed URL throws and leaves the previously stored value unchanged.
                        throw IllegalArgumentException("Invalid URL: " + e.message)
                    }
                    field = value
                }
            }
        }

    private const val PRODUCTION_POST_EVENTS_URL =
        "https://clientonly.analytics.example/api/v1/analytics/events"
}
