package app.capture

import android.content.Context
import nl.galtatia.ReadIDDeviceExtensions

/**
 * The GPU compute frameworks the VIZ capture can run on.
 */
enum class ComputeFrameworks {
    VULKAN,
    RENDERSCRIPT;

    companion object {
        /**
         * The frameworks this device offers.
         */
        fun getAvailable(context: Context): List<ComputeFrameworks> = buildList {
            if (ReadIDDeviceExtensions.deviceSupportsVulkan) add(VULKAN)
            if (with(ReadIDDeviceExtensions) { context.getDeviceSupportsRenderScript() }) add(RENDERSCRIPT)
        }
    }
}
