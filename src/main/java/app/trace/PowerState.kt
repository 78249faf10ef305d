package app.trace

/**
 * The device's power state when a frame was processed.
 */
data class PowerState(
    val isPowerSaveMode: Boolean,
    val thermalStatus: ThermalStatus,
    val batteryLevel: Int,
    val isCharging: Boolean,
    val source: Source,
) {
    enum class ThermalStatus { NORMAL, ELEVATED, HIGH, CRITICAL }

    /** Where the power comes from; [code] is the 3-bit value the trace encodes. */
    enum class Source(val code: Int) { BATTERY(0), AC(1), USB(2), WIRELESS(3), DOCK(4) }
}
