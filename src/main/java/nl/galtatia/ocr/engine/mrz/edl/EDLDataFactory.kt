/*
 * Accepts any zone of exactly one 30-column line, without looking at its content, and wraps it in
 * EDLData. Other zones make create throw IllegalArgumentException. Because French lines pass this
 * test too, callers that want the subtype must try EDLFraDataFactory first.
 */
package nl.galtatia.ocr.engine.mrz.edl

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class EDLDataFactory : MRZDataFactory<EDLData> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        return machineReadableZone.lineCount == 1 && machineReadableZone.lineWidth == 30
    }

    override fun create(machineReadableZone: MachineReadableZone): EDLData = when {
        !canCreate(machineReadableZone) -> throw IllegalArgumentException(MrzErrorMessages.invalidMachineReadableZone())
        else -> EDLData(machineReadableZone)
    }
}
