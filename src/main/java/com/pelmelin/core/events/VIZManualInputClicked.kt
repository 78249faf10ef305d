package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class VIZManualInputClicked : ReadIDEvent("viz_manual_input_clicked")
