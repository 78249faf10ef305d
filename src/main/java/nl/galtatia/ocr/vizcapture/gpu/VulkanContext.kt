/*
 * Creates the native Vulkan context from the app's AssetManager and exposes its handle. Every
 * other Vulkan class here passes that handle into its own nativeInit, so this context must be
 * constructed first. release calls nativeDestroy and sets the handle to zero.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.content.Context
import android.content.res.AssetManager
import app.render.NativeCalls

class VulkanContext(context: Context) {
    private val assetManager = context.assets
    var nativeHandle: Long = NativeCalls.checkHandle(nativeInit(assetManager))
        private set

    fun release() {
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    private external fun nativeInit(assetManager: AssetManager): Long
    private external fun nativeDestroy(context: Long)
}
