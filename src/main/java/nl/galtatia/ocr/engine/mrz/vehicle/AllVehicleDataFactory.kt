/*
 * Parses vehicle registration MRZs by delegating both the format check and the parsing to one
 * VehicleFraDataFactory, and create rejects any zone that check refuses.
 */
package nl.galtatia.ocr.engine.mrz.vehicle

import androidx.annotation.Keep

import nl.galtatia.ocr.engine.mrz.MRZDataFactory
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.MrzErrorMessages

@Keep
class AllVehicleDataFactory : MRZDataFactory<VehicleData> {

    //region Variables
    private val vehicleFraDataFactory: VehicleFraDataFactory = VehicleFraDataFactory()

    //endregion

    //region Overrides of MRZDataFactory
    override fun create(machineReadableZone: MachineReadableZone, assumptions: Boolean): VehicleData {
        // Because of this guard, create throws IllegalArgumentException for any zone the
        // delegate's canCreate rejects, even before parsing starts.
        if (canCreate(machineReadableZone)) {
            return vehicleFraDataFactory.create(machineReadableZone, assumptions)
        }
        else {
            val message = MrzErrorMessages.invalidMrzMessage()
            throw IllegalArgumentException(message.toString())
        }
    }

    override fun create(machineReadableZone: MachineReadableZone): VehicleData {
        // Callers that give no flag get assumptions switched off.
        return create(machineReadableZone, false)
    }


    override fun canCreate(machineReadableZone: MachineReadableZone): Boolean {
        return vehicleFraDataFactory.canCreate(machineReadableZone)
    }

    //endregion
}
