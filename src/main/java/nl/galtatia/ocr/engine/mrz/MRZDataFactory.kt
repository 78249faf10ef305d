package nl.galtatia.ocr.engine.mrz

import androidx.annotation.Keep

@Keep
interface MRZDataFactory<T : MRZData> {
    fun canCreate(machineReadableZone: MachineReadableZone): Boolean

    /**
     * The two-argument create falls back to this one, so a factory that does not override it
     * ignores assumptions.
     */
    fun create(machineReadableZone: MachineReadableZone): T

    /** [assumptions] asks the data to coerce the fields its layout knows to be numeric. */
    fun create(machineReadableZone: MachineReadableZone, assumptions: Boolean): T = create(machineReadableZone)
}
