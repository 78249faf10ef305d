package app.analytics.device

/**
 * SDK level that replaces the device's own in capability checks (ReadIDDeviceExtensions);
 * null keeps the device's level.
 */
internal object DeviceSdkInfo {
    /**
     * Volatile so a value written on one thread is seen by readers on any other thread.
     */
    @Volatile
    var sdkVersionOverride: Int? = null

    fun overriddenSdkVersion(): Int? = sdkVersionOverride
}
