/*
 * Accepts only two-line, 36-column zones whose first character appears in
 * SupportedDocumentCodes.codes(), and builds TD2Data for them. create repeats that test and throws
 * IllegalArgumentException for anything else.
 */
package nl.galtatia.ocr.engine.mrz.icao

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class TD2DataFactory : MRZDataFactory<TD2Data> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        return (machineReadableZone.lineCount == 2 && machineReadableZone.lineWidth == 36
                && hasSupportedDocumentCode(machineReadableZone.lines[0][0]))
    }

    private fun hasSupportedDocumentCode(documentCode: Char): Boolean {
        return documentCode in SupportedDocumentCodes.codes()
    }

    override fun create(machineReadableZone: MachineReadableZone): TD2Data {
        if (canCreate(machineReadableZone)) {
            return TD2Data(machineReadableZone)
        } else {
            throw IllegalArgumentException(MrzErrorMessages.message())
        }
    }
}
