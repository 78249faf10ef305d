package com.pelmelin.core.events

import androidx.annotation.Keep

/**
 * No fields of its own; the string names the event.
 */
@Keep
class NFCEnabled : ReadIDEvent("nfc_enabled")
