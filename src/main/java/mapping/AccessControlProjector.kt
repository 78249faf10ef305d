package mapping

import analytics.AccessControlHolder
import nl.galtatia.mrtd.model.AccessControlStatus

/** Copies access control verdicts into the log. */
class AccessControlProjector {
    fun projectAccessControlStatus(status: AccessControlStatus?, destination: AccessControlHolder?): AccessControlHolder? {
        // Null when either argument is null; destination is then left untouched.
        if (status == null || destination == null) return null
        // Fills destination in place and returns that same object, not a copy.
        destination.bac = status.bac.name
        destination.bacReason = status.bacReason.name
        destination.pace = status.pace.name
        destination.paceReason = status.paceReason.name
        destination.eacta = status.eacta.name
        destination.eactaReason = status.eactaReason.name
        // A null list stays null; entries are stored by their toString().
        destination.credentialTypesUsed = status.credentialTypesUsed?.map { it.toString() }
        return destination
    }

    companion object {
        private val instance = AccessControlProjector()

        fun getInstance(): AccessControlProjector = instance
    }
}

/** Biometric sub-records of a CBEFF data group, logged by kind and image count only. */
class BiometricsProjector {
    /**
     * Null for an empty list. E.g. one FaceInfo with two images gives "FaceInfo:2"; other block
     * types give the class name alone.
     */
    fun project(records: List<org.jmrtd.cbeff.BiometricDataBlock>): List<String>? = records.map { record ->
        val images = when (record) {
            is org.jmrtd.lds.iso19794.FaceInfo -> record.faceImageInfos.size
            is org.jmrtd.lds.iso19794.FingerInfo -> record.fingerImageInfos.size
            is org.jmrtd.lds.iso19794.IrisInfo -> record.irisBiometricSubtypeInfos.size
            else -> null
        }
        record.javaClass.simpleName + (images?.let { ":$it" } ?: "")
    }.takeIf { it.isNotEmpty() }

    companion object {
        private val instance = BiometricsProjector()

        fun getInstance(): BiometricsProjector = instance
    }
}
