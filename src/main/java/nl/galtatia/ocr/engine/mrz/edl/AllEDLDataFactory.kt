/*
 * Combines the two single-line driving licence factories, returning the French subtype when it
 * applies and the generic reader otherwise.
 */
package nl.galtatia.ocr.engine.mrz.edl

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class AllEDLDataFactory : MRZDataFactory<EDLData> {
    private val edlDataFactory = EDLDataFactory()
    private val edlFraDataFactory = EDLFraDataFactory()

    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        return edlDataFactory.canCreate(machineReadableZone) || edlFraDataFactory.canCreate(machineReadableZone)
    }

    override fun create(machineReadableZone: MachineReadableZone): EDLData = when {
        !canCreate(machineReadableZone) -> throw IllegalArgumentException(MrzErrorMessages.invalidMachineReadableZone())
        // The French test must come first. EDLDataFactory accepts every single 30-column line,
        // including those starting with "D1FRA", so reversing these branches would never yield
        // EDLFraData.
        edlFraDataFactory.canCreate(machineReadableZone) -> edlFraDataFactory.create(machineReadableZone)
        else -> edlDataFactory.create(machineReadableZone)
    }
}
