/*
 * Chooses the concrete reader for a scanned machine-readable zone from three sub-factories: French
 * two-line identity cards first, then driving licences, then the other travel-document formats.
 * canCreate accepts a zone if any of them does. create passes the zone to the first one that
 * accepts it, so the order of the checks decides which reader wins when several match.
 */
package nl.galtatia.ocr.engine.mrz

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.cnis.CNISDataFactory
import nl.galtatia.ocr.engine.mrz.edl.AllEDLDataFactory
import nl.galtatia.ocr.engine.mrz.icao.AllTDDataFactory

@Keep
class AllDataFactory : MRZDataFactory<MRZData> {
    private val cnisDataFactory = CNISDataFactory()
    private val allEDLDataFactory = AllEDLDataFactory()
    private val allTDDataFactory = AllTDDataFactory()

    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean = cnisDataFactory.canCreate(machineReadableZone) || allEDLDataFactory.canCreate(machineReadableZone) || allTDDataFactory.canCreate(machineReadableZone)

    override fun create(machineReadableZone: MachineReadableZone): MRZData = when {
        // Rejecting unknown zones here means the else branch below is reached only when the
        // travel-document factory is the one that accepts.
        !canCreate(machineReadableZone) -> throw IllegalArgumentException(MrzErrorMessages.invalidMachineReadableZone())
        cnisDataFactory.canCreate(machineReadableZone) -> cnisDataFactory.create(machineReadableZone)
        allEDLDataFactory.canCreate(machineReadableZone) -> allEDLDataFactory.create(machineReadableZone)
        else -> allTDDataFactory.create(machineReadableZone)
    }
}
