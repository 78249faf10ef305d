package de.valvidex.core.util

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.utils.ChipUtils
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.mrz.flows.VIZOnlyOnePageFlow
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.nfc.flows.NFCOnlyFlow
import com.pelmelin.nfc.flows.NFCWithAccessControlFlow
import com.pelmelin.nfc.results.NFCResult
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.presentation.feature.nfc.IDnowNfc
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Joins the ident activity to the document reader: starts its MRZ and chip reads, stores their
 * results for the ident (access key, chip support and document data after the MRZ; the reader's
 * session id after the chip) and handles the NFC dispatch of the hosting activity.
 */
object IDnowReadIDVizHelper {

    private const val TAG = "IDnowReadIDVizHelper"
    private const val RESULT_KEY = "readid_result"

    /** Session and document of the last MRZ scan, for the chip-support check. */
    private var lastSession: ReadIDSession? = null
    /**
     * Held in this object across activities and set only by storeVizResult, so they stay from the
     * last scan until the next one.
     */
    private var lastDocumentInfo: DocumentInfo? = null

    /**
     * Scans the document's MRZ (after the user picked the document type). On success the NFC
     * access key, chip support and document data are stored.
     */
    fun startReadIDMrzIntent(activity: ComponentActivity, listener: ReadIdListener) {
        val flow = VIZOnlyOnePageFlow().apply {
            // Only pages that carry the MRZ: the passport data page and the identity card side
            // with the MRZ.
            setAllowedPageTypes(
                PageType.PASSPORT_DATA_PAGE_FRONT,
                PageType.IDENTITY_CARD_TD1_BACK,
                PageType.IDENTITY_CARD_TD2_FRONT,
            )
            setShouldShowVIZResult(false)
            configure(this, IDnowDataStorageManager.getInstance().nfcMrzOauthToken)
        }
        // storeVizResult returns false when the reader left no VIZ result, which start reports as
        // an error.
        start(activity, flow, listener) { storeVizResult(ReadIDUI.getResult(VIZResult::class.java, null)) }
    }

    /**
     * Reads the chip with the access key from the MRZ scan, or else lets the user scan or type in
     * the MRZ first. On success the reader's session id is stored.
     */
    fun startReadIDNfcIntent(activity: ComponentActivity, listener: ReadIdListener) {
        val storage = IDnowDataStorageManager.getInstance()
        val flow: Flow = when (val key = storedAccessKey()) {
            // With no key, the user must supply the MRZ in the reader before the chip is read.
            null -> NFCWithAccessControlFlow()
            else -> NFCOnlyFlow(key, lastDocumentInfo)
        }
        configure(flow, storage.nfcOauthToken)
        start(activity, flow, listener) {
            val result = ReadIDUI.getResult(NFCResult::class.java, null)
            // An MRZ scanned during access control is stored too, but it does not decide success.
            ReadIDUI.getResult(VIZResult::class.java, null)?.let { storeVizResult(it) }
            // Success needs the reader's session id; a result without one reports an error.
            val sessionId = result?.readIDSession?.sessionId ?: return@start false
            storage.setNfcSessionId(sessionId)
            true
        }
    }

    /** Keeps NFC tags for the hosting activity while it is in front, away from other apps. */
    fun onResume(activity: Activity) {
        // Foreground dispatch must be enabled while resumed and disabled in onPause, so these two
        // calls come as a pair.
        ReadIDUI.enableForegroundDispatcher(activity)
    }

    fun onPause(activity: Activity) {
        ReadIDUI.disableForegroundDispatcher(activity)
    }

    /** Loads the reader's recognition engine ahead of a scan. */
    fun onStart(activity: Activity) {
        if (isReadIDNFCAvailable()) {
            ReadIDUI.initEngine(activity.applicationContext)
        }
    }

    /** Whether the document reader can be used in this app. */
    fun isReadIDNFCAvailable(): Boolean = ReadIDUIClassProvider() != null

    /**
     * Looks up whether the scanned document has a supported chip and stores the answer, then runs
     * [onDone] (also when nothing was scanned, leaving the stored answer as it was).
     */
    fun checkIfDocumentSupportsNfc(context: Context, onDone: () -> Unit) {
        val documentInfo = lastDocumentInfo
        val session = lastSession
        if (documentInfo == null || session == null) {
            onDone()
            return
        }
        ChipUtils.getNFCChipSupport(context, session, documentInfo, object : ChipUtils.ResultCallback {
            override fun onResult(chipSupport: NFCChipSupport) {
                // Replaces the value storeVizResult stored from the MRZ scan.
                IDnowDataStorageManager.getInstance().setNfcChipSupport(chipSupport == NFCChipSupport.SUPPORTED)
                onDone()
            }
        })
    }

    private fun configure(flow: Flow, oAuthToken: String?) {
        flow.setOAuthToken(oAuthToken)
        IDnowNfc.getSetting(IDnowNfc.KEY_BASE_URL)?.let { flow.setBaseURL(it) }
        // Blank entries are dropped, e.g. "pinA, ,pinB" gives pinA and pinB; unsent settings keep
        // the reader's defaults.
        IDnowNfc.getSetting(IDnowNfc.KEY_TLS_PINS)?.let { pins -> flow.setTlsPins(pins.split(',').map { it.trim() }.filter { it.isNotEmpty() }) }
    }

    /**
     * Starts the reader for [flow] and reports to [listener]: success when the reader finished and
     * [storeResult] found its result, else error. The reader's data is cleared either way.
     */
    private fun start(activity: ComponentActivity, flow: Flow, listener: ReadIdListener, storeResult: () -> Boolean) {
        val intent = try {
            ReadIDUI.createIntent(activity, flow)
        } catch (e: RuntimeException) {
            LogUtils.e(TAG, "Unable to start the reader: ${e.message}")
            listener.onError()
            return
        }
        var launcher: androidx.activity.result.ActivityResultLauncher<android.content.Intent>? = null
        // Registered without a lifecycle owner, so it must unregister itself, which it does on the
        // first result.
        launcher = activity.activityResultRegistry.register(RESULT_KEY, ActivityResultContracts.StartActivityForResult()) { result ->
            launcher?.unregister()
            // storeResult runs only for RESULT_OK, and before clearAllData wipes what it reads.
            val stored = result.resultCode == Activity.RESULT_OK && storeResult()
            ReadIDUI.getFailure()?.let { LogUtils.w(TAG, "Reader failed: ${it.failureReason}") }
            // Cleared before the listener is told, so a run started from onSuccess or onError does
            // not see this run's data.
            ReadIDUI.clearAllData()
            if (stored) listener.onSuccess() else listener.onError()
        }
        launcher.launch(intent)
    }

    private fun storeVizResult(result: VIZResult?): Boolean {
        result ?: return false
        val storage = IDnowDataStorageManager.getInstance()
        lastSession = result.readIDSession
        lastDocumentInfo = result.documentInfo
        // checkIfDocumentSupportsNfc may later replace this with the answer of its own lookup.
        storage.setNfcChipSupport(result.nfcChipSupport == NFCChipSupport.SUPPORTED)
        result.nfcAccessKey?.let { key ->
            storage.setNfcAccessKey(key)
            storage.setNfcDocumentType(key.documentType.name)
            // Only ICAO keys carry the number and dates; another key type leaves earlier stored
            // values as they were.
            if (key is ICAONFCAccessKey) {
                storage.setNfcDocumentNumber(key.documentNumber)
                storage.setNfcBirthday(key.dateOfBirth)
                storage.setNfcDocumentExpiryDate(key.dateOfExpiry)
            }
        }
        result.documentInfo?.let {
            storage.setNfcDocumentCode(it.documentCode)
            storage.setNfcDocumentCountry(it.issuingCountry)
        }
        // A VIZ result counts as success even without an access key or document data.
        return true
    }

    /** The key from the MRZ scan, else one built from the document data stored for the ident. */
    private fun storedAccessKey(): NFCAccessKey? {
        val storage = IDnowDataStorageManager.getInstance()
        (storage.nfcAccessKey as? NFCAccessKey)?.let { return it }
        val number = storage.nfcDocumentNumber
        val birthday = storage.nfcBirthday
        val expiry = storage.nfcDocumentExpiryDate
        // The ICAO key needs all three fields; if one is missing, the user goes through access
        // control.
        if (number.isNullOrEmpty() || birthday.isNullOrEmpty() || expiry.isNullOrEmpty()) return null
        // Anything other than a stored passport type, including none, is read as an identity card.
        val type = if (storage.nfcDocumentType == DocumentType.PASSPORT.name) DocumentType.PASSPORT else DocumentType.IDENTITY_CARD
        return ICAONFCAccessKey(number, birthday, expiry, type)
    }
}
