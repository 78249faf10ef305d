package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class VIZProcessFinished : ReadIDEvent("viz_process_finished")
