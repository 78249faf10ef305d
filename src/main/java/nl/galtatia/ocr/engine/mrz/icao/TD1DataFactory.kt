/*
 * Decides whether a zone has the three-line, 30-column TD1 layout and builds TD1Data for it.
 * create repeats the canCreate test and throws IllegalArgumentException rather than returning an
 * object for a zone of another size.
 */
package nl.galtatia.ocr.engine.mrz.icao

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class TD1DataFactory : MRZDataFactory<TD1Data> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        return machineReadableZone.lineCount == 3 && machineReadableZone.lineWidth == 30
    }

    override fun create(machineReadableZone: MachineReadableZone): TD1Data {
        if (canCreate(machineReadableZone)) {
            return TD1Data(machineReadableZone)
        } else {
            throw IllegalArgumentException(MrzErrorMessages.message())
        }
    }
}
