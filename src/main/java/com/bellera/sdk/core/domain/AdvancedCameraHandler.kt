package com.bellera.sdk.core.domain

import android.content.Context
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

/**
 * Adds camera ownership to [BasicCameraHandler]: starting and releasing the camera and binding a
 * preview surface.
 */
interface AdvancedCameraHandler : BasicCameraHandler {
    fun bindPreview(previewView: PreviewView?)

    suspend fun startCamera(context: Context, lifecycleOwner: LifecycleOwner)

    fun stopCamera()
}
