/*
 * Accepts only two-line zones 36 columns wide whose first line starts with "IDFRA", and wraps such
 * a zone in CNISData. Any other zone makes create throw IllegalArgumentException.
 */
package nl.galtatia.ocr.engine.mrz.cnis

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class CNISDataFactory : MRZDataFactory<CNISData> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        // The line-count test runs first, so lines[0] is read only once two lines are known to
        // exist.
        return machineReadableZone.lineCount == 2 && machineReadableZone.lineWidth == 36 && machineReadableZone.lines[0].startsWith("IDFRA")
    }

    override fun create(machineReadableZone: MachineReadableZone): CNISData = when {
        !canCreate(machineReadableZone) -> throw IllegalArgumentException(MrzErrorMessages.invalidMachineReadableZone())
        else -> CNISData(machineReadableZone)
    }
}
