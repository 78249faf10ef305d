/*
 * Maps each event class to the SessionEvent.Source that is recorded for it, through an extension
 * on KClass that callers invoke on an event's class reference. There is no default source: a class
 * that is not listed fails instead of getting a fallback.
 */
package nl.galtatia.analytics

import kotlin.reflect.KClass

import nl.galtatia.analytics.models.DebugOccurredEvent
import nl.galtatia.analytics.models.ExceptionOccurredEvent
import nl.galtatia.analytics.models.FinishTransitionedEvent
import nl.galtatia.analytics.models.FlowFinishedEvent
import nl.galtatia.analytics.models.FlowStartedEvent
import nl.galtatia.analytics.models.MetadataRetrievedEvent
import nl.galtatia.analytics.models.NfcFinishedEvent
import nl.galtatia.analytics.models.NfcStartedEvent
import nl.galtatia.analytics.models.NfcVerifiedEvent
import nl.galtatia.analytics.models.SessionCommittedSdkEvent
import nl.galtatia.analytics.models.SessionCreatedSdkEvent
import nl.galtatia.analytics.models.SessionEvent
import nl.galtatia.analytics.models.SessionReceivedEvent
import nl.galtatia.analytics.models.VizFinishedEvent
import nl.galtatia.analytics.models.VizStartedEvent

/**
 * Maps an event class to the SDK part that emits it.
 */
fun KClass<*>.sourceOf(): SessionEvent.Source = when (this) {
    // Matching is by KClass equality, so a subclass of a listed event does not match here and
    // falls through to the else branch.
    DebugOccurredEvent::class,
    ExceptionOccurredEvent::class,
    FinishTransitionedEvent::class,
    MetadataRetrievedEvent::class,
    NfcFinishedEvent::class,
    NfcStartedEvent::class,
    NfcVerifiedEvent::class,
    SessionCommittedSdkEvent::class,
    SessionCreatedSdkEvent::class,
    SessionReceivedEvent::class,
    VizFinishedEvent::class,
    VizStartedEvent::class -> SessionEvent.Source.ReadIDPeriodSDKPeriodBase
    // Only the two flow events map to ReadIDPeriodSDKPeriodUI. Any unlisted class makes error
    // throw an IllegalStateException whose message names that class.
    FlowFinishedEvent::class,
    FlowStartedEvent::class -> SessionEvent.Source.ReadIDPeriodSDKPeriodUI
    else -> error("Unknown event type: $this")
}
