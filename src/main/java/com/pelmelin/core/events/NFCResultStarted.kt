package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class NFCResultStarted : ReadIDEvent("nfc_result_started")
