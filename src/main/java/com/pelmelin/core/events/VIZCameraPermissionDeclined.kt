package com.pelmelin.core.events

import androidx.annotation.Keep

@Keep
class VIZCameraPermissionDeclined : ReadIDEvent("viz_camera_permission_declined")
