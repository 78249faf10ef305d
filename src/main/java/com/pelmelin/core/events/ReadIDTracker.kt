package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * Receives the reader's [ReadIDEvent]s; set one on a flow to follow the user's progress.
 */
@Keep
fun interface ReadIDTracker {
    /**
     * A fun interface, so a Kotlin caller can pass a lambda here.
     */
    fun trackEvent(event: ReadIDEvent)
}
