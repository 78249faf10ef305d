/*
 * Picks one of five format-specific factories for a machine-readable zone and returns what it
 * builds, typed as the shared TDData. canCreate accepts a zone if any sub-factory accepts it.
 * create asks them again in a fixed order (TD1, TD2, TD3, MRVA, then MRVB) and delegates to the
 * first that accepts.
 */
package nl.galtatia.ocr.engine.mrz.icao

import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class AllTDDataFactory : MRZDataFactory<TDData> {
    /**
     * Each sub-factory is created once with this object and reused on every call.
     */
    private val td1DataFactory = TD1DataFactory()
    private val td2DataFactory = TD2DataFactory()
    private val td3DataFactory = TD3DataFactory()
    private val mrvaDataFactory = MRVADataFactory()
    private val mrvbDataFactory = MRVBDataFactory()
    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        return td1DataFactory.canCreate(machineReadableZone) || td2DataFactory.canCreate(
            machineReadableZone
        ) || td3DataFactory.canCreate(machineReadableZone) || mrvaDataFactory.canCreate(
            machineReadableZone
        ) || mrvbDataFactory.canCreate(machineReadableZone)
    }

    override fun create(machineReadableZone: MachineReadableZone): TDData {
        // This check guarantees that some factory matches, so the final branch can fall through to
        // MRVB without its own test. If none matches, require throws IllegalArgumentException.
        require(canCreate(machineReadableZone)) { MrzErrorMessages.errorMessage() }
        if (td1DataFactory.canCreate(machineReadableZone)) {
            return td1DataFactory.create(machineReadableZone)
        }
        if (td2DataFactory.canCreate(machineReadableZone)) {
            return td2DataFactory.create(machineReadableZone)
        }
        if (td3DataFactory.canCreate(machineReadableZone)) {
            return td3DataFactory.create(machineReadableZone)
        }
        return if (mrvaDataFactory.canCreate(machineReadableZone)) {
            mrvaDataFactory.create(machineReadableZone)
        } else mrvbDataFactory.create(machineReadableZone)
    }
}
