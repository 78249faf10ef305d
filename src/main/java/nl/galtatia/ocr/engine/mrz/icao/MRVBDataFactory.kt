/*
 * Accepts two-line zones of width 36 whose first line starts with "V" and wraps them in MRVBData.
 * For anything else, create throws IllegalArgumentException through require.
 */
package nl.galtatia.ocr.engine.mrz.icao

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class MRVBDataFactory : MRZDataFactory<MRVBData> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        // Only the width separates this check from the MRVA one, so a zone never matches both.
        return (machineReadableZone.lineCount == 2) && (machineReadableZone.lineWidth == 36)
                && machineReadableZone.lines[0].startsWith("V")
    }

    override fun create(machineReadableZone: MachineReadableZone): MRVBData {
        require(canCreate(machineReadableZone)) { MrzErrorMessages.errorMessage() }
        return MRVBData(machineReadableZone)
    }
}
