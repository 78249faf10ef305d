package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class NFCProcessStarted : ReadIDEvent("nfc_process_started")
