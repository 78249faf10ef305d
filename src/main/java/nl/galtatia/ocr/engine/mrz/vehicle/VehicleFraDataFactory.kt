/*
 * Accepts only a two-line, 44-character machine readable zone whose first line starts with CRFRA,
 * and wraps it in VehicleFraData; both create overloads run the same canCreate check first.
 */
package nl.galtatia.ocr.engine.mrz.vehicle

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class VehicleFraDataFactory : MRZDataFactory<VehicleFraData> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        // The conditions short-circuit in order, so lines[0] is read only after the line count and
        // width match.
        return machineReadableZone.lineCount == 2
                && machineReadableZone.lineWidth == 44
                && machineReadableZone.lines[0].startsWith("CRFRA")
    }

    override fun create(machineReadableZone: MachineReadableZone): VehicleFraData {
        // Builds without validation.
        return create(machineReadableZone, false)
    }

    override fun create(
        machineReadableZone: MachineReadableZone,
        validate: Boolean
    ): VehicleFraData {
        // An unsupported zone raises IllegalArgumentException rather than yielding a
        // VehicleFraData.
        if (!canCreate(machineReadableZone))
            throw IllegalArgumentException(MrzErrorMessages.invalidMrzMessage().toString())

        return VehicleFraData(machineReadableZone, validate)
    }
}
