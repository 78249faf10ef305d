/*
 * Extends the library NFC session so that a document read can fetch its chip-authentication
 * challenge from a remote connector and can then be written out as JSON. The active-authentication
 * challenge and session id come from the aaChallenge given at construction. requestCAChallenge
 * builds two identical blinded-CA HTTP requests, starts one and keeps the other for later, and
 * getCAChallenge waits for whichever one answers first. Both requests are held in transient
 * fields, so a copied or restored session starts without them. populateJson gathers the document
 * type, access control and verification statuses, filtered files and features into one object.
 */
package app.nfc.client

import android.util.Base64
import android.util.Log
import app.http.HttpRequest
import app.multipart.MimePart
import nl.galtatia.iddoc.connector.api.ActiveAuthenticationChallenge
import nl.galtatia.iddoc.connector.api.ChipAuthenticationChallenge
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.mrtd.model.DGsEnum
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.NFCFile
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.VerificationStatus
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.io.Serializable
import java.security.cert.Certificate
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Ref

/**
 * Our override of nl.galtatia.mrtd.model.NFCSession that implements ActiveAuthenticationChallengeProvider
 * and ChipAuthenticationChallengeProvider.
 *
 * This class provides the active authentication challenge it was created with, and requests the
 * chip authentication parameters from the Connector through the connectorConfiguration.
 *
 * There is an overload of the constructor that accepts a set of DGsEnum. They are converted to
 * file ids, which are used as the DG filter.
 */
class ClientServerNFCSession
    /**
     * Primary constructor, reached either from the public constructor with a null originalSession
     * or from copy with the base data already copied; fileFilter here already holds file ids.
     */
    private constructor(
            private val aaChallenge: ActiveAuthenticationChallenge,
            private val connectorConfiguration: ConnectorConfiguration,
            fileFilter: Set<Short>?,
            private val certificate: Certificate?,
            originalSession: NFCSession?) : NFCSession(originalSession),
        ActiveAuthenticationChallengeProvider,
        ChipAuthenticationChallengeProvider,
        Serializable {

    // Null means there is no DG filter, so every file with content is included; init stores a copy
    // of the given set.
    private val fileFilter: Set<Short>?

    @Transient
    private var pendingCaRequest: FutureTask<MimePart>? = null
    // A second request built alongside pendingCaRequest but not started here; only the fallback in
    // getCAChallenge sends it.
    @Transient
    private var caRequest: HttpRequest? = null

    // Public constructor that turns the DGsEnum filter into file ids, keeps null as no filter, and
    // starts a fresh session.
    constructor(aaChallenge: ActiveAuthenticationChallenge,
                connectorConfiguration: ConnectorConfiguration,
                fileFilter: Set<DGsEnum>?,
                certificate: Certificate?)
            : this(aaChallenge,
                      connectorConfiguration,
                      if (fileFilter == null) null else DGsEnum.convertToIdSet(fileFilter),
                      certificate,
                      null)

    init {
        this.fileFilter = fileFilter?.toSet()
        // A fresh session resets its data, while a copy keeps what NFCSession took from
        // originalSession.
        if (originalSession == null) {
            resetNFCSessionData()
        }
    }

    // The copy shares the challenge, configuration, filter and certificate and gets the base data
    // from super.copy(); pending requests are not passed on, so the copy sends its own CA request.
    override fun copy() = ClientServerNFCSession(aaChallenge, connectorConfiguration, fileFilter, certificate, super.copy())

    /**
     * Override of ChipAuthenticationChallengeProvider method that blocks until the BlindedCAParameters have been received via the Connector.
     * BlindedCAParameters from the response is then returned to the caller.
     */
    override fun getCAChallenge(dg14Contents: ByteArray): ChipAuthenticationChallenge? {

        // If the request has already been initiated, proceed with the request object.
        if (pendingCaRequest == null) {
            // Starts the request on first use; if it cannot be built, pendingCaRequest stays null
            // and the next line returns null.
            requestCAChallenge(dg14Contents)
        }
        var pendingRequest = pendingCaRequest ?: return null
        // Filled in from the scheduler thread when the fallback is sent, so the cancellation below
        // can reach it.
        var fallbackRequest = Ref.ObjectRef<FutureTask<MimePart>?>()
        var caChallenge: ChipAuthChallenge?
        var executor = Executors.newScheduledThreadPool(2)
        val completionService = ExecutorCompletionService<MimePart?>(executor)
        try
        {
            // Inside the pool, the primary request is awaited for at most 6000 ms.
            completionService.submit(Callable<MimePart?> {
                awaitTask(pendingRequest)})

            //Schedule an alternative sending of the ca request if the first one it too slow.
            executor.schedule(Runnable {
                // After 1000 ms, and only if the primary request is still running, the prebuilt
                // caRequest is sent and awaited for up to 5000 ms, so both attempts give up about
                // 6 s after this point.
                scheduleFallbackRequest(pendingRequest, fallbackRequest, this, completionService) },
                      1000,
                      TimeUnit.MILLISECONDS)

            //Await one of the 2 requests to complete
            val response = completionService.take().get(6000, TimeUnit.MILLISECONDS)

            //Cancel the requests that are still running
            if (!pendingRequest.isDone) {
                // take() returned the first wait that finished, so the slower request is cancelled
                // rather than left running.
                pendingRequest.cancel(true)
            }
            fallbackRequest.element?.let { request ->
                if (!request.isDone) {
                    request.cancel(true)
                }
            }

            // The response parsed here is whichever request finished first.
            caChallenge = ChipAuthChallenge.parseChallenge(response!!)

        }
        catch (ex: InterruptedException)
        {
            Log.w(TAG, "Request for BlindedCAParameters was interrupted!", ex)
            return null
        }
        catch (ex: TimeoutException)
        {
            Log.w(TAG, "Request for BlindedCAParameters timed out!", ex)
            return null
        }
        catch (ex: ExecutionException)
        {
            Log.w(TAG, "Request for BlindedCAParameters has thrown an exception!", ex)
            // The underlying cause of a failed request is rethrown to the caller; a timeout, or a
            // failure without a cause, yields null.
            ex.cause?.let {
                // A wait that timed out inside the pool arrives here wrapped and is treated like
                // the outer timeout; any other cause is rethrown to the caller.
                if (it is TimeoutException) return null
                throw it
            }
            return null
        }
        finally
        {
            // Runs on every path, including returns and rethrows, so the pool accepts no more work
            // after this call.
            executor.shutdown()
        }
        return caChallenge
    }

    // Returns the challenge given at construction; getSessionId supplies the id that is sent with
    // the CA request.
    override fun getAAChallenge(): ByteArray? = aaChallenge.challenge

    fun getSessionId() = aaChallenge.sessionId

    private fun accessControlJson(): JSONObject {
        val accessControlJson = JSONObject()
        // Without an access control status nothing is added, and an empty object is returned.
        getAccessControlStatus()?.let {
            accessControlJson.putOpt("BAC", it.bac.name)
            accessControlJson.putOpt("BACReason", it.bacReason.name)
            accessControlJson.putOpt("PACE", it.pace.name)
            accessControlJson.putOpt("PACEReason", it.paceReason.name)
            accessControlJson.putOpt("EACTA", it.eacta.name)
            accessControlJson.putOpt("EACTAReason", it.eactaReason.name)
            it.paceInfo?.let {
                val paceAlgorithmBytes = it.objectIdentifier
                if (!(paceAlgorithmBytes == null || paceAlgorithmBytes.isEmpty()))
                {
                    accessControlJson.put("usedPACEAlgorithmOID", paceAlgorithmBytes)
                }
                val domainParameterId = it.parameterId
                // The parameter id is written only when it is below Int.MAX_VALUE, so toInt()
                // cannot wrap; larger ids leave the key out.
                if (domainParameterId < Integer.MAX_VALUE.toBigInteger())
                {
                    accessControlJson.put("usedPACEDomainParametersID", domainParameterId.toInt())
                }
            }
            // Credential types are written as their toString text, and the key is left out for an
            // empty list.
            it.credentialTypesUsed?.let {
                if (it.isNotEmpty())
                {
                    val credentials = JSONArray()
                    it.forEach {
                        credentials.put(it.toString())
                    }
                    accessControlJson.put("credentialTypesUsed", credentials)
                }
            }
        }
        return accessControlJson
    }

    private fun aaResultJson(verificationStatus: VerificationStatus): JSONObject {
        val aaResult = verificationStatus.aaResult
        return if (aaResult != null) {
            // org.json drops a key whose value is null, so a missing response gives an empty
            // object, just as a missing aaResult does.
            JSONObject().put("response", aaResult.response?.let { bytes ->
                Base64.encodeToString(bytes, Base64.NO_WRAP) })
        } else {
            JSONObject()
        }
    }

    private fun shouldIncludeFile(nfcFile: NFCFile?): Boolean {
        val filter = fileFilter
        // Files without content are never sent, and the four structure files listed are always
        // sent whatever the filter says. Other files pass only if the filter is null or contains
        // their fid; with an empty filter, for example, only COM, SOD and the two card files
        // remain.
        return when {
            nfcFile?.content == null -> false
            nfcFile.fid.toShort() in arrayOf(0x11E.toShort(),    //COM
                                             0x11D.toShort(),    //SOD
                                             0x10E.toShort(),    //EF_CARD_ACCESS
                                             0x10F.toShort()) -> true   //EF_CARD_SECURITY
            filter != null -> nfcFile.fid.toShort() in filter
            else -> true }
    }

    private fun filesJson(): JSONArray {
        val json = JSONArray()
        getData().filter(::shouldIncludeFile).forEach {
            // fid is written as a number, so 0x11D becomes 285, and the content is written as
            // unwrapped Base64.
            json.put(
                    JSONObject().put("fid", it.fid.toShort().toInt())
                                .put("data", Base64.encodeToString(it.content, Base64.NO_WRAP)))
        }
        return json
    }

    private fun eacCaJson(verificationStatus: VerificationStatus): JSONObject {
        val caJson = JSONObject()

        // put drops each null value, so the object holds only the parts of the CA result that
        // exist.
        verificationStatus.eaccaResult?.let {
            caJson.put("keyId", it.keyId?.let { Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)})
            caJson.put("pcdPublicKeyBytes", it.pcdPublicKey?.let { Base64.encodeToString(it.encoded, Base64.NO_WRAP)})
            caJson.put("oid", it.oid)
            caJson.put("encryptedResponseBytes", it.encryptedResponse?.let {
                Base64.encodeToString(it.bytes, Base64.NO_WRAP
                )
            })
        }
        return caJson
    }

    private fun verificationJson(): JSONObject {
        val verification = JSONObject()
        // Statuses are written by enum name; whenever a verification status exists, the AA and CA
        // objects are always added, even if they are empty.
        getVerificationStatus()?.let {
            verification.put("AA", it.aa.name)
            verification.put("AAReason", it.aaReason.name)
            verification.put("DS", it.ds.name)
            verification.put("DSReason", it.dsReason.name)
            verification.put("CS", it.cs.name)
            verification.put("CSReason", it.csReason.name)
            verification.put("HT", it.ht.name)
            verification.put("HTReason", it.htReason.name)
            verification.put("AAResult", aaResultJson(it))
            verification.put("CAResult", eacCaJson(it))
        }
        return verification
    }

    /**
     * Adds the document type, statuses, files and features of this session to the given JSON object.
     */
    fun populateJson(json: JSONObject) {
        // The documentType key is left out when the type is unknown.
        when (getDocumentType())
        {
            DocumentType.ICAO_MRTD -> json.put("documentType", "ICAO_MRTD")
            DocumentType.EU_EDL -> json.put("documentType", "EU_EDL")
            null -> Unit
        }
        json.put("accessControlStatus", accessControlJson())
        json.put("verificationStatus", verificationJson())
        json.put("data", filesJson())
        val jsonFeatures = JSONArray()
        getFeatures().forEach { jsonFeatures.put(it) }
        json.put("features", jsonFeatures)
    }

    /**
     * Whether this session's AA challenge has expired (or it has none).
     */
    fun isAaChallengeExpired(): Boolean {
        // A challenge that is not an ActiveAuthChallenge counts as expired; otherwise the
        // challenge's own check decides.
        return aaChallenge !is ActiveAuthChallenge || aaChallenge.isExpired()
    }

    /**
     * Sends the request for blindedCAParameters to the Connector.
     */
    override fun requestCAChallenge(dg14Contents: ByteArray) {
        // An earlier request blocks a new one while it is still running, once it has returned a
        // result, or if waiting for it was interrupted; only a request that finished with an
        // ExecutionException is replaced.
        pendingCaRequest?.let {
            // A failed earlier request is replaced by a new one
            if (!it.isDone || (try {
                        it.get()
                        true
                    } catch (ex: ExecutionException) {
                        false
                    } catch (ex: InterruptedException) {
                        true
                    }))
            {
                Log.d(TAG, "Ignoring request for EAC-CA parameters. Request is already pending.")
                return
            }

        }
        // Blindly send the request off to the ConnectorApi.
        // If everything goes well we should receive a BlindedCAParameters instance
        try {
            // Two separate requests are built from the same inputs: this one starts now, and the
            // one stored in caRequest is sent only by the fallback in getCAChallenge.
            val httpRequest = ChipAuthChallenge.createBlindedCaRequest(
                    connectorConfiguration,
                    getSessionId(),
                    dg14Contents,
                    certificate)
            caRequest = ChipAuthChallenge.createBlindedCaRequest(
                    connectorConfiguration,
                    getSessionId(),
                    dg14Contents,
                    certificate)
            pendingCaRequest = httpRequest.executeAsync()
            return
        }
        catch (ex: IOException)
        {
        }
        // Reached only when building a request threw IOException; the earlier pendingCaRequest is
        // left as it was.
        Log.d(TAG, "Ignoring request for EAC-CA parameters. Request could not be constructed!")
    }

    companion object {
        private const val TAG = "ClientServerNFCSession"

        /**
         * Runs inside the pool; its 6000 ms limit matches the outer get timeout.
         */
        private fun awaitTask(task: FutureTask<MimePart>): MimePart = task.get(6000, TimeUnit.MILLISECONDS)

        /**
         * Gives null when no fallback request was sent.
         */
        private fun awaitRefTask(taskRef: Ref.ObjectRef<FutureTask<MimePart>?>) = taskRef.element?.get(5000, TimeUnit.MILLISECONDS)

        private fun scheduleFallbackRequest(pendingRequest: FutureTask<MimePart>,
                                            fallbackRequest: Ref.ObjectRef<FutureTask<MimePart>?>,
                                            session: ClientServerNFCSession,
                                            completionService: ExecutorCompletionService<MimePart?>) {
            // Checked when the scheduled task fires, 1000 ms after getCAChallenge submitted the
            // wait on the primary request.
            if (!pendingRequest.isDone)
            {
                fallbackRequest.element = session.caRequest?.executeAsync()
                completionService.submit(Callable<MimePart?> { awaitRefTask(fallbackRequest) })
            }
        }
    }
}
