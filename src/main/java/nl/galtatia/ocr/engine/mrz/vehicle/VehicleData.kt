package nl.galtatia.ocr.engine.mrz.vehicle

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

/**
 * Base class for vehicle registration data.
 */
@Keep
abstract class VehicleData(
    machineReadableZone: MachineReadableZone,
    assumptions: Boolean
) : MRZData(machineReadableZone, assumptions) {
}
