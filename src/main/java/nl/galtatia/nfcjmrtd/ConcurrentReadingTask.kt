package nl.galtatia.nfcjmrtd

import android.nfc.tech.IsoDep
import android.util.Log
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG7File
import nl.galtatia.analytics.ReadIDOperationalAnalyticsManager
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.mrtd.CardReader
import nl.galtatia.mrtd.LdsConfig
import nl.galtatia.mrtd.LdsConfigBuilder
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.ReadResult
import nl.galtatia.mrtd.TaggedData
import nl.galtatia.mrtd.TraceLog
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.SessionType
import nl.galtatia.mrtd.util.Cancellable
import net.sf.scuba.smartcards.CardService
import passport.access.ChallengeSource
import passport.access.DocumentVerifier
import reader.DocumentVerifierBuilder
import passport.access.JmrtdSecurityProvider
import access.PassportLogger
import passport.access.ReaderCallbacks
import passport.access.ReaderSession
import reader.ReaderSessionBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import passport.nfc.NfcSessionStore
import passport.nfc.TimeSource
import app.document2.DocumentInterpreter
import app.document2.DocumentInterpreter2
import app.passport.BytesSource
import app.passport.ComFile
import app.passport.Dg11File
import app.passport.Dg12File
import app.passport.Dg1File
import app.nfc.analytics.NfcEventMapper.MetricType
import result.AccessKeyType
import result.DocumentNamespace
import result.AuthenticationStatus
import result.PresentationResult
import nl.galtatia.mrtd.model.ConsolidatedDocumentContentContributor
import converters.ModelConverters
import analytics.AnalyticsEvents
import executors.ExecutorPool
import java.io.Serializable
import java.security.Security
import java.security.spec.KeySpec
import java.util.EnumMap
import java.util.TreeMap
import java.util.concurrent.Future
import java.util.logging.Level

/**
 * Reads a document with a [CardReader] and processes the callbacks from it.
 */
internal class ConcurrentReadingTask(
  private val readIDSession: ReadIDSession,
  private val mrtdReadRequest: MRTDReadRequest,
  private val analyticsContext: TimeSource.TimeStamp?,
  private val analyticsLogger: MrtdAnalyticsLogger,
  private val readerConfig: ChallengeSource?,
  private val mrtdProgressCallback: MRTDProgressCallback,
  private val initialBytes: ByteArray?,
  private val isoDep: IsoDep,
  private val stopReading: () -> Unit,
) : ReaderCallbacks, Cancellable {

  /**
   * The connection timeout never drops below MIN_TIMEOUT; e.g. an IsoDep timeout of 1000 ms gives
   * a base of 2000 ms.
   */
  private val baseTimeout: Int = maxOf(isoDep.timeout, MIN_TIMEOUT)
  /**
   * The request's minimal timeout only raises the value, so minimalTimeout is always at least
   * baseTimeout.
   */
  private val minimalTimeout: Int = maxOf(mrtdReadRequest.nfcMinimalIsoDepTimeout, baseTimeout)
  private val nfcSession: NFCSession = readIDSession.nfcSession
  /**
   * Reference to the [CardReader] used for reading.
   * Set by the reading task started in [startReading].
   */
  private var reader: CardReader? = null
  /**
   * Errors from the verifier and the reader are logged and sent to analytics. They do not stop the
   * read.
   */
  private val logCallback = PassportLogger { l, t ->
    reportReaderError(this, l, t)
  }
  /**
   * Reference to the [DocumentVerifier] used to verify the document.
   * Created in the initializer.
   */
  private val verifier: DocumentVerifier

  /**
   * Initializer.
   * NB: adds security provider!
   */
  init {
    // The connection starts at minimalTimeout, and setFileId and sendApdu switch between the two
    // timeouts around each data group.
    isoDep.timeout = minimalTimeout
    analyticsLogger.logDeviceProperties(isoDep)

    Security.addProvider(BouncyCastleProvider())
    // The verifier is built while the provider token is held, and the finally block releases the
    // token even when building throws.
    val token = JmrtdSecurityProvider.acquire()
    verifier = try {
      DocumentVerifierBuilder()
        .build(mrtdReadRequest.trustedCertStores, logCallback)
    } finally {
      JmrtdSecurityProvider.release(token)
    }

    // The session step is advanced only after the verifier exists, so a failed build leaves the
    // step unchanged.
    NfcSessionStore.advanceStep(readIDSession)
  }

  /**
   * Creates the document builder for the requested document type on the executor.
   */
  private fun scheduleInit() {
    // The builder is created on a separate executor and is not ordered with the reading task.
    // Callbacks that arrive before it exists use the null builder and skip interpretation.
    ExecutorPool.forTimeout(isoDep.timeout).executor().execute {
      initDocumentBuilder(this)
    }
  }

  /**
   * Converts the raw data groups as computed by the reader to the format used by the callback.
   */
  private fun convertDataGroups(dataGroupsRaw: Map<Int, TaggedData>): Map<Int, ByteArray> =
    dataGroupsRaw.mapValues { (_, v) -> v.data }

  /**
   * Builds the input for the call to [CardReader.read].
   */
  private fun buildReadParams(
    config: MRTDReadRequest,
    comBytes: ByteArray?
  ): LdsConfig {
    // The triple holds (bacAllowed, pacePreferred, bothAllowed). BAC_ONLY gives (true, false,
    // false), PACE_ONLY gives (false, true, false), and every other option allows both, with the
    // PACE preference taken from the request.
    val readOrder = when (mrtdReadRequest.accessControlOption) {
      MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY -> Triple(true, false, false)
      MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY -> Triple(false, true, false)
      else -> Triple(true, mrtdReadRequest.isPACEPreferredOverBAC, true)
    }
    val (bacAllowed, pacePreferred, bothAllowed) = readOrder
    return LdsConfigBuilder()
      .g(config.documentType?.let { ModelConverters.toLdsDocumentType(it) })
      .f(bacAllowed)
      .m(pacePreferred)
      .i(false)
      .e(config.isBACByDefaultEnabled)
      .d(config.allowedFIDs)
      .c(config.isAAEnabled)
      .b(comBytes)
      .h(config.isEACCAEnabled)
      .j(false)
      .o(false)
      .l(if (config.isExtendedLengthAPDUEnabled) 65536 else 256)
      .k(
        if (config.isExtendedLengthAPDUEnabled) config.extendedLengthMaxBufferBlockSize
        else 223,
      )
      .n(bothAllowed).build()
  }

  /**
   * Creates the parameter object for the read operation.
   */
  private fun buildAuthConfig(readerConfig: MRTDReadRequest): ReaderSession =
    ReaderSessionBuilder()
      .c(readerConfig.isDSCSEnabled)
      .b(readerConfig.isAAEnabled)
      .d(readerConfig.isEACCAEnabled)
      .build()

  /**
   * Submits the reading task to the executor service.
   */
  private fun submitReadingTask() {
    // The pool is chosen from the current connection timeout, which is minimalTimeout at this
    // point.
    readingFuture = ExecutorPool.forTimeout(isoDep.timeout).futureExecutor().submit { runReadingTask(this) }
  }

  // mutable state used by the callback
  private var documentType: DocumentType? = null
  private var sodBytes: ByteArray? = null

  var comFileObject: Any? = null
    private set  // COMFile or ComFile
  var sodFileObject: Any? = null
    private set
  private var eDLDocumentBuilder: DocumentInterpreter? = null
  private var icaoDocumentBuilder: DocumentInterpreter2? = null

  /** Whether the access control result was already recorded. */
  private var accessControlReported = false

  /** Timestamp taken when a document is detected */
  var analyticsSession: TimeSource.TimeStamp? = null
    private set

  /** Parsed data groups by number */
  val dataGroupMap = TreeMap<Int, Any>()

  /** Reader status per reading step */
  val statusByStep = EnumMap<MetricType, ReadResult>(MetricType::class.java)

  /** Future of the submitted reading task */
  private var readingFuture: Future<*>? = null

  /**
   * Starts the reading operation of a document in the background.
   */
  fun startReading() {
    scheduleInit()
    submitReadingTask()
  }

  /**
   * Called before access control starts.
   *
   * @param accessControlType the type of access control that will be used.
   * @param keySpec the key spec that will be used.
   */
    override fun setupAccessKey(
        accessControlType: AccessKeyType,
        keySpec: KeySpec
    ) {
        try {
            mrtdProgressCallback.onAccessControlStart(readIDSession, keySpec)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onAccessControlStart callback", t)
            ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
        }
    }

    /**
     * Called when access control has finished.
     *
     * @param type the type of access control that was used.
     * @param keySpec the key spec used.
     * @param readerAccessControlStatus the access control result.
     * @param extendedReaderStatus the reader status after access control.
     */
    override fun performBac(
        type: AccessKeyType,
        keySpec: KeySpec,
        readerAccessControlStatus: PresentationResult,
        extendedReaderStatus: ReadResult
    ) {
        val sdkStatus = ModelConverters.toAccessControlStatus(readerAccessControlStatus)
        // Only the first access control result is recorded in the session store. Later calls still
        // update statusByStep, the analytics log and the session status.
        if (!accessControlReported) {
            NfcSessionStore.recordAccessControl(
                readIDSession,
                ModelConverters.toAccessControlType(type),
                sdkStatus,
                extendedReaderStatus.getStatus()
            )
            accessControlReported = true
        }
        statusByStep[MetricType.ACCESS_CONTROL] = extendedReaderStatus
        analyticsLogger.logAccessControl(sdkStatus, extendedReaderStatus)
        val readerStatus = extendedReaderStatus.getStatus()
        // Any status other than READING counts as a failed access control attempt.
        if (readerStatus != ReaderStatus.READING) {
            nfcSession.onBACFailed()
        }
        nfcSession.setAccessControlStatus(sdkStatus)
        try {
            mrtdProgressCallback.onAccessControlFinished(
                readIDSession,
                keySpec,
                sdkStatus,
                readerStatus
            )
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onAccessControlFinished callback", t)
            ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
        }
    }

    /**
     * Called when reading the document has finished.
     *
     * @param type the document type.
     * @param dataGroups the data groups that were read, by number.
     * @param accessControlStatus the access control result.
     * @param verificationStatus the verification result.
     * @param extendedReaderStatus the final reader status.
     * @param callbackData data that is stored for resuming a read; may be null.
     */
    override fun readDataGroups(
        type: DocumentNamespace,
        dataGroups: Map<Int, TaggedData>,
        accessControlStatus: PresentationResult,
        verificationStatus: AuthenticationStatus,
        extendedReaderStatus: ReadResult,
        callbackData: Serializable?
    ) {
        statusByStep[MetricType.DOCUMENT] = extendedReaderStatus
        // stopReading runs before the session payload, logs and the final callback, so it happens
        // even if a later step throws.
        stopReading()
        val readStatus = extendedReaderStatus.getStatus()
        // A BAC result is recorded here only when no access control was reported, PACE was not
        // preferred, the outcome is UNKNOWN and not blocked, and the read failed fatally because
        // the application could not be selected. This keeps a failed selection from leaving the
        // session with no access control entry.
        if (!accessControlReported &&
            MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED != mrtdReadRequest.accessControlOption &&
            PresentationResult.PresentationOutcome.UNKNOWN == accessControlStatus.getOutcome() && !accessControlStatus.isBlocked() &&
            ReaderStatus.FAILED_FATAL == readStatus &&
            ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID == readStatus.getReasonCode()
        ) {
            // Selecting the application failed before any access control result was recorded.
            NfcSessionStore.recordAccessControl(
                readIDSession,
                AccessControlType.BAC,
                ModelConverters.toAccessControlStatus(accessControlStatus),
                readStatus
            )
            accessControlReported = true
        }
        // The resume payload is stored for every outcome and may be null; runReadingTask reads it
        // back only when allowResumeNFCReading is set.
        NfcSessionStore.setPayload(readIDSession, callbackData)
        analyticsLogger.logNfcTraceLog(TraceLog.default.exportCompressed())
        analyticsLogger.logReadStatus(mrtdReadRequest, extendedReaderStatus, analyticsContext, analyticsSession)
        analyticsLogger.sendLogs()

        try {
            // LIGHT sessions never receive SOD bytes or data groups, in this callback or in
            // onLDSFinished, onDGFinished and onLDSStart.
            if (readIDSession.sessionType == SessionType.LIGHT) {
                mrtdProgressCallback.onDocumentFinished(
                    readIDSession,
                    null,
                    null,
                    readStatus
                )
            } else {
                mrtdProgressCallback.onDocumentFinished(
                    readIDSession,
                    sodBytes,
                    convertDataGroups(dataGroups),
                    readStatus
                )
            }
        } catch (t: Throwable) {
          Log.e("ConcurrentReadingTask", "Exception in onDocumentFinished callback", t)
          ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
        }
    }

  /**
   * The reader is cancelled first so that a blocking card exchange can end. The future is then
   * interrupted only while it is still pending.
   */
  override fun cancel() {
    reader?.cancel()
    val future = readingFuture
    if (future != null && !future.isCancelled && !future.isDone) {
      future.cancel(true)
    }
  }

    /**
     * Called when the data groups of the LDS have been buffered.
     *
     * @param dataGroups the data groups that were read, by number.
     * @param extendedReaderStatus the reader status after buffering.
     */
    override fun storeDataGroups(
        dataGroups: Map<Int, TaggedData>,
        extendedReaderStatus: ReadResult
    ) {
        val dgs = convertDataGroups(dataGroups)
        statusByStep[MetricType.LDS_BUFFERING] = extendedReaderStatus
        analyticsLogger.logLdsBufferingResult(dataGroupMap, dgs, extendedReaderStatus)
        try {
            if (readIDSession.sessionType == SessionType.LIGHT) {
                mrtdProgressCallback.onLDSFinished(
                    readIDSession,
                    null,
                    null,
                    extendedReaderStatus.getStatus()
                )
            } else {
                mrtdProgressCallback.onLDSFinished(
                    readIDSession,
                    sodBytes,
                    dgs,
                    extendedReaderStatus.getStatus()
                )
            }
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onLDSFinished callback", t)
            ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
        }
    }

    /**
     * Called when a document is detected; resets the state kept for the previous document.
     *
     * @param readerDocumentType the type of the detected document.
     */
    override fun selectApplet(readerDocumentType: DocumentNamespace) {
      // A detected document resets all state kept for the previous one, so data groups, statuses
      // and the COM and SOD files from an earlier document cannot leak into this read.
      val type = ModelConverters.toDocumentType(readerDocumentType)
      documentType = type
      nfcSession.onDocumentStart(type)
      analyticsSession = TimeSource.now()
      dataGroupMap.clear()
      statusByStep.clear()
      comFileObject = null
      sodFileObject = null
      sodBytes = null
      analyticsLogger.logTagFound()
      try {
        mrtdProgressCallback.onDocumentStart(readIDSession, type)
      } catch (t: Throwable) {
        Log.e("ConcurrentReadingTask", "Exception in onDocumentStart callback", t)
        ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
      }
    }

    /**
     * Called when a data group has been read.
     *
     * @param fileId the data group number.
     * @param parsingResult the parsed data group; may be null.
     * @param toChip the raw bytes of the data group; may be null.
     * @param extendedReaderStatus the reader status after reading the data group.
     */
    override fun sendApdu(
        fileId: Int,
        parsingResult: Any?,
        toChip: ByteArray?,
        extendedReaderStatus: ReadResult
    ) {
      val readStatus = extendedReaderStatus.getStatus()

      try {
        // Store the data-group data (parsing result).
        if (parsingResult != null) {
          // A null parse result leaves any earlier entry for this data group in place.
          dataGroupMap[fileId] = parsingResult
        }

        if (readStatus != ReaderStatus.READING) {
          nfcSession.onDGFailed(fileId)
        }

        nfcSession.onDGFinished(fileId, toChip)

        // sendApdu relies on selectApplet having run first. If it has not, this throws, and the
        // finally block still restores the timeout and reports the data group.
        val state = documentType ?: throw IllegalArgumentException(
          "DocumentType should have been set in onDocumentStart"
        )
        // The data group is routed by the type the chip reports. The builders were created from
        // the requested type, so a mismatch leaves the matching builder null and the data group is
        // ignored.
        when (state) {
          DocumentType.ICAO_MRTD -> handleIcaoDataGroup(fileId, parsingResult)
          DocumentType.EU_EDL -> handleEdlDataGroup(fileId, parsingResult)
        }

        // Consolidate identity data
        val identityData = readIDSession.consolidatedIdentityData
          ?: ConsolidatedIdentityData().also { readIDSession.consolidatedIdentityData = it }
        // The identity data object is created lazily on the first data group and then merged into
        // after every data group.
        ConsolidatedDocumentContentContributor.contributeTo(identityData, readIDSession)
      } finally {
        // Restore the default timeout for the ISO DEP connection.
        isoDep.timeout = minimalTimeout

        // onDGFinished is always delivered, even when storing or merging the data group throws.
        try {
          if (readIDSession.sessionType == SessionType.LIGHT) {
            mrtdProgressCallback.onDGFinished(readIDSession, fileId, null, readStatus)
          } else {
            mrtdProgressCallback.onDGFinished(readIDSession, fileId, toChip, readStatus)
          }
        } catch (t: Throwable) {
          Log.e("ConcurrentReadingTask", "Exception in onDGFinished callback", t)
          ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
        }
      }
    }

  private fun handleEdlDataGroup(fileId: Int, parsingResult: Any?) {
    when (fileId) {
      // The cast is safe-nullable, so a null parse result clears the builder's slot. A result of
      // another type throws ClassCastException.
      0x01 -> eDLDocumentBuilder?.setDg1File(parsingResult as Dg1File?)

      0x05 -> eDLDocumentBuilder?.setSignatureFile(parsingResult as BytesSource?)

      0x06 -> eDLDocumentBuilder?.setFaceFile(parsingResult as DG2File?)

      0x0B -> eDLDocumentBuilder?.setDg11File(parsingResult as Dg11File?)

      0x0C -> eDLDocumentBuilder?.setDg12File(parsingResult as Dg12File?)

      else -> Log.e(
        "ConcurrentReadingTask",
        "Not interpreting DG${fileId}: ${parsingResult?.toString()}"
      )
    }
    // The document content is rebuilt after every data group. It is null while the builder has not
    // been created.
    val built = eDLDocumentBuilder?.build()
    readIDSession.documentContent = built
  }

  private fun handleIcaoDataGroup(fileId: Int, parsingResult: Any?) {
    when (fileId) {
      0x01 -> icaoDocumentBuilder?.withDg1(parsingResult as DG1File?)

      0x02 -> icaoDocumentBuilder?.withDg2(parsingResult as DG2File?)

      0x07 -> icaoDocumentBuilder?.withDg7(parsingResult as DG7File?)

      0x0B -> icaoDocumentBuilder?.withDg11(parsingResult as DG11File?)

      0x0C -> icaoDocumentBuilder?.withDg12(parsingResult as DG12File?)

      // Data groups 14 and 15 are accepted without interpretation and without a warning.
      0x0E -> Unit
      0x0F -> Unit
      else -> Log.w(
        "ConcurrentReadingTask",
        "Not interpreting DG${fileId}: ${parsingResult?.toString()}"
      )
    }
    val built = icaoDocumentBuilder?.build()
    readIDSession.documentContent = built
  }

    /**
     * Called before a data group is read.
     *
     * @param fileId the data group number.
     */
    override fun setFileId(fileId: Int) {
      // Use the base timeout while the data group is being read.
      isoDep.timeout = baseTimeout

      try {
          mrtdProgressCallback.onDGStart(readIDSession, fileId)
      } catch (t: Throwable) {
          Log.e("ConcurrentReadingTask", "Exception in onDGStart callback", t)
          ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
      }
    }

  /**
   * Called when verification has finished.
   *
   * @param verificationStatus the verification result.
   * @param extendedReaderStatus the reader status after verification.
   */
  override fun performChipAuth(
    verificationStatus: AuthenticationStatus,
    extendedReaderStatus: ReadResult
  ) {
    val report = ModelConverters.toVerificationStatus(verificationStatus)
    nfcSession.setVerificationStatus(report)
    statusByStep[MetricType.VERIFICATION] = extendedReaderStatus
    analyticsLogger.logVerification(report, extendedReaderStatus)
    // Report verification result
    if (readIDSession !is Committable) {
      AnalyticsEvents.sendNfcVerified(readIDSession.sessionId, report)
    }
    try {
      mrtdProgressCallback.onVerificationFinished(
        readIDSession, extendedReaderStatus.getStatus()
      )
    } catch (t: Throwable) {
      Log.e("ConcurrentReadingTask", "Exception in onVerificationFinished callback", t)
      ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
    }
  }

  /**
   * Called when verification starts.
   */
  override fun reset() {
    try {
      mrtdProgressCallback.onVerificationStart(readIDSession)
    } catch (t: Throwable) {
      Log.e("ConcurrentReadingTask", "Exception in onVerificationStart callback", t)
      ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
    }
  }

  /**
   * Reports reading progress to the progress callback.
   */
  override fun setProgressValues(
    finishedBytes: Int,
    totalBytes: Int,
    dgCount: Int,
    maxDgCount: Int,
    finishedDG: Int
  ) {
    try {
      mrtdProgressCallback.onDGProgress(readIDSession, finishedBytes, totalBytes, dgCount, maxDgCount, finishedDG)
    } catch (t: Throwable) {
      Log.e("ConcurrentReadingTask", "Exception in onDGProgress callback", t)
      ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
    }
  }

  /**
   * Called with the COM and SOD files when reading of the LDS starts.
   *
   * @param dgNumbers the data group numbers.
   * @param dgLengths the data group lengths.
   * @param lengthSetCount passed on to [MRTDProgressCallback.onLDSStart].
   * @param comBytes the raw COM file.
   * @param comFileObject the parsed COM file.
   * @param sodBytes the raw SOD file.
   * @param sodFileObject the parsed SOD file.
   * @param accessControlStatus the access control result.
   * @param verificationStatus the verification result so far.
   * @param extendedReaderStatus the current reader status.
   */
  override fun performAuth(
    dgNumbers: List<*>,
    dgLengths: Map<*, *>,
    lengthSetCount: Int,
    comBytes: ByteArray,
    comFileObject: Any,
    sodBytes: ByteArray,
    sodFileObject: Any,
    accessControlStatus: PresentationResult,
    verificationStatus: AuthenticationStatus,
    extendedReaderStatus: ReadResult
  ) {
    try {
      analyticsLogger.logParsedDataGroup(comFileObject, sodFileObject, sodBytes)
      // An COMFile marks an ICAO document and a ComFile marks an eDL. Anything else is stored
      // but not passed to either builder.
      if (comFileObject is COMFile) {
        icaoDocumentBuilder?.withSod(comFileObject)
        Log.i("ConcurrentReadingTask", "Handle COM for ICAO case")
      } else if (comFileObject is ComFile) {
        eDLDocumentBuilder?.setComFile(comFileObject)
        Log.i("ConcurrentReadingTask", "Handle COM for eDL case")
      }
      this.comFileObject = comFileObject
      this.sodFileObject = sodFileObject
      this.sodBytes = sodBytes

      // Chip authentication support is reported as PACE for ICAO documents and as TAC for eDLs.
      // Only the flag that matches the detected type can be true.
      val paceSupported = documentType == DocumentType.ICAO_MRTD && accessControlStatus.isBACPresent
      val tacSupported = documentType == DocumentType.EU_EDL && accessControlStatus.isBACPresent

      val hasPassedPassiveAuthentication = (verificationStatus.isAAPresent)
      nfcSession.onFeaturesDiscovered(
        hasPassedPassiveAuthentication,
        paceSupported,
        tacSupported,
        verificationStatus.isEACCAPresent,
        accessControlStatus.isPACEPresent
      )
      val report = ModelConverters.toVerificationStatus(verificationStatus)
      val accessStatus = ModelConverters.toAccessControlStatus(accessControlStatus)
      nfcSession.setVerificationStatus(report)
      if (readIDSession.sessionType == SessionType.LIGHT) {
        mrtdProgressCallback.onLDSStart(
          readIDSession, dgLengths,
          lengthSetCount,
          null, null,
          null, null,
          accessStatus,
          report
        )
      } else {
        mrtdProgressCallback.onLDSStart(
          readIDSession,
          dgLengths,
          lengthSetCount,
          comBytes,
          comFileObject,
          sodBytes,
          sodFileObject,
          accessStatus,
          report
        )
      }
      // If onLDSStart throws, onSODFinished is skipped because both calls share one try block.
      nfcSession.onSODFinished(sodBytes, comBytes)
    } catch (t: Throwable) {
      Log.e("ConcurrentReadingTask", "Exception in onLDSStart callback", t)
      ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(readIDSession.sessionId, t)
    }
  }

    private companion object {
      private const val MIN_TIMEOUT = 2_000

      private fun runReadingTask(c: ConcurrentReadingTask) {
        var token: Any? = null
        try {
          // Each reading thread holds its own provider token for the whole read, and the token is
          // released in finally only if it was acquired.
          token = JmrtdSecurityProvider.acquire()
          Thread.currentThread().priority = Thread.MAX_PRIORITY
          val cardService = CardService.getInstance(c.isoDep)
          // With no card service the read ends early. Only the failure is logged, and no finish
          // callback is made.
          if (cardService == null) {
            Log.e("ConcurrentReadingTask", "Could not build service from IsoDep")
            c.analyticsLogger.logReadFailure(c.mrtdReadRequest, c.analyticsContext, c.analyticsSession)
            c.analyticsLogger.sendLogs()
            return
          }
          val authConfig = c.buildAuthConfig(c.mrtdReadRequest)
          var resumeCallbackData: Serializable? = null
          if (c.mrtdReadRequest.allowResumeNFCReading) {
            resumeCallbackData = NfcSessionStore.getPayload(c.readIDSession)
          }
          val reader = CardReader(c.verifier, c.logCallback)
          // The reader is published before read starts so that cancel can reach it while the read
          // blocks.
          c.reader = reader
          reader.read(
            cardService,
            c.mrtdReadRequest.accessKeySpec,
            c.buildReadParams(c.mrtdReadRequest, c.initialBytes),
            authConfig,
            null,
            c,
            c.readerConfig,
            resumeCallbackData
          )
        } catch (e: Exception) {
          Log.w("ConcurrentReadingTask", "Exception in reading task", e)
          val level = Level.SEVERE
          c.analyticsLogger.logThrowable(level, e)
          ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(c.readIDSession.sessionId, e, level.name)
          c.analyticsLogger.handleExceptionCause(e)
          c.analyticsLogger.logReadFailure(c.mrtdReadRequest, c.analyticsContext, c.analyticsSession)
          c.analyticsLogger.sendLogs()
        } finally {
          if (token != null) {
            JmrtdSecurityProvider.release(token)
          }
        }
      }

      private fun reportReaderError(c: ConcurrentReadingTask, level: Level, t: Throwable) {
        Log.e("ConcurrentReadingTask", "Exception in reader or verifier", t)
        c.analyticsLogger.logThrowable(level, t)
        ReadIDOperationalAnalyticsManager.sendExceptionOccurredEvent(c.readIDSession.sessionId, t, level.name)
      }

      private fun initDocumentBuilder(c: ConcurrentReadingTask) {
        Log.i("ConcurrentReadingTask", "DocumentType = ${c.documentType}")
        // The builder follows the requested type, not the detected one. The request must therefore
        // set a type, or the executor task throws.
        when (c.mrtdReadRequest.documentType ?: throw IllegalStateException("Document type is null")) {
          DocumentType.ICAO_MRTD -> {
            c.icaoDocumentBuilder = DocumentInterpreter2()
          }

          DocumentType.EU_EDL -> {
            c.eDLDocumentBuilder = DocumentInterpreter()
          }
        }
      }
    }
  }
