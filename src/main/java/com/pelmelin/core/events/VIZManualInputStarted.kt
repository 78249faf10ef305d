package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class VIZManualInputStarted : ReadIDEvent("viz_manual_input_started")
