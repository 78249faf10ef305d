package app.trace

/**
 * The device's power state when a frame was processed.
 */
data class PowerState(
    val isPowerSaveMode: Boolean,
    val thermalStatus: ThermalStatus,
    val batteryLevel: Int,
) {
    enum class ThermalStatus { NORMAL, ELEVATED, HIGH, CRITICAL }
}
