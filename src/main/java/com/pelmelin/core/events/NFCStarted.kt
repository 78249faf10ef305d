package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class NFCStarted : ReadIDEvent("nfc_started")
