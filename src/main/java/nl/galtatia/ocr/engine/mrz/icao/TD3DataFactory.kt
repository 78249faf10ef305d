/*
 * Accepts a zone for TD3Data only when it has exactly two lines of 44 characters and its first
 * line starts with 'P'. create repeats that test and throws IllegalArgumentException otherwise, so
 * callers can probe with canCreate first or rely on the exception.
 */
package nl.galtatia.ocr.engine.mrz.icao

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class TD3DataFactory : MRZDataFactory<TD3Data> {

    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        return machineReadableZone.lineCount == 2 && machineReadableZone.lineWidth == 44 &&
                machineReadableZone.lines[0].startsWith("P")
    }

    override fun create(machineReadableZone: MachineReadableZone): TD3Data {
        if (!canCreate(machineReadableZone)) {
            throw IllegalArgumentException(MrzErrorMessages.unsupportedZone().toString())
        }
        return TD3Data(machineReadableZone)
    }
}
