/*
 * Runs an NFC read of a travel document from an Android activity and reports how it ended.
 * readDocument builds a ReadSession, whose constructor resets the object's shared state when a new
 * session id appears, checks the license expiry, logs the attempt, registers an adapter-state
 * receiver and the image decoder, and turns on reader mode with itself as the callback. Each
 * discovered tag gets an active-authentication challenge, an optional EAC-CA callback and recorded
 * IsoDep capabilities, then goes to a ConcurrentReadingTask. Cancellation or the task's stop
 * callback turns off reader mode and the receiver and sends at most one finished analytics event
 * per ReadSession.
 */
package nl.galtatia.nfcjmrtd

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.widget.TextView

import androidx.annotation.Keep

import org.jmrtd.BACKey

import bap.BapKeySpec

import passport.access.ChallengeSource
import passport.access.ChipAuthChallenge
import passport.access.JmrtdSecurityProvider

import imaging.DocumentImageDecoder

import java.io.IOException
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.logging.Level

import license.LicenseConfig

import passport.nfc.NfcAdapterProvider
import passport.nfc.NfcSessionStore
import passport.nfc.TimeSource

import nl.galtatia.analytics.ReadIDOperationalAnalyticsManager
import nl.galtatia.analytics.models.NfcFinishedDataNfc
import nl.galtatia.analytics.utils.AnalyticsUtils
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.TraceLog
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.util.Cancellable

import org.jmrtd.AccessKeySpec

import analytics.AnalyticsEvents
import nl.galtatia.mrtd.ReadResult
import passport.nfc.NfcAdapterProvider.getNfcAdapter

@Keep
object MRTDManager {
    /**
     * Lock for decodersInitialized, so the image decoder is added once per process even if
     * sessions start on different threads.
     */
    private val decoderLock = Any()
    private var decodersInitialized = false
    private var techList: List<String>? = null
    private var maxTransceiveLength: Int? = null
    private var isExtendedLengthApduSupported: Boolean? = null
    /**
     * Set by AdapterStateReceiver and cleared only when a new session id starts reading;
     * failureFor checks it before any other cause.
     */
    internal var inconsistentNfcStateDetected = false
    /**
     * Taken only when the session id changes, so a retry under the same id keeps the start time of
     * its first attempt.
     */
    private var firstReaderStartTime: TimeSource.TimeStamp? = null
    /**
     * Tracks which session eacCACallback was built for; lastSessionId separately tracks which
     * session last reset the shared fields in startReading.
     */
    private var sessionID: String? = null
    private var lastSessionId: String? = null
    /**
     * Shared across ReadSession instances, so one callback serves every attempt with the same
     * session id.
     */
    private var eacCACallback: ChallengeSource? = null

    /**
     * Runs once, when the object is first used, so the setting is in place before any ReadSession
     * is built.
     */
    init {
        JmrtdSecurityProvider.setThreadLocalSupported(false)
    }

    /**
     * Does nothing for a null, finishing or destroyed activity, and only logs when no adapter is
     * found, unlike enableReaderMode, which throws.
     */
    @JvmStatic
    fun disableForegroundDispatcher(activity: Activity?) {
        if (activity != null && isAlive(activity)) {
            val adapter = activity.getNfcAdapter()
            if (adapter != null) {
                adapter.disableForegroundDispatch(activity)
            } else {
                Log.e("MRTDManager", "Unable to disable foreground dispatcher!")
            }
        }
    }

    @JvmStatic
    fun enableForegroundDispatcher(activity: Activity?) {
        if (activity != null && isAlive(activity)) {
            // The pending intent relaunches the same activity class, and FLAG_MUTABLE lets the
            // system add the tag extras to it.
            val intent =
                PendingIntent.getActivity(
                    activity,
                    0,
                    Intent(activity, activity.javaClass),
                    PendingIntent.FLAG_MUTABLE,
                )
            val adapter = activity.getNfcAdapter()
            if (adapter != null) {
                // Null filters and tech lists send every discovered tag to this activity while it
                // is in the foreground.
                adapter.enableForegroundDispatch(activity, intent, null, null)
            } else {
                Log.e("MRTDManager", "Unable to enable foreground dispatcher!")
            }
        }
    }

    private fun isAlive(activity: Activity): Boolean = !activity.isDestroyed && !activity.isFinishing

    @JvmStatic
    fun newBACKey(
        documentNumber: String,
        dateOfBirth: String,
        dateOfExpiry: String,
    ): AccessKeySpec = BACKey(documentNumber, dateOfBirth, dateOfExpiry)

    @JvmStatic
    fun newBAPKey(sai: String): AccessKeySpec = BapKeySpec(sai)

    /**
     * Reading starts inside the ReadSession constructor, so the caller only keeps the result to
     * cancel it later.
     */
    @JvmStatic
    fun readDocument(
        hostingActivity: Activity,
        mrtdReadRequest: MRTDReadRequest,
        callback: MRTDProgressCallback,
    ): Cancellable = ReadSession(hostingActivity, mrtdReadRequest, callback)

    /**
     * Holds the activity through a WeakReference so a pending read does not keep it alive; each
     * use re-reads the reference and skips the work when it is gone.
     */
    internal class ReadSession(
        activity: Activity,
        private val request: MRTDReadRequest,
        private val callback: MRTDProgressCallback,
    ) : NfcAdapter.ReaderCallback, Cancellable {
        private val activityRef = WeakReference(activity)
        private var reader: ConcurrentReadingTask? = null
        // Built in init and used by onTagDiscovered, the reading task and ChipAuthCallback;
        // startReading builds a second logger of its own for the attempt and receiver logs.
        private var processor: MrtdAnalyticsLogger
        private var receiver: BroadcastReceiver? = null

        // Ensures the finished event is reported only once.
        private var finished = false

        init {
            val context = activity.applicationContext
            val session = request.readIDSession
            processor = MrtdAnalyticsLogger(context, session)
            // Called last in init, after processor is assigned; an exception from enableReaderMode
            // leaves the constructor, so readDocument throws too.
            startReading()
        }

        /**
         * Derives the [NfcFinishedDataNfc.Failure] to report from the NFC state, the reader and [status];
         * null if none applies.
         */
        private fun failureFor(status: ReaderStatus?): NfcFinishedDataNfc.Failure? =
            when {
                // Order matters: with an inconsistent NFC state and no reader, the result is
                // INCONSISTENT_NFC_STATE, not CANCELLED.
                inconsistentNfcStateDetected -> NfcFinishedDataNfc.Failure.INCONSISTENT_NFC_STATE
                // reader is null when no tag reached a task yet or after abort cleared it.
                reader == null -> NfcFinishedDataNfc.Failure.CANCELLED
                // Any other status, including a missing one, gives null, meaning no failure.
                status == ReaderStatus.FAILED_FATAL || status == ReaderStatus.FAILED_CAN_CONTINUE -> NfcFinishedDataNfc.Failure.READ_ERROR
                else -> null
            }

        private fun registerDecoders() {
            synchronized(decoderLock) {
                if (!decodersInitialized) {
                    Image.addDecoder(DocumentImageDecoder())
                    decodersInitialized = true
                }
            }
        }

        private fun disableReaderMode(activity: Activity?) {
            // An exception from the adapter is swallowed only when the activity stopped being
            // alive during the call; otherwise it is rethrown.
            if (activity != null && isAlive(activity)) {
                try {
                    val adapter = activity.getNfcAdapter()
                    if (adapter != null) {
                        adapter.disableReaderMode(activity)
                    }
                } catch (e: IllegalStateException) {
                    if (isAlive(activity)) throw e
                } catch (e: SecurityException) {
                    if (isAlive(activity)) throw e
                } catch (e: DeadObjectException) {
                    if (isAlive(activity)) throw e
                }
            }
        }

        private fun enableReaderMode(
            activity: Activity?,
            callback: NfcAdapter.ReaderCallback?,
            presenceCheckDelay: Int,
        ) {
            if (activity == null || !isAlive(activity)) {
                return
            }
            val adapter = activity.getNfcAdapter()
            if (adapter != null) {
                val options = Bundle()
                options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presenceCheckDelay)
                // Polls NFC-A and NFC-B only and skips the NDEF check; presenceCheckDelay from the
                // request goes into the options bundle.
                adapter.enableReaderMode(
                    activity,
                    callback,
                    NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NFC_B,
                    options,
                )
            } else {
                Log.e("MRTDManager", "No NFC adapter present. Unable to enable reader mode.")
                // Thrown from startReading, so it leaves the ReadSession constructor and
                // readDocument.
                throw UnsupportedOperationException("No NFC adapter present")
            }
        }

        // An explicit failure wins; with null, the failure is derived from the NFC state, the
        // reader and the first step's status.
        private fun reportFinished(failure: NfcFinishedDataNfc.Failure?) {
            if (finished) return
            finished = true
            val statusByStep = reader?.statusByStep
            // Only the first entry of statusByStep gives the status; an empty or missing map makes
            // status null.
            val result = statusByStep?.values?.firstOrNull()
            val status = result?.status
            // Reports true only when the read was still running or could continue and the request
            // enabled extended length; every other case is null, never false.
            val extendedLengthApduUsed = if (status == ReaderStatus.READING || status == ReaderStatus.FAILED_CAN_CONTINUE) {
                if (request.isExtendedLengthAPDUEnabled) true else null
            } else {
                null
            }
            // True when any Tally page's code shares all the bits of 0x6700, e.g. 0x6F00 and
            // 0x6700 gives 0x6700, so true, while 0x6A82 gives 0x6200, so false; null when there
            // is no result.
            val usedPaceFallbackDuringBapDphRead =
                result?.pages?.filterIsInstance<ReadResult.Tally>()?.any { page ->
                    val sw = page.code.toInt()
                    (sw and 0x6700) == 0x6700
                }
            val rid = request.readIDSession
            val resolvedFailure = failure ?: failureFor(status)
            // A reason code is sent only for READ_ERROR and only when the status carries one.
            val reasonCode =
                if (resolvedFailure == NfcFinishedDataNfc.Failure.READ_ERROR && status?.reasonCode != null) {
                    status?.reasonCode?.name
                } else {
                    null
                }
            // Counts as a retry only when resuming is allowed and the store still holds a payload
            // for this session.
            val isRetry = if (request.allowResumeNFCReading) NfcSessionStore.getPayload(rid) != null else false

            // If the activity was collected, this gets a null context.
            val verdictBuilder = AnalyticsEvents.DeviceState(activityRef.get()?.applicationContext)

            // The time is taken when the event is built, not when the tag was lost.
            val tagLostTimestamp =
                if (status?.reasonCode ==
                    ReaderStatus.ReasonCode.TAG_LOST
                ) {
                    TimeSource.now()
                } else {
                    null
                }

            // The trace log goes in compressed and Base64-encoded, together with the IsoDep
            // capabilities and tech list recorded in onTagDiscovered.
            AnalyticsEvents.sendNfcFinished(
                rid,
                resolvedFailure,
                reasonCode,
                request.allowedFIDs,
                reader?.dataGroupMap,
                reader?.comFileObject,
                reader?.sodFileObject,
                request.accessControlOption,
                request.isExtendedLengthAPDUEnabled,
                request.isPACEPreferredOverBAC,
                if (isRetry) 1 else 0,
                extendedLengthApduUsed,
                isExtendedLengthApduSupported,
                maxTransceiveLength,
                usedPaceFallbackDuringBapDphRead,
                verdictBuilder.batteryLevel,
                verdictBuilder.powerSaveMode,
                with(AnalyticsUtils) { TraceLog.default.exportCompressed().toBase64String() },
                firstReaderStartTime,
                reader?.analyticsSession,
                tagLostTimestamp,
                techList,
                statusByStep,
            )
        }

        private fun registerEacCallback(
            session: NFCSession?,
            eaccaEnabled: Boolean,
        ) {
            // Needs EAC-CA enabled, a session that provides chip-authentication challenges and no
            // existing callback; onTagDiscovered clears it on a session change, so there is one
            // per session id.
            if (eaccaEnabled && session is ChipAuthenticationChallengeProvider && eacCACallback == null) {
                eacCACallback = ChipAuthCallback(session, this)
            }
        }

        private fun registerAdapterReceiver(processor: MrtdAnalyticsLogger) {
            // Locks the same monitor as cancel and onTagDiscovered, and the null check keeps
            // registration to once while receiver is set.
            synchronized(this) {
                if (receiver == null) {
                    val receiver = AdapterStateReceiver(processor)
                    val activity = activityRef.get()
                    activity?.registerReceiver(receiver, IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
                    this.receiver = receiver
                }
            }
        }

        // resetLastRead is true from cancel and false from the task's stopReading. If cancel runs
        // with no reader, CANCELLED is reported. If the task stops, null is passed so failureFor
        // derives the cause from the status. Both clear reader.
        private fun abort(resetLastRead: Boolean) {
            disableReaderMode(activityRef.get())
            unregisterAdapterReceiver()
            reader?.cancel()
            // On cancel with an active reader, nothing is reported here.
            if (reader == null || !resetLastRead) {
                // Reported before reader is cleared, so failureFor and the event still see the
                // task's status and files.
                reportFinished(if (resetLastRead) NfcFinishedDataNfc.Failure.CANCELLED else null)
                reader = null
            }
        }

        private fun postExpiredDialog(activity: Activity) {
            // Posted to the main looper, so the dialog is shown on the UI thread whatever thread
            // started the read.
            Handler(Looper.getMainLooper()).post { showLicenseExpiredDialog(activity) }
        }

        private fun isLicenseExpired(): Boolean {
            // No configured expiry means never expired; a date that fails to parse counts as
            // expired.
            val expiryStr = LicenseConfig.expiryDate ?: return false
            return try {
                // The parsed date is midnight at the start of that day in the default time zone,
                // so a read later on the expiry day already counts as expired.
                val expiryDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(expiryStr)
                expiryDate != null && System.currentTimeMillis() > expiryDate.time
            } catch (e: ParseException) {
                true
            }
        }

        private fun generateAaChallenge(
            session: NFCSession?,
            requiresAA: Boolean,
        ): ByteArray? {
            val challenge: ByteArray?
            if (requiresAA) {
                // Uses the provider's challenge if the NFC session supplies one; otherwise it
                // makes 8 random bytes.
                if (session is ActiveAuthenticationChallengeProvider) {
                    challenge = session.getAAChallenge()
                    Log.i("MRTDManager", "Using server-generated AA challenge")
                } else {
                    val random = SecureRandom()
                    challenge = ByteArray(8)
                    random.nextBytes(challenge)
                    Log.i("MRTDManager", "Using locally generated AA challenge")
                }
            } else {
                challenge = null
            }
            return challenge
        }

        private fun startReading() {
            // If the activity is already gone, nothing is logged and no started or finished event
            // is sent.
            val activity = activityRef.get() ?: return
            val session = request.readIDSession
            // Shared fields and the trace log reset only for a new session id; a retry under the
            // same id keeps them.
            if (session.sessionId != lastSessionId) {
                lastSessionId = session.sessionId
                firstReaderStartTime = TimeSource.now()
                inconsistentNfcStateDetected = false
                isExtendedLengthApduSupported = null
                maxTransceiveLength = null
                techList = null
                TraceLog.default.clear()
                TraceLog.default.setDebugEnabled(request.isDebugModeEnabled)
            }
            val sessionStore = NfcSessionStore
            sessionStore.countRetryIf(session, request.allowResumeNFCReading)
            val context = activity.applicationContext
            // Sent before the license check, so an expired license still yields both a started and
            // a finished event.
            AnalyticsEvents.sendNfcStarted(request.readIDSession.sessionId, request)
            if (isLicenseExpired()) {
                postExpiredDialog(activity)
                reportFinished(NfcFinishedDataNfc.Failure.EXPIRED_SDK)
                return
            }
            // This logger is separate from the processor field; the receiver registered below
            // keeps it.
            val processor = MrtdAnalyticsLogger(context, session)
            val nRetries = sessionStore.getRetries(session)
            processor.logReadAttempt(request, nRetries)
            processor.logBatteryStatus(context)
            processor.sendLogs()
            registerAdapterReceiver(processor)
            registerDecoders()
            enableReaderMode(
                activity,
                this,
                request.nfcReaderModePresenceCheckDelay,
            )
        }

        private fun unregisterAdapterReceiver() {
            synchronized(this) {
                val current = receiver
                if (current != null) {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; it is logged and receiver is still cleared.
                    try {
                        val activity = activityRef.get()
                        activity?.unregisterReceiver(current)
                    } catch (e: IllegalArgumentException) {
                        Log.w("MRTDManager", "Unable to unregister broadcast receiver: " + e.message)
                    }
                    receiver = null
                }
            }
        }

        // Locks the same monitor as onTagDiscovered, so a cancel cannot run partway through
        // setting up a tag.
        @Synchronized
        override fun cancel() {
            abort(true)
        }

        // Called by the NFC system on its own thread for each tag found while reader mode is on.
        @Synchronized
        override fun onTagDiscovered(tag: Tag) {
            processor.logTagInfo(tag)
            val session = request.readIDSession
            val nfcSession = session.nfcSession
            val authenticationChallenge = generateAaChallenge(nfcSession, request.isAAEnabled)
            val id = session.sessionId
            // A new session id drops the callback built for the previous session before
            // registerEacCallback runs.
            if (sessionID == null || sessionID != id) {
                eacCACallback = null // reset existing callback
                sessionID = id
            }
            registerEacCallback(nfcSession, request.isEACCAEnabled)
            // Exceptions from the app callback are logged and ignored, so the read still goes
            // ahead.
            try {
                callback.onTagFound(session, tag)
            } catch (e: Exception) {
                Log.w("MRTDManager", "Exception during onTagFound", e)
            }
            val isoDep = IsoDepHelper.getIsoDep(tag)
            isExtendedLengthApduSupported = isoDep.isExtendedLengthApduSupported()
            maxTransceiveLength = isoDep.getMaxTransceiveLength()
            // Sorted so the reported tech list has a stable order.
            techList = tag.techList?.sorted()
            val readerIsoDep = IsoDepHelper.getIsoDep(tag)
            val task =
                ConcurrentReadingTask(
                    session,
                    request,
                    firstReaderStartTime,
                    processor,
                    eacCACallback,
                    callback,
                    authenticationChallenge,
                    readerIsoDep,
                    stopReading = { abort(false) },
                )
            // The task gets abort(false) as its stop callback, which reports the result and clears
            // reader once it ends.
            task.startReading()
            reader = task
        }

        companion object {
            private fun showLicenseExpiredDialog(activity: Activity) {
                val message =
                    SpannableString(
                        "Your ReadID license has expired. Please contact licensing@vendor.example to extend your license.",
                    )
                // Linkify turns email addresses in the message into links; the movement method set
                // below makes them tappable.
                Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES)
                val dialog = AlertDialog.Builder(activity)
                dialog.setTitle("ReadID")
                dialog.setMessage(message)
                dialog.setPositiveButton(android.R.string.ok, null)
                val alert = dialog.show()
                val messageView = alert.findViewById<TextView>(android.R.id.message)
                // The message view exists only after show(), so it is looked up on the returned
                // dialog.
                messageView!!.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // Built only by registerEacCallback, after the session was checked to be a
        // ChipAuthenticationChallengeProvider; failures go to the read's logger and analytics with
        // the session id.
        class ChipAuthCallback(private val session: NFCSession, private val readSession: ReadSession) : ChallengeSource {
            /**
             * Any throwable from the request is logged and reported, not passed to the caller.
             */
            override fun requestChallenge(dg14Contents: ByteArray) {
                try {
                    (session as ChipAuthenticationChallengeProvider).requestCAChallenge(dg14Contents)
                } catch (e: Throwable) {
                    Log.e("MRTDManager", "Unexpected exception during request for blinded EAC-CA parameters", e)
                    val level = Level.SEVERE
                    readSession.processor.logThrowable(level, e)
                    ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(
                        readSession.request.readIDSession.sessionId,
                        e,
                        level.name,
                    )
                }
            }

            /**
             * Copies the provider's values into a ChipAuthChallenge. A null response means no
             * EAC-CA. An IOException is rethrown after reporting, and any other throwable gives
             * null.
             */
            override fun getCAChallenge(dg14Contents: ByteArray): ChipAuthChallenge? =
                try {
                    val chipAuthenticationChallenge =
                        (session as ChipAuthenticationChallengeProvider).getCAChallenge(dg14Contents)

                    if (chipAuthenticationChallenge == null) {
                        Log.w("MRTDManager", "Received empty response for BlindedCAParameters. Not performing EAC-CA")
                        null
                    } else {
                        Log.i("MRTDManager", "Received valid response for BlindedCAParameters. Performing EAC-CA")
                        ChipAuthChallenge(
                            chipAuthenticationChallenge.keyId,
                            chipAuthenticationChallenge.oid,
                            chipAuthenticationChallenge.ephemeralPublicKey,
                            chipAuthenticationChallenge.challenge,
                        )
                    }
                } catch (t: Throwable) {
                    Log.e("MRTDManager", "Unexpected exception during request for blinded EAC-CA parameters", t)
                    val level = Level.SEVERE
                    readSession.processor.logThrowable(level, t)
                    ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(
                        readSession.request.readIDSession.sessionId,
                        t,
                        level.name,
                    )
                    if (t is IOException) throw t else null
                }
        }

        // Flags an inconsistent NFC state when a TURNING_ON broadcast arrives while the adapter
        // already reports enabled.
        private class AdapterStateReceiver(private val logger: MrtdAnalyticsLogger) : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val adapter = context.getNfcAdapter()
                // A broadcast without the state extra is read as STATE_OFF, which never sets the
                // flag.
                val state =
                    intent.getIntExtra(
                        NfcAdapter.EXTRA_ADAPTER_STATE,
                        NfcAdapter.STATE_OFF,
                    )
                if (adapter != null && adapter.isEnabled) {
                    if (state == NfcAdapter.STATE_TURNING_ON) {
                        inconsistentNfcStateDetected = true
                        logger.logNfcServiceAbnormal()
                        logger.sendLogs()
                    }
                }
            }
        }
    }

    /**
     * Every IsoDep lookup in this object goes through this one method.
     */
    object IsoDepHelper {
        @JvmStatic
        fun getIsoDep(tag: Tag): IsoDep = IsoDep.get(tag)
    }
}
