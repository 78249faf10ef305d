package converters

import nl.galtatia.mrtd.model.AAConfig
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ActiveAuthenticationResult
import nl.galtatia.mrtd.model.CAResult
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.VerificationStatus
import result.AccessKeyType
import result.DocumentNamespace
import result.AuthenticationStatus
import result.PresentationResult

/** Converts the chip reader's results into the SDK model the callbacks and the session carry. */
internal object ModelConverters {
    fun toLdsDocumentType(type: DocumentType): DocumentNamespace = when (type) {
        DocumentType.ICAO_MRTD -> DocumentNamespace.ICAO_MRTD
        DocumentType.EU_EDL -> DocumentNamespace.EU_EDL
    }

    fun toDocumentType(type: DocumentNamespace): DocumentType = when (type) {
        DocumentNamespace.ICAO_MRTD -> DocumentType.ICAO_MRTD
        DocumentNamespace.EU_EDL -> DocumentType.EU_EDL
    }

    fun toAccessControlType(type: AccessKeyType): AccessControlType = when (type) {
        AccessKeyType.UNKNOWN -> AccessControlType.UNKNOWN
        AccessKeyType.BAC -> AccessControlType.BAC
        AccessKeyType.PACE -> AccessControlType.PACE
    }

    private fun verdict(outcome: PresentationResult.PresentationOutcome): AccessControlStatus.Verdict =
        AccessControlStatus.Verdict.valueOf(outcome.name)

    private fun reason(level: PresentationResult.SuccessLevel): AccessControlStatus.ReasonCode =
        AccessControlStatus.ReasonCode.valueOf(level.name)

    fun toAccessControlStatus(result: PresentationResult): AccessControlStatus = AccessControlStatus(
        verdict(result.paceOutcome), reason(result.paceLevel), result.paceKeySpec, result.paceInfo, result.paceResult,
        verdict(result.bacOutcome), reason(result.bacLevel), result.bacKeySpec, result.bacResult,
        verdict(result.eactaOutcome), reason(result.eactaLevel), result.eactaResult,
    )

    private fun verdict(status: AuthenticationStatus.PresenceStatus): VerificationStatus.Verdict =
        VerificationStatus.Verdict.valueOf(status.name)

    private fun reason(reason: AuthenticationStatus.FailureReason2): VerificationStatus.ReasonCode =
        VerificationStatus.ReasonCode.valueOf(reason.name)

    fun toVerificationStatus(status: AuthenticationStatus): VerificationStatus {
        val report = VerificationStatus()
        val aa = status.aaResult
        report.setAA(verdict(status.aa), reason(status.aaReason), aa?.let {
            ActiveAuthenticationResult(it.info?.let { info -> AAConfig(info.publicKey, info.digestAlgorithm, info.signatureAlgorithm) }, it.challenge, it.response)
        })
        val ca = status.eaccaResult
        report.setEACCA(verdict(status.eacca), reason(status.eaccaReason), ca?.let {
            CAResult(it.keyId, it.pcdPublicKey, it.pcdPrivateKey, it.oid, it.response)
        })
        report.setDS(verdict(status.ds), reason(status.dsReason))
        report.setCS(verdict(status.cs), reason(status.csReason), status.certificateChain)
        report.setHT(verdict(status.ht), reason(status.htReason), status.hashResults)
        return report
    }
}
