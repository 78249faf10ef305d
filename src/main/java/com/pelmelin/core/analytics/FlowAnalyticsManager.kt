/*
 * Sends flow start and finish events to the shared analytics manager under a session id; each
 * event is built by the factory from the flow and the value the manager passes into the builder
 * lambda.
 */
package com.pelmelin.core.analytics

import androidx.annotation.Keep
import com.pelmelin.core.analytics.factories.FlowAnalyticsEventFactory
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.results.FailureReason
import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.FlowFinishedEvent
import nl.galtatia.analytics.models.FlowStartedEvent

@Keep
object FlowAnalyticsManager {

    fun sendFlowStartedEvent(sessionId: String, flow: Flow) {
        AnalyticsManager.sendEvent(FlowStartedEvent::class, sessionId) {
            FlowAnalyticsEventFactory.createFlowStartedEvent(it, flow)
        }
    }

    fun sendFlowFinishedEvent(sessionId: String, flow: Flow, reason: FailureReason?) {
        AnalyticsManager.sendEvent(FlowFinishedEvent::class, sessionId) {
            FlowAnalyticsEventFactory.createFlowFinishedEvent(it, flow, reason)
        }
    }
}
