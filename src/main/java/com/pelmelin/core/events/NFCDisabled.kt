package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * No fields of its own; the string names the event.
 */
@Keep
class NFCDisabled : ReadIDEvent("nfc_disabled")
