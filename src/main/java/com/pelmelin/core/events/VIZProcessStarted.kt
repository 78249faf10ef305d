package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class VIZProcessStarted : ReadIDEvent("viz_process_started")
