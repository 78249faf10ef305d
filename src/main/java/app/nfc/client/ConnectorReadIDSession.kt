package app.nfc.client

import android.content.Context
import app.analytics.AnalyticsReporter
import app.nfc.request.EdlInformationRequest
import app.nfc.request.IcaoInformationRequest
import app.nfc.request.NfcLocationRequest
import nl.galtatia.iddoc.connector.api.AnalyticsSender
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.api.MetadataRetriever
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.DGsEnum
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import org.json.JSONObject

/**
 * A session handed out by the document server: its id, challenge and token come from the server,
 * the chip is read through a ClientServerNFCSession, metadata and analytics go through the
 * session's token, and the read is committed to the server, which answers with the session as it
 * interpreted it.
 */
internal class ConnectorReadIDSession(
    context: Context,
    private val configuration: ConnectorConfiguration,
    challenge: ActiveAuthChallenge,
    clientConfiguration: ClientConfig,
    private val jwtToken: String?,
) : ReadIDSession(), Committable, MetadataRetriever, AnalyticsSender {

    private val sessionService = SessionService(configuration, clientConfiguration.transportEncryptionCertificate)

    @Volatile
    override var commitStatus: Committable.CommitStatus = Committable.CommitStatus.UNCOMMITTED
        private set

    init {
        sessionId = challenge.sessionId
        sessionType = clientConfiguration.sessionType
        @Suppress("UNCHECKED_CAST")
        icaoDgsFilter = clientConfiguration.icaoDgsFilter as Set<DGsEnum>?
        nfcSession = ClientServerNFCSession(challenge, configuration, icaoDgsFilter, clientConfiguration.transportEncryptionCertificate)
        // The reader shows the redesigned NFC screen when the server turned the feature on.
        ReadIDSessionInternalStateProxy.setInternalState(this, "FeatureUseNfcUXRedesign", clientConfiguration.isNfcUxRedesign)
    }

    private fun token(): String = jwtToken ?: throw IllegalStateException("Session has no token")

    override fun commit(completionHandler: CompletionHandler, errorHandler: ErrorHandler) {
        synchronized(this) {
            if (commitStatus != Committable.CommitStatus.UNCOMMITTED) {
                errorHandler.onError(IllegalStateException("Session is already committed"))
                return
            }
            if (jwtToken == null) {
                errorHandler.onError(IllegalStateException("Session has no token"))
                return
            }
            commitStatus = Committable.CommitStatus.COMMITTING
        }
        val json = JSONObject().put("sessionId", sessionId)
        (nfcSession as? ClientServerNFCSession)?.populateJson(json)
        sessionService.commit(token(), json, { response ->
            DocumentFactory.readNfcSession(response.optJSONObject("nfcSession"))?.let { nfcSession = it }
            DocumentFactory.readDocumentContent(configuration, response.optJSONObject("documentContent"))?.let { documentContent = it }
            DocumentFactory.readConsolidatedIdentity(response.optJSONObject("consolidatedIdentityData"))?.let { consolidatedIdentityData = it }
            commitStatus = Committable.CommitStatus.COMMITTED
            AnalyticsReporter.sendSessionCommitted(sessionId)
            completionHandler.requestSucceeded(this)
        }) { throwable ->
            commitStatus = Committable.CommitStatus.UNCOMMITTED
            errorHandler.onError(throwable)
        }
    }

    override fun getDeviceNFCLocation(manufacturer: String, deviceModel: String, successHandler: SuccessHandler<Int?>, errorHandler: ErrorHandler) {
        sessionService.sendNfcLocation(this, token(), NfcLocationRequest(manufacturer, deviceModel), { successHandler.onSuccess(it as Int?) }, errorHandler)
    }

    override fun getEDLDocumentInfo(documentCode: String, issuingCountry: String?, daysLeft: String, successHandler: SuccessHandler<ByteArray>, errorHandler: ErrorHandler) {
        sessionService.fetchEdlInformation(this, token(), EdlInformationRequest(documentCode, issuingCountry, daysLeft), { successHandler.onSuccess(it as ByteArray) }, errorHandler)
    }

    override fun getICAODocumentInfo(documentCode: String, issuingCountry: String?, part1: String?, part2: String?, successHandler: SuccessHandler<ByteArray>, errorHandler: ErrorHandler) {
        sessionService.fetchIcaoInformation(this, token(), IcaoInformationRequest(documentCode, issuingCountry, part1, part2), { successHandler.onSuccess(it as ByteArray) }, errorHandler)
    }

    override fun sendAnalytics(logMessage: LogMessage) {
        jwtToken?.let { sessionService.postAnalyticsEvent(it, logMessage) }
    }
}
