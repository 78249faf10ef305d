package nl.galtatia

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import app.analytics.device.DeviceSdkInfo

/**
 * Extension of the SDK, dedicated to external clients that want to check if device
 * supports Vulkan/RenderScript technology.
 */
@Keep
object ReadIDDeviceExtensions {
    /**
     * Evaluated once, when the object is first used, and true from API 29 (Q) upward.
     */
    private val deviceSupportsVulkanFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * @return true when device supports RenderScript technology, false in the opposite case
     */
    fun Context.getDeviceSupportsRenderScript(): Boolean {
        // A non-null override selects the first branch; any value other than 16 gives the same
        // result as the default branch.
        val overriddenSdkVersion = DeviceSdkInfo.overriddenSdkVersion()

        return when {
            overriddenSdkVersion != null -> {
                // An overridden SDK version of 16 disables RenderScript.
                when (overriddenSdkVersion) {
                    16 -> false
                    else -> Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM ||
                            (
                                    Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                                            applicationInfo.targetSdkVersion < 36
                                    )
                }
            }

            else -> {
                // RenderScript is reported below API 35; on API 35 only while the app targets
                // below BAKLAVA. Example: an API 35 device with target 35 gives true, and with
                // target 36 gives false.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
                        || (
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM &&
                                    applicationInfo.targetSdkVersion < 36
                            )
            }
        }
    }

    /**
     * @return true when device supports Vulkan technology, false in the opposite case
     */
    val deviceSupportsVulkan: Boolean
        get() = deviceSupportsVulkanFlag
}
