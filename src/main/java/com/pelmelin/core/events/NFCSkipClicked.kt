package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class NFCSkipClicked : ReadIDEvent("nfc_skip_clicked")
