/*
 * Builds the analytics events sent when a flow starts and when it finishes, wrapping the caller's
 * session data around details taken from the flow. Both events carry flow.instanceId, so a started
 * event and a finished event for one flow instance share that id.
 */
package com.pelmelin.core.analytics.factories

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.results.FailureReason
import nl.galtatia.analytics.AnalyticsManager
import nl.galtatia.analytics.models.FlowFinishedData
import nl.galtatia.analytics.models.FlowFinishedDataFlow
import nl.galtatia.analytics.models.FlowFinishedEvent
import nl.galtatia.analytics.models.FlowStartedData
import nl.galtatia.analytics.models.FlowStartedDataFlow
import nl.galtatia.analytics.models.FlowStartedEvent

object FlowAnalyticsEventFactory {
    fun createFlowStartedEvent(
        sessionEventData: AnalyticsManager.SessionEventData,
        flow: Flow
    ): FlowStartedEvent {
        // Beyond the instance id, the started event carries the flow's name and configuration,
        // both converted from the flow itself.
        return FlowStartedEvent(
            sessionEventData,
            FlowStartedData(
                FlowStartedDataFlow(
                    flow.toFlowStartedName(),
                    flow.instanceId,
                    flow.toConfiguration()
                )
            )
        )
    }

    fun createFlowFinishedEvent(
        sessionEventData: AnalyticsManager.SessionEventData,
        flow: Flow,
        reason: FailureReason?
    ): FlowFinishedEvent {
        // The finished event carries only the instance id and a status built from reason, which
        // may be null; toFinishedStatus decides how each reason maps to a status.
        return FlowFinishedEvent(
            sessionEventData,
            FlowFinishedData(
                FlowFinishedDataFlow(flow.instanceId, toFinishedStatus(reason))
            )
        )
    }
}
