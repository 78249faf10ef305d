/*
 * Sends two session analytics events through AnalyticsManager, each keyed by the session id. For
 * the received event, sendEvent is given a factory that turns the manager's session event data
 * into an event with app, device and library details, and the library details include the client
 * config's feature flags. For the committed event, the event's own constructor is the factory.
 */
package app.analytics

import android.content.Context
import app.nfc.client.ClientConfig
import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.App
import nl.galtatia.analytics.models.Device
import nl.galtatia.analytics.models.LibFeature
import nl.galtatia.analytics.models.SessionCommittedSdkEvent
import nl.galtatia.analytics.models.SessionReceivedData
import nl.galtatia.analytics.models.SessionReceivedEvent
import nl.galtatia.analytics.utils.AnalyticsUtils

object AnalyticsReporter {
  private fun buildLibFeatures(clientConfig: ClientConfig): Map<String, LibFeature>? {
    // A null featureStates gives a null map rather than an empty one. Otherwise each entry is
    // wrapped, so "x" to true becomes "x" to LibFeature(true).
    val features = clientConfig.featureStates ?: return null
    return features.map { (name, enabled) -> name to LibFeature(enabled) }.toMap()
  }

  private fun createSessionEvent(
    libraryName: String?,
    clientConfig: ClientConfig,
    app: App,
    device: Device,
    sessionEventData: AnalyticsManager.SessionEventData,
  ): SessionReceivedEvent {
    val features = buildLibFeatures(clientConfig)
    val lib = AnalyticsUtils.getLib(libraryName, features)
    val data = SessionReceivedData(app, lib, device)
    return SessionReceivedEvent(sessionEventData, data)
  }

  fun sendSessionReceived(
    sessionId: String,
    context: Context,
    clientConfiguration: ClientConfig,
    libraryName: String?,
  ) {
    // The manager gets the context before app and device details are read and before the event is
    // sent.
    AnalyticsManager.configureWithAppContext(context)
    val app = AnalyticsUtils.getApp(context)
    val device = AnalyticsUtils.getDevice(context)
    // App and device are read once here, and the factory reuses them whenever it runs.
    val createEvent: (AnalyticsManager.SessionEventData) -> SessionReceivedEvent =
      { sessionEventData ->
        createSessionEvent(libraryName, clientConfiguration, app, device, sessionEventData)
      }
    AnalyticsManager.sendEvent(SessionReceivedEvent::class, sessionId, createEvent)
  }

  fun sendSessionCommitted(sessionId: String) {
    AnalyticsManager.sendEvent(
      SessionCommittedSdkEvent::class,
      sessionId,
      ::SessionCommittedSdkEvent,
    )
  }
}
