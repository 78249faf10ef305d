package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class VIZCameraPermissionGranted : ReadIDEvent("viz_camera_permission_granted")
