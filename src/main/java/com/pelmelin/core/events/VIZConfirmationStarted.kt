package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * No data of its own; the string is the event name.
 */
@Keep
class VIZConfirmationStarted : ReadIDEvent("viz_confirmation_started")
