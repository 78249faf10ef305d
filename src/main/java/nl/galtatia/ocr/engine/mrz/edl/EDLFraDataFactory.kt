/*
 * Accepts one-line, 30-column zones whose line starts with "D1FRA", and wraps them in EDLFraData.
 * Any other zone makes create throw IllegalArgumentException.
 */
package nl.galtatia.ocr.engine.mrz.edl

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class EDLFraDataFactory : MRZDataFactory<EDLFraData> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        // This test is the generic driving licence test plus the prefix, so EDLDataFactory also
        // accepts every zone this one accepts.
        return machineReadableZone.lineCount == 1 && machineReadableZone.lineWidth == 30 && machineReadableZone.lines[0].startsWith("D1FRA")
    }

    override fun create(machineReadableZone: MachineReadableZone): EDLFraData = when {
        !canCreate(machineReadableZone) -> throw IllegalArgumentException(MrzErrorMessages.invalidMachineReadableZone())
        else -> EDLFraData(machineReadableZone)
    }
}
