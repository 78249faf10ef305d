/*
 * Accepts two-line zones of width 44 whose first line starts with "V" and wraps them in MRVAData.
 * For anything else, create throws IllegalArgumentException through require.
 */
package nl.galtatia.ocr.engine.mrz.icao

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class MRVADataFactory : MRZDataFactory<MRVAData> {
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        // lines[0] is read only after both size checks pass, because && short-circuits.
        return (machineReadableZone.lineCount == 2 && machineReadableZone.lineWidth == 44
                && machineReadableZone.lines[0].startsWith("V"))
    }

    override fun create(machineReadableZone: MachineReadableZone): MRVAData {
        require(canCreate(machineReadableZone)) { MrzErrorMessages.errorMessage() }
        return MRVAData(machineReadableZone)
    }
}
