package nl.galtatia.analytics

import android.content.Context

import androidx.annotation.Keep

import nl.galtatia.analytics.models.App
import nl.galtatia.analytics.models.Device
import nl.galtatia.analytics.models.Lib
import nl.galtatia.analytics.models.LibFeature
import nl.galtatia.analytics.models.SessionCreatedSdkData
import nl.galtatia.analytics.models.SessionCreatedSdkEvent
import nl.galtatia.analytics.utils.AnalyticsUtils

@Keep
object ClientOnlyAnalyticsManager {
    /**
     * Sends a session created event, including details about the application, device, and SDK libraries.
     *
     * @param sessionId The identifier of the client session.
     * @param context The context used to derive information about the app and device.
     * @param libs A map of SDK library features, or null.
     */
    fun sendSessionCreatedSdkEvent(sessionId: String, context: Context, libs: Map<String, LibFeature>?) {
        // Must run before sendEvent so the manager has an application context; skipping it would
        // leave event sending unconfigured.
        AnalyticsManager.configureWithAppContext(context)
        // App, device and lib details are built inside the lambda, so they are only gathered when
        // the manager asks for the event.
        AnalyticsManager.sendEvent(SessionCreatedSdkEvent::class, sessionId) { sessionEventData ->
            SessionCreatedSdkEvent(
                base = sessionEventData,
                data = SessionCreatedSdkData(
                    app = AnalyticsUtils.getApp(context),
                    device = AnalyticsUtils.getDevice(context),
                    lib = AnalyticsUtils.getLib(null, libs)
                )
            )
        }
    }
}
