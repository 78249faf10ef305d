package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class VIZTorchClicked : ReadIDEvent("viz_torch_clicked")
