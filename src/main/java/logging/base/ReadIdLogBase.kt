/*
 * Records the facts of one document read into two parallel trees at the same time: a LogMessage of
 * analytics holder objects and a ReadIDSession of model objects. Most public log methods work the
 * same way. They fetch the nested node they need through a getInit helper, which creates and
 * attaches any missing parents. They write the same facts to both trees, with enums stored as
 * objects on the model side and as their names on the holder side. They wrap the work in try/catch
 * and send any failure to log(Level, String?, Throwable?). That method writes to a
 * java.util.logging Logger and also appends exception items to the LogMessage, and to the session
 * when one is attached. Injected mappers turn VIZ captures, passport and driving licence data
 * groups, verification results and access control results into holder objects.
 */
package logging.base

import analytics.ApiHolder
import analytics.CaptureHolder
import analytics.ChipHolder
import analytics.DeviceInfoHolder
import analytics.DocumentMetadataHolder
import analytics.DocumentMetadataQuery
import analytics.ExceptionLogItemHolder
import analytics.ImageCaptureHolder
import analytics.LibHolder
import analytics.MrtdConfigurationPreferencesHolder
import analytics.NfcAttemptHolder
import analytics.NfcPerformanceMetricsHolder
import analytics.NfcStatusCodeCountsHolder
import analytics.OrientationPair
import analytics.PerformanceMetricHolder
import analytics.StatusCodeCount
import analytics.VizCaptureHolder
import analytics.VizHolder
import api.ApiMetadataHolder
import model.Dg1Holder
import document.DocumentHolder
import app.passport.BytesSource
import app.passport.ComFile
import app.passport.Dg11File
import app.passport.Dg12File
import app.passport.Dg1File
import app.passport.DrivingLicenseFile
import java.util.Locale
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import org.jmrtd.lds.AbstractTaggedLDSFile
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG14File
import org.jmrtd.lds.icao.DG15File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG3File
import org.jmrtd.lds.icao.DG5File
import mapping.AccessControlProjector
import mapping.DocumentConverter
import mapping.ModelMapper
import mapping.MrzMapper
import mapping.MrzMapper2
import mapping.ResultConverter
import mapping.VizCaptureConverter
import nl.galtatia.logging.APICallSelector
import nl.galtatia.logging.ImageType
import nl.galtatia.logging.NFCReaderPhase
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.logging.data.MRZOCR
import nl.galtatia.logging.data.NFC
import nl.galtatia.logging.data.NFCDeviceOrientation
import nl.galtatia.logging.data.Orientation
import nl.galtatia.logging.data.VIZCaptureTrace
import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.AccessControlLimitation
import nl.galtatia.mrtd.model.AccessControlPreference
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.ChipType
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.ExceptionLogItem
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences
import nl.galtatia.mrtd.model.NFCAttempt
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount
import nl.galtatia.mrtd.model.NFCPerformanceMetric
import nl.galtatia.mrtd.model.NFCReadLocation
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VIZ
import nl.galtatia.mrtd.model.VIZCapture
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata

/**
 * Abstract base that owns both output trees and the mappers. Callers can invoke the log methods in
 * any order, because every node is created on first use. The ThrowableNotThrown suppression covers
 * logNFCCommunicationStatusCode, which builds IllegalArgumentException objects only to pass them
 * to log() without throwing them.
 */
@Suppress("ThrowableNotThrown")
abstract class ReadIdLogBase(
    var logMessage: LogMessage,
    session: ReadIDSession?,
    private val projectionSupport: MrzMapper2,
    private val miscProjector: ModelMapper,
    private val icaoDataGroupsProjector: MrzMapper,
    private val edlDataGroupsProjector: ResultConverter,
    private val accessControlProjector: AccessControlProjector,
    private val verificationProjector: DocumentConverter,
    private val vizProjector: VizCaptureConverter
) {

    /**
     * Wires in the shared instance of each mapper. The primary constructor takes the mappers as
     * parameters, so a caller can supply other instances.
     */
    constructor(logMessage: LogMessage, session: ReadIDSession?) : this(
        logMessage,
        session,
        MrzMapper2.getInstance(),
        ModelMapper.getInstance(),
        MrzMapper.getInstance(),
        ResultConverter.instance,
        AccessControlProjector.getInstance(),
        DocumentConverter.getInstance(),
        VizCaptureConverter.getInstance()
    )

    internal val logLevel: Level = Level.INFO
    /**
     * Replaceable through setLogger. isLoggable and log read this field on every call, so a
     * replacement applies from the next call on.
     */
    private var logger =
        Logger.getLogger(ReadIdLogBase::class.java.name)

    /**
     * The attached model session. Assigning it also tries to copy its sessionId into
     * logMessage.identifier. Assigning null leaves the identifier unchanged.
     */
    var readIDSession: ReadIDSession? = null
        set(value) {
            // The field is stored before the UUID parse, so the new session is kept even when its
            // id cannot be parsed.
            field = value
            if (value != null) {
                val sessionId = value.sessionId
                if (sessionId != null) {
                    try {
                        // A sessionId that is not in UUID form makes UUID.fromString throw
                        // IllegalArgumentException, which is caught below. In that case logMessage
                        // keeps its previous identifier, while the session is still attached.
                        logMessage.identifier = UUID.fromString(sessionId)
                    } catch (ignored: RuntimeException) {
                    }
                }
            }
        }

    /**
     * Assigning inside init runs the custom setter, so a session passed to the constructor also
     * sets the LogMessage identifier. A plain property initializer would store the value without
     * running the setter.
     */
    init {
        readIDSession = session
    }

    /**
     * Swaps the Logger. Both the level check in isLoggable and the output of log() then use the
     * new one.
     */
    internal fun setLogger(logger: Logger) {
        this.logger = logger
    }

    /**
     * Get-or-create helper: returns the existing ApiHolder, or attaches a new one to logMessage.
     * Repeated calls share a single instance. The other getInit helpers below follow the same
     * pattern for their own node.
     */
    private fun getInitLogMessageApi(): ApiHolder {
        var apiHolder = logMessage.api
        if (apiHolder == null) {
            apiHolder = ApiHolder()
            logMessage.api = apiHolder
        }
        return apiHolder
    }

    /**
     * Creates a session on demand through the property setter, so model-side writes never meet a
     * null session. The exception logging methods do not call this: they add to the session only
     * when one is already attached.
     */
    private fun getInitReadIdSession(): ReadIDSession {
        var session = readIDSession
        if (session == null) {
            session = ReadIDSession()
            readIDSession = session
        }
        return session
    }

    /**
     * First link of the model chain ReadIDSession, then API, then Metadata. Each level is created
     * only when it is absent.
     */
    internal fun getInitAPIModel(): API {
        val readIDSession = getInitReadIdSession()
        var api = readIDSession.api
        if (api == null) {
            api = API()
            readIDSession.api = api
        }
        return api
    }

    /**
     * A single call can create the session, the API and the Metadata. The METADATA_* selectors in
     * logModel store their APICall here.
     */
    internal fun getInitAPIMetadataModel(): Metadata {
        val api = getInitAPIModel()
        var metadata = api.metadata
        if (metadata == null) {
            metadata = Metadata()
            api.metadata = metadata
        }
        return metadata
    }

    /**
     * Front VIZ capture on the model side, created inside the VIZ node from getInitVizModel.
     * logVIZCapture may later replace it with a caller-supplied object.
     */
    internal fun getInitFrontVizCaptureModel(): VIZCapture {
        val viz = getInitVizModel()
        var front = viz.front
        if (front == null) {
            front = VIZCapture()
            viz.front = front
        }
        return front
    }

    /**
     * Same get-or-create step for the back capture slot of the model VIZ node.
     */
    internal fun getInitBackVizCaptureModel(): VIZCapture {
        val viz = getInitVizModel()
        var back = viz.back
        if (back == null) {
            back = VIZCapture()
            viz.back = back
        }
        return back
    }

    /**
     * Same get-or-create step for the custom capture slot of the model VIZ node.
     */
    internal fun getInitCustomVizCaptureModel(): VIZCapture {
        val viz = getInitVizModel()
        var custom = viz.custom
        if (custom == null) {
            custom = VIZCapture()
            viz.custom = custom
        }
        return custom
    }

    /**
     * Maps each ImageType to its holder-side VIZ capture. The when is an exhaustive expression
     * over the enum, so a new ImageType constant stops compilation here until it is handled.
     */
    internal fun getInitVizCapture(imageType: ImageType): VizCaptureHolder {
        return when (imageType) {
            ImageType.FRONT -> getInitFrontVizCapture()
            ImageType.BACK -> getInitBackVizCapture()
            ImageType.CUSTOM -> getInitCustomVizCapture()
        }
    }

    /**
     * LibHolder on the LogMessage. It receives version strings, the mobile country code, the MRTD
     * configuration copy and the preferences.
     */
    internal fun getInitLib(): LibHolder {
        var libHolder = logMessage.lib
        if (libHolder == null) {
            libHolder = LibHolder()
            logMessage.lib = libHolder
        }
        return libHolder
    }

    /**
     * Model-side Lib, attached to the session and created together with the session when needed.
     */
    internal fun getInitLibModel(): Lib {
        val readIDSession = getInitReadIdSession()
        var lib = readIDSession.lib
        if (lib == null) {
            lib = Lib()
            readIDSession.lib = lib
        }
        return lib
    }

    /**
     * Holder-side preferences nested under LibHolder. They store enum names, not enum values.
     */
    internal fun getInitMRTDConfigurationPreferences(): MrtdConfigurationPreferencesHolder {
        val libHolder = getInitLib()
        var preferences = libHolder.mrtdConfigurationPreferences
        if (preferences == null) {
            preferences = MrtdConfigurationPreferencesHolder()
            libHolder.mrtdConfigurationPreferences = preferences
        }
        return preferences
    }

    /**
     * Model-side preferences nested under Lib. They store the enum values themselves.
     */
    internal fun getInitMRTDConfigurationPreferencesModel(): MRTDConfigurationPreferences {
        val lib = getInitLibModel()
        var mrtdConfigurationPreferences = lib.mrtdConfigurationPreferences
        if (mrtdConfigurationPreferences == null) {
            mrtdConfigurationPreferences = MRTDConfigurationPreferences()
            lib.mrtdConfigurationPreferences = mrtdConfigurationPreferences
        }
        return mrtdConfigurationPreferences
    }

    /**
     * Holder-side API metadata, two levels down: first the ApiHolder, then its metadata.
     * logReadIDAnalytics fills it with mapped API calls.
     */
    internal fun getInitAPIMetadata(): ApiMetadataHolder {
        val apiHolder = getInitLogMessageApi()
        var metadataHolder = apiHolder.metadata
        if (metadataHolder == null) {
            metadataHolder = ApiMetadataHolder()
            apiHolder.metadata = metadataHolder
        }
        return metadataHolder
    }

    /**
     * DocumentHolder collects the mapped data groups: the ICAO DG files, the driving licence
     * files, and the SOD protocol context.
     */
    internal fun getInitDocument(): DocumentHolder {
        var documentHolder = logMessage.document
        if (documentHolder == null) {
            documentHolder = DocumentHolder()
            logMessage.document = documentHolder
        }
        return documentHolder
    }

    /**
     * Holder-side document metadata. It receives enum names, timestamps and the last metadata
     * query.
     */
    internal fun getInitDocumentMetadata(): DocumentMetadataHolder {
        var metadataHolder = logMessage.documentMetadata
        if (metadataHolder == null) {
            metadataHolder = DocumentMetadataHolder()
            logMessage.documentMetadata = metadataHolder
        }
        return metadataHolder
    }

    /**
     * NFC here is the logging data type. The model type of the same simple name is written out
     * with its full package below to keep the two apart.
     */
    private fun getInitNfc(): NFC {
        var nfc = logMessage.nfc
        if (nfc == null) {
            nfc = NFC()
            logMessage.nfc = nfc
        }
        return nfc
    }

    /**
     * Model-side NFC node of the session. Its lists, such as timestamps, attempts and status code
     * counts, are used directly without null checks.
     */
    private fun getInitNfcModel(): nl.galtatia.mrtd.model.NFC {
        val readIDSession = getInitReadIdSession()
        var nfc = readIDSession.nfc
        if (nfc == null) {
            nfc = nl.galtatia.mrtd.model.NFC()
            readIDSession.nfc = nfc
        }
        return nfc
    }

    /**
     * Holder-side chip node. logChipRead and logNFCTagInfo write to it, and the verification and
     * access control mappers fill its sub-objects.
     */
    private fun getInitChip(): ChipHolder {
        var chipHolder = logMessage.chip
        if (chipHolder == null) {
            chipHolder = ChipHolder()
            logMessage.chip = chipHolder
        }
        return chipHolder
    }

    /**
     * Model-side chip node, kept in step with the holder by logChipRead and logNFCTagInfo.
     */
    private fun getInitChipModel(): Chip {
        val readIDSession = getInitReadIdSession()
        var chip = readIDSession.chip
        if (chip == null) {
            chip = Chip()
            readIDSession.chip = chip
        }
        return chip
    }

    /**
     * Model-side document metadata. Enum values are stored here, and their names go on the holder
     * side.
     */
    private fun getInitDocumentMetadataModel(): DocumentMetadata {
        val readIDSession = getInitReadIdSession()
        var documentMetadata = readIDSession.documentMetadata
        if (documentMetadata == null) {
            documentMetadata = DocumentMetadata()
            readIDSession.documentMetadata = documentMetadata
        }
        return documentMetadata
    }

    /**
     * Orientation data hangs only off the holder-side NFC node. The NFC orientation methods have
     * no model-side counterpart.
     */
    private fun getInitNfcDeviceOrientation(): NFCDeviceOrientation {
        val nfc = getInitNfc()
        var orientation = nfc.deviceOrientation
        if (orientation == null) {
            orientation = NFCDeviceOrientation()
            nfc.deviceOrientation = orientation
        }
        return orientation
    }

    /**
     * Model-side VIZ node that owns the front, back and custom capture slots.
     */
    internal fun getInitVizModel(): VIZ {
        val readIDSession = getInitReadIdSession()
        var viz = readIDSession.viz
        if (viz == null) {
            viz = VIZ()
            readIDSession.viz = viz
        }
        return viz
    }

    /**
     * Holder-side front capture, nested in the VizHolder from getInitViz.
     */
    internal fun getInitFrontVizCapture(): VizCaptureHolder {
        val vizHolder = getInitViz()
        var capture = vizHolder.front
        if (capture == null) {
            capture = VizCaptureHolder()
            vizHolder.front = capture
        }
        return capture
    }

    /**
     * Holder-side back capture, nested the same way.
     */
    internal fun getInitBackVizCapture(): VizCaptureHolder {
        val vizHolder = getInitViz()
        var capture = vizHolder.back
        if (capture == null) {
            capture = VizCaptureHolder()
            vizHolder.back = capture
        }
        return capture
    }

    /**
     * Holder-side custom capture, nested the same way.
     */
    internal fun getInitCustomVizCapture(): VizCaptureHolder {
        val vizHolder = getInitViz()
        var capture = vizHolder.custom
        if (capture == null) {
            capture = VizCaptureHolder()
            vizHolder.custom = capture
        }
        return capture
    }

    /**
     * Starts with all three image slots null. logVIZCapture then fills the slot that matches the
     * image type.
     */
    internal fun getInitVizImages(): VIZImages {
        val readIDSession = getInitReadIdSession()
        var vizImages = readIDSession.vizImages
        if (vizImages == null) {
            vizImages = VIZImages(null, null, null)
            readIDSession.vizImages = vizImages
        }
        return vizImages
    }

    /**
     * Holder-side per-phase status code lists. The model side keeps its own lists, reached through
     * getInitNfcModel.
     */
    internal fun getInitNFCCommunicationStatusCodeCounts(): NfcStatusCodeCountsHolder {
        val nfc = getInitNfc()
        var statusCodeCounts = nfc.nfcCommunicationStatusCodeCounts
        if (statusCodeCounts == null) {
            statusCodeCounts = NfcStatusCodeCountsHolder()
            nfc.nfcCommunicationStatusCodeCounts = statusCodeCounts
        }
        return statusCodeCounts
    }

    /**
     * Gates log(Level, …): below the logger's level, nothing is printed and no exception item is
     * recorded in either tree.
     */
    internal fun isLoggable(level: Level): Boolean {
        return logger.isLoggable(level)
    }

    /**
     * FLUTTER is checked first, so if both marker classes are on the classpath the result is
     * FLUTTER. NOT_FOUND is returned when neither is present.
     */
    private fun detectFramework(): String {
        if (isClassPresent("io.flutter.embedding.engine.plugins.FlutterPlugin")) {
            return "FLUTTER"
        }
        if (isClassPresent("com.facebook.react.ReactApplication")) {
            return "REACT_NATIVE"
        }
        return "NOT_FOUND"
    }

    /**
     * Reports a framework only when the interop adapter class is present. Without that class the
     * result is NOT_FOUND, even if a framework class exists.
     */
    private fun detectWrapper(): String {
        return if (isClassPresent("com.pelmelin.interop.ReadIDInteropAdapterKt")) {
            this.detectFramework()
        } else "NOT_FOUND"
    }

    /**
     * Class.forName loads and initializes the named class. Only ClassNotFoundException is turned
     * into false. Errors such as LinkageError pass through, and catch(Exception) in logApp does
     * not catch them either.
     */
    private fun isClassPresent(qualifiedName: String): Boolean {
        return try {
            Class.forName(qualifiedName)
            true
        } catch (e: ClassNotFoundException) {
            false
        }

    }

    /**
     * Replaces the App entry in both trees. vizStartupCount and the detected framework and wrapper
     * go only to the holder.
     */
    internal fun logApp(packageName: String?, appVersion: String?, customerName: String?, vizStartupCount: Int) {
        try {
            val readIDSession = getInitReadIdSession()
            // The App constructor takes appVersion, customerName, packageName, in a different
            // order from this method's parameters.
            readIDSession.app = App(appVersion, customerName, packageName)
            val app = nl.galtatia.logging.data.App()
            app.packageName = packageName
            app.appVersion = appVersion
            app.customerName = customerName
            app.vizStartupCount = vizStartupCount
            app.multiplatformFramework = detectFramework()
            app.multiplatformWrapper = detectWrapper()
            logMessage.app = app
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception logAppInfo(String?, String?, String?, Int)", e)
        }

    }

    /**
     * Writes the same two flags to the holder chip and the model chip. A null
     * extendedLengthAPDUSupported overwrites any earlier value.
     */
    fun logChipRead(chipRead: Boolean, extendedLengthAPDUSupported: Boolean?) {
        try {
            val chipHolder = getInitChip()
            chipHolder.chipRead = chipRead
            chipHolder.extendedLengthAPDUSupported = extendedLengthAPDUSupported
            val chip = getInitChipModel()
            chip.chipRead = chipRead
            chip.extendedLengthAPDUSupported = extendedLengthAPDUSupported
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception logChipRead(Boolean, Boolean?)", e)
        }

    }

    /**
     * Stores the trace on the holder capture for the given image type, replacing any earlier
     * trace.
     */
    fun log(imageType: ImageType, vizCaptureTrace: VIZCaptureTrace) {
        try {
            val capture = getInitVizCapture(imageType)
            capture.captureTrace = vizCaptureTrace
        } catch (e: Exception) {
            log(Level.SEVERE, "log(ImageType, VIZCaptureTrace)", e)
        }

    }

    fun logVIZDeviceOrientation(imageType: ImageType, screenOrientation: Orientation, physicalOrientation: Orientation) {
        try {
            // A new OrientationPair is stored on each call, so only the most recent screen and
            // physical orientation is kept per image type.
            getInitVizCapture(imageType).deviceOrientation = OrientationPair(screenOrientation, physicalOrientation)
        } catch (e: Exception) {
            log(Level.SEVERE, "logVIZDeviceOrientation(ImageType, Orientation, Orientation)", e)
        }

    }

    /**
     * Records one VIZ capture. The model side takes the given objects as they are. The holder side
     * is built by projectImage, then gains isTD1 and the MRZ OCR extras.
     */
    fun logVIZCapture(
        type: ImageType,
        vizCapture: VIZCapture,
        image: VIZImage?,
        isTD1: Boolean,
        readRates: FloatArray?,
        mrzText: String?,
        customMRZValidator: String? = null
    ) {
        try {
            val viz = getInitVizModel()
            // The caller's VIZCapture replaces whatever the slot held, including an object made
            // earlier by getInit*VizCaptureModel. The image, even when null, overwrites the
            // matching VIZImages slot.
            when (type) {
                ImageType.FRONT -> {
                    viz.front = vizCapture
                    getInitVizImages().frontVizImage = image
                }
                ImageType.BACK -> {
                    viz.back = vizCapture
                    getInitVizImages().backVizImage = image
                }
                ImageType.CUSTOM -> {
                    viz.custom = vizCapture
                    getInitVizImages().customVizImage = image
                }
            }
            // Projection runs before the MRZ block below, because that block reads the image
            // capture holder that this projection and earlier calls fill in.
            projectImage(type, vizCapture, image)
            val vizCaptureHolder = getInitVizCapture(type)
            var captureHolder: CaptureHolder? = vizCaptureHolder.capture
            // The CaptureHolder is created only once per capture type. Later calls reuse it and
            // overwrite just isTD1.
            if (captureHolder == null) {
                captureHolder = CaptureHolder()
                vizCaptureHolder.capture = captureHolder
            }
            captureHolder.isTD1 = isTD1
            val imageCapture = getVizCaptureForImage(type)
            val mrzocr = imageCapture.mrzOcr
            // The scores, assumptionsUsed and customMRZValidator are written only when an MRZOCR
            // entry already exists on the image capture. This method never creates one, unlike
            // logManualKeyUsed.
            if (mrzocr != null) {
                mrzocr.scores = readRates
                mrzocr.assumptionsUsed = mrzText
                mrzocr.customMRZValidator = customMRZValidator
            }
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logVIZCapture", e)
        }

    }

    /**
     * Get-or-create for the ImageCaptureHolder inside a VIZ capture holder. It is shared by the
     * front, back and custom getters below.
     */
    private fun getOrCreateVizCapture(vizCaptureHolder: VizCaptureHolder): ImageCaptureHolder {
        var imageCapture = vizCaptureHolder.imageCapture
        if (imageCapture == null) {
            imageCapture = ImageCaptureHolder()
            vizCaptureHolder.imageCapture = imageCapture
        }
        return imageCapture
    }

    /**
     * Exhaustive dispatch from image type to the image capture holder. projectImage and
     * logVIZCapture use it.
     */
    private fun getVizCaptureForImage(type: ImageType): ImageCaptureHolder {
        return when (type) {
            ImageType.FRONT -> getFrontImageCapture()
            ImageType.BACK -> getBackImageCapture()
            ImageType.CUSTOM -> getCustomImageCapture()
        }
    }

    /**
     * The flag chooses the front capture when true and the back capture when false. The custom
     * capture cannot be chosen here.
     */
    fun logManualKeyUsed(mrzFrontImage: Boolean) {
        try {
            val imageCapture = if (mrzFrontImage) getFrontImageCapture() else getBackImageCapture()
            var mrzocr = imageCapture.mrzOcr
            if (mrzocr == null) {
                mrzocr = MRZOCR()
                imageCapture.mrzOcr = mrzocr
            }
            // Marks the MRZ as keyed in by hand: manualkeyUsed becomes true and ocrUsed false.
            // Both overwrite values set by an earlier OCR result. Only the holder tree is touched.
            mrzocr.manualkeyUsed = true
            mrzocr.ocrUsed = false
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logManualKeyUsed(Boolean)", e)
        }

    }

    private fun getFrontImageCapture(): ImageCaptureHolder {
        return getOrCreateVizCapture(getInitFrontVizCapture())
    }

    private fun getBackImageCapture(): ImageCaptureHolder {
        return getOrCreateVizCapture(getInitBackVizCapture())
    }

    private fun getCustomImageCapture(): ImageCaptureHolder {
        return getOrCreateVizCapture(getInitCustomVizCapture())
    }

    /**
     * Fills the holder capture for the image type from the model capture and the optional image.
     * It has no try/catch of its own, so failures go to the caller, and logVIZCapture catches
     * them.
     */
    internal fun projectImage(
        imageType: ImageType,
        sourceVIZCapture: VIZCapture,
        image: VIZImage?
    ) {
        // With a null image, a null OCR session is passed, so the converter receives only the
        // capture.
        vizProjector.convertCapture(
            sourceVIZCapture,
            image?.vizocrSession,
            getInitVizCapture(imageType)
        )
        val imageCapture = getVizCaptureForImage(imageType)
        // Quality criteria and features are replaced on every call. A null image passes nulls to
        // the converters.
        imageCapture.qualityCriteria = vizProjector.convertQualityCriteria(image?.qualityCriteria)
        imageCapture.features = vizProjector.convertFeatures(image?.features)
        val captureMode: CaptureMode? = image?.captureMode
        // The enum name is stored, or null when there is no image or no capture mode.
        imageCapture.captureMode = captureMode?.name
    }

    /**
     * Lazily created list of exception items on the LogMessage. Both log() overloads that record
     * exceptions append here.
     */
    private fun getExceptionLogItems(): MutableList<ExceptionLogItemHolder> {
        var list =
            logMessage.exceptionLogItems
        if (list == null) {
            list = ArrayList()
            logMessage.exceptionLogItems = list
        }
        return list
    }

    /**
     * Fills device info in both trees and overwrites every field each time. platform is fixed to
     * "android". isEmulator is stored only on the holder.
     */
    internal fun logDeviceInfo(brand: String?, manufacturer: String?, model: String?, osVersion: String?, isEmulator: Boolean?) {
        try {
            var deviceInfoHolder = logMessage.deviceInfo
            if (deviceInfoHolder == null) {
                deviceInfoHolder = DeviceInfoHolder()
                logMessage.deviceInfo = deviceInfoHolder
            }
            deviceInfoHolder.brand = brand
            deviceInfoHolder.manufacturer = manufacturer
            deviceInfoHolder.model = model
            deviceInfoHolder.osVersion = osVersion
            deviceInfoHolder.platform = "android"
            deviceInfoHolder.isEmulator = isEmulator
            val readIDSession = getInitReadIdSession()
            var deviceInfo = readIDSession.deviceInfo
            if (deviceInfo == null) {
                deviceInfo = DeviceInfo()
                readIDSession.deviceInfo = deviceInfo
            }
            deviceInfo.brand = brand
            deviceInfo.manufacturer = manufacturer
            deviceInfo.model = model
            deviceInfo.osVersion = osVersion
            deviceInfo.platform = "android"
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logDeviceInfo(String?, String?, String?, Boolean?)", e)
        }

    }

    /**
     * Writes only to the holder, with no try/catch, so exceptions reach the caller. For example,
     * ["GPU", "CPU"] is sorted and stored as "CPU,GPU", which keeps the string independent of the
     * input order.
     */
    fun logComputeFrameworks(computeFrameworkUsed: String, computeFrameworksSupported: List<String>) {
        val deviceInfoHolder =
            logMessage.deviceInfo
                ?: DeviceInfoHolder().also {
                    logMessage.deviceInfo = it
                }
        deviceInfoHolder.computeFrameworkUsed = computeFrameworkUsed
        deviceInfoHolder.computeFrameworksSupported = computeFrameworksSupported.sorted().joinToString(",")
    }

    /**
     * Has no try/catch. It writes the NFC properties to the holder device info and then the model
     * device info, creating either one when absent.
     */
    fun logDeviceNfcProperties(extendedLengthApduSupported: Boolean, maxTransceiveLength: Int) {
        val deviceInfoHolder =
            logMessage.deviceInfo
                ?: DeviceInfoHolder().also {
                    logMessage.deviceInfo = it
                }
        deviceInfoHolder.extendedLengthApduSupported = extendedLengthApduSupported
        deviceInfoHolder.maxTransceiveLength = maxTransceiveLength
        val readIDSession = getInitReadIdSession()
        val deviceInfo = readIDSession.deviceInfo ?: DeviceInfo().also {
            readIDSession.deviceInfo = it
        }
        deviceInfo.extendedLengthApduSupported = extendedLengthApduSupported
        deviceInfo.maxTransceiveLength = maxTransceiveLength
    }

    /**
     * The model gets the Source enum and the holder its name. Both get the same creation
     * timestamp.
     */
    fun logDocumentMetadataDatabase(source: DocumentMetadata.Source, timestamp: Long) {
        try {
            val metaData = getInitDocumentMetadataModel()
            metaData.source = source
            metaData.creationTimestamp = timestamp
            val metadataHolder = getInitDocumentMetadata()
            metadataHolder.source = source.name
            metadataHolder.creationTimestamp = timestamp
        } catch (e: Exception) {
            log(Level.SEVERE, "public void logDocumentMetaData(ModelDocumentMetadata.Source, Long)", e)
        }
    }

    /**
     * Partial update: each argument left null keeps its earlier value, so several calls can each
     * contribute fields.
     */
    fun logDocumentMetadataInfo(
        nfcChipSupport: NFCChipSupport?,
        location: NFCReadLocation?,
        accessControlLimitation: AccessControlLimitation?,
        accessControlSupport: String?,
        extendedLengthAPDUFallbackSupport: Boolean?,
        fallbackSupportTimestamp: Long?,
        failedBacLocationTimestamp: Long?
    ) {
        try {
            val metadata = getInitDocumentMetadataModel()
            val metadataHolder = getInitDocumentMetadata()
            if (nfcChipSupport != null) {
                metadata.nfcChipSupport = nfcChipSupport
                metadataHolder.nfcChipSupport = nfcChipSupport.name
            }
            if (location != null) {
                metadata.nfcReadLocation = location
                metadataHolder.nfcReadLocation = location.name
            }
            if (accessControlLimitation != null) {
                // accessControlLimitation is written to the model only. The holder side receives
                // no field for it here.
                metadata.accessControlLimitation = accessControlLimitation
            }
            if (accessControlSupport != null) {
                metadata.accessControlSupport = accessControlSupport
                metadataHolder.accessControlSupport = accessControlSupport
            }
            if (extendedLengthAPDUFallbackSupport != null) {
                metadata.extendedLengthAPDUFallbackSupport = extendedLengthAPDUFallbackSupport
                metadataHolder.extendedLengthAPDUFallbackSupport = extendedLengthAPDUFallbackSupport
            }
            // Both timestamps are recorded on the holder side only.
            if (fallbackSupportTimestamp != null) {
                metadataHolder.fallbackSupportTimestamp = fallbackSupportTimestamp
            }
            if (failedBacLocationTimestamp != null) {
                metadataHolder.failedBacLocationTimestamp = failedBacLocationTimestamp
            }
        } catch (e: Exception) {
            log(
                Level.SEVERE,
                "Exception in logDocumentMetadataInfo(NFCChipSupport?, NFCReadLocation?, String?, Boolean?, Long?, Long?)",
                e
            )
        }

    }

    /**
     * Stores a fresh query object on each call, replacing the previous one, unless all three
     * optional arguments are null.
     */
    fun logDocumentMetadataQuery(
        documentCode: String, documentId: String?, functionality: String?, documentType: String?
    ) {
        try {
            // If documentId, functionality and documentType are all null, nothing is stored and
            // any earlier query stays in place.
            if (documentId == null && functionality == null && documentType == null) {
                return
            }
            val metadataHolder = getInitDocumentMetadata()
            val query = DocumentMetadataQuery()
            // The document code is appended to the id: documentId "123" with documentCode "P"
            // becomes "123-P". With a null documentId, the code is dropped and the id stays null.
            query.documentId = if (documentId != null) "$documentId-$documentCode" else null
            query.functionality = functionality
            query.documentType = documentType
            metadataHolder.query = query
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logDocumentMetadataQuery(String?, String?, String?, String?)", e)
        }

    }

    /**
     * Holder-side VIZ node that parents the front, back and custom capture holders.
     */
    private fun getInitViz(): VizHolder {
        var vizHolder = logMessage.viz
        if (vizHolder == null) {
            vizHolder = VizHolder()
            logMessage.viz = vizHolder
        }
        return vizHolder
    }

    /**
     * Adds a mapped copy to the LogMessage list and the original item to the session's list. If no
     * session is attached, or its exceptions list is null, only the LogMessage gets the item, and
     * no session is created.
     */
    internal fun log(loggingExceptionLogItem: ExceptionLogItem) {
        try {
            getExceptionLogItems().add(projectionSupport.copyLogItem(loggingExceptionLogItem))
            val item = readIDSession
            val exceptions = item?.exceptions
                ?: return
            exceptions.add(loggingExceptionLogItem)
        } catch (e: Exception) {
            // Failures go straight to the Logger rather than through log(), so a failing recording
            // step cannot trigger another recording attempt.
            logger.log(Level.SEVERE, "Exception in log(ModelExceptionLogItem)", e)
        }

    }

    /**
     * Same as log(level, "", e) with an empty message, and skipped when the level is not loggable.
     */
    fun log(level: Level, e: Throwable?) {
        if (isLoggable(level)) {
            log(level, "", e)
        }
    }

    /**
     * Logs to java.util.logging first, then records the item. The Logger output is therefore kept
     * even if building or adding an item fails.
     */
    fun log(level: Level, message: String?, e: Throwable?) {
        if (isLoggable(level)) {
            try {
                logger.log(level, message, e)
                // buildLogItem may return null, and then nothing is added to the LogMessage list.
                val logItem = projectionSupport.buildLogItem(e, message, level)
                if (logItem != null) {
                    getExceptionLogItems().add(logItem)
                }
                // A model item is added only when a session is already attached.
                // getInitReadIdSession below then just returns that session.
                if (readIDSession != null) {
                    val item = projectionSupport.createLogItem(e, message, level)
                    item?.let {
                        getInitReadIdSession().exceptions.add(item)
                    }
                }
            } catch (e1: Exception) {
                // The fallback uses the Logger directly, which stops this method from recursing
                // into itself.
                logger.log(Level.SEVERE, "Exception in log(Level, String?, Throwable?)", e1)
            }

        }
    }

    /**
     * Stores the call in both trees. Each step has its own try/catch, so a failure in the model
     * step does not block the analytics step.
     */
    fun log(apiCallSelector: APICallSelector, apiCall: APICall) {
        logModel(apiCallSelector, apiCall)
        logReadIDAnalytics(apiCallSelector, apiCall)
    }

    /**
     * Stores the APICall object itself in the model metadata slot named by the selector, replacing
     * any earlier call.
     */
    internal fun logModel(apiCallSelector: APICallSelector, apiCall: APICall) {
        try {
            when (apiCallSelector) {
                APICallSelector.METADATA_GET_DOCUMENT_INFO -> getInitAPIMetadataModel().getDocumentInfo =
                    apiCall
                APICallSelector.METADATA_GET_DEVICE_INFO -> {
                    getInitAPIMetadataModel().getDeviceInfo = apiCall
                }
            }
        } catch (e: Exception) {
            log(Level.SEVERE, "void logModel(APICallSelector, APICall)", e)
        }

    }

    internal fun logReadIDAnalytics(apiCallSelector: APICallSelector, apiCall: APICall) {
        try {
            // If the mapper returns null, the holder keeps any earlier projection for that
            // selector.
            val projection = miscProjector.mapApiCall(apiCall) ?: return
            when (apiCallSelector) {
                APICallSelector.METADATA_GET_DOCUMENT_INFO -> getInitAPIMetadata().documentInfo = projection
                APICallSelector.METADATA_GET_DEVICE_INFO -> {
                    getInitAPIMetadata().deviceInfo = projection
                }
            }
        } catch (e: Exception) {
            log(Level.SEVERE, "void logReadIDAnalytics(APICallSelector, APICall)", e)
        }

    }

    /**
     * One timestamp is read and shared, so both trees record exactly the same millisecond value
     * for the tag event.
     */
    fun logTagFound() {
        try {
            val timestamp = System.currentTimeMillis()
            val nfc = getInitNfc()
            val readIDSession = getInitNfcModel()
            // appendTimestamp may return a new list, so the result is written back to the holder
            // field.
            nfc.tagFoundTimestamps = appendTimestamp(nfc.tagFoundTimestamps, timestamp)
            readIDSession.tagFoundTimestamps.add(timestamp)
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logTagFound()", e)
        }

    }

    fun logTagLost() {
        try {
            val timestamp = System.currentTimeMillis()
            val nfc = getInitNfc()
            val readIDSession = getInitNfcModel()
            // Same handling as in logTagFound, applied to the tag-lost lists.
            nfc.tagLostTimestamps = appendTimestamp(nfc.tagLostTimestamps, timestamp)
            readIDSession.tagLostTimestamps.add(timestamp)
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logTagLost()", e)
        }

    }

    /**
     * Adds to the existing list and returns it, or starts a one-element list when there is none.
     * For example, null and 1000 give [1000], and [1000] and 1200 give [1000, 1200].
     */
    private fun appendTimestamp(timestamps: MutableList<Long>?, timestamp: Long): MutableList<Long> {
        if (timestamps != null) {
            timestamps.add(timestamp)
            return timestamps
        }
        return mutableListOf(timestamp)
    }

    /**
     * Replaces the tag technology data in both trees. Each string is parsed to a ChipType, and the
     * NfcA and NfcB flags come from the parsed set.
     */
    fun logNFCTagInfo(tagTechnologies: List<String>, readAttempts: Int) {
        try {
            // toSortedSet removes repeated types and orders them by enum declaration order. The
            // input list itself keeps repeats and is stored unchanged below.
            val chipTypes = tagTechnologies.map { parseChipType(it) }.toSortedSet()
            getInitChipModel().chipTypes = chipTypes
            // The holder gets the mapped values of the same set, sorted again after mapping.
            getInitChip().chipTypes = chipTypes.map { miscProjector.mapChipType(it) }.sorted()
            val nfcA = chipTypes.contains(ChipType.NfcA)
            val nfcB = chipTypes.contains(ChipType.NfcB)
            val readIDSession = getInitNfcModel()
            val readIDTagTechnology = readIDSession.tagTechnology
            // The model list is cleared and refilled, so it reflects only the latest call. The
            // holder instead stores the given list reference.
            readIDTagTechnology.clear()
            readIDTagTechnology.addAll(tagTechnologies)
            readIDSession.nfcTypeA = nfcA
            readIDSession.nfcTypeB = nfcB
            readIDSession.readAttempts = readAttempts
            val nfc = getInitNfc()
            nfc.tagTechnology = tagTechnologies
            nfc.nfcTypeA = nfcA
            nfc.nfcTypeB = nfcB
            nfc.readAttempts = readAttempts
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCTagInfo(List<String>, Int)", e)
        }

    }

    /**
     * Uses the text before the first dot, or the whole string when there is no dot, as an exact
     * enum constant name. For example, "NfcA" gives ChipType.NfcA. A name that is not a ChipType
     * constant gives ChipType.Unknown instead of an exception.
     */
    private fun parseChipType(value: String): ChipType {
        return try {
            ChipType.valueOf(
                value.substringBefore(".")
            )
        } catch (e: IllegalArgumentException) {
            ChipType.Unknown
        }

    }

    /**
     * Holder only. A null for either argument overwrites any earlier value.
     */
    fun logNFCBatteryStatus(batterySavingOrLowPowerMode: Boolean?, batteryLevel: Float?) {
        try {
            val nfc = getInitNfc()
            nfc.batterySavingOrLowPowerMode = batterySavingOrLowPowerMode
            nfc.batteryLevel = batteryLevel
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCBatteryStatus(Boolean, Float)", e)
        }

    }

    fun logNFCFindTime(findTime: Long) {
        try {
            // The same find time is written to both trees, overwriting the earlier value.
            getInitNfc().findTime = findTime
            getInitNfcModel().findTime = findTime
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCFindTime(Long)", e)
        }

    }

    fun logNFCReadTime(readTime: Long) {
        try {
            // The same read time is written to both trees, overwriting the earlier value.
            getInitNfc().readTime = readTime
            getInitNfcModel().readTime = readTime
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCReadTime(Long)", e)
        }

    }

    /**
     * Written to both trees. The model property is named isExtendedLengthFallbackTriggered.
     */
    fun logNFCextendedLengthFallbackTriggered(extendedLengthFallbackTriggered: Boolean) {
        try {
            val nfc = getInitNfc()
            val readIDSession = getInitNfcModel()
            nfc.extendedLengthFallbackTriggered = extendedLengthFallbackTriggered
            readIDSession.isExtendedLengthFallbackTriggered = extendedLengthFallbackTriggered
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCextendedLengthFallbackTriggered(Boolean)", e)
        }

    }

    /**
     * Stored on the holder-side NFC node only.
     */
    fun logNFCServiceAbnormalPatternDetected(nfcServiceAbnormalPatternDetected: Boolean) {
        try {
            getInitNfc().nfcServiceAbnormalPatternDetected = nfcServiceAbnormalPatternDetected
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCServiceAbnormalPatternDetected(Boolean)", e)
        }

    }

    /**
     * Holder only, with no try/catch around it.
     */
    fun logNFCUXRedesign(nfcUXRedesign: Boolean) {
        getInitNfc().nfcUxRedesign = nfcUXRedesign
    }

    /**
     * Adds count occurrences of a status code for a phase to both trees, merging runs of the same
     * code. For example, logging 0x9000 once, 0x9000 twice, then 0x6A82 once gives [9000:3,
     * 6A82:1]. A 9000 logged after that starts a new entry, because only the last entry is
     * compared.
     */
    fun logNFCCommunicationStatusCode(readerPhase: NFCReaderPhase, statusCode: Int, count: Int) {
        try {
            // Out-of-range input is reported through log() and then dropped. A code must lie in
            // 0..0xFFFF and count must be at least 1, so 0 is accepted and written as "0000".
            if (statusCode < 0) {
                log(Level.SEVERE, IllegalArgumentException("statuscode is negative: $statusCode"))
                return
            }
            if (count < 1) {
                log(Level.SEVERE, IllegalArgumentException("count is <= 0: $count"))
                return
            }
            if (statusCode > 0xFFFF) {
                log(Level.SEVERE, IllegalArgumentException("statusCode is >65535: $statusCode"))
                return
            }

            // Formats the code as upper-case hex padded to four digits. For example, 36864 gives
            // "9000", 27266 gives "6A82", and 255 gives "FF", then "00FF".
            val hexString = statusCode.toString(16).uppercase(Locale.ROOT)
            val formatted = hexString.padStart(4, '0')

            // Holder-side list for the phase. Its last entry decides between merging and
            // appending.
            val statusCodeCounts = getCommunicationStatusCodeCountsForPhase(readerPhase)
            val modelStatusCodeCount = statusCodeCounts.lastOrNull()
            if (modelStatusCodeCount != null && modelStatusCodeCount.statusCode == formatted) {
                modelStatusCodeCount.count = modelStatusCodeCount.count + count
            } else {
                statusCodeCounts.add(StatusCodeCount(formatted, count))
            }


            // The model side repeats the same merge rule on its own list, so both trees end with
            // the same sequence of entries.
            val modelStatusCodes = this.getCommunicationStatusCodeCounts(readerPhase)
            val loggingStatusCode = modelStatusCodes.lastOrNull()
            if (loggingStatusCode != null && loggingStatusCode.statusCode == formatted) {
                loggingStatusCode.count += count
            } else {
                modelStatusCodes.add(NFCCommunicationStatusCodeCount(formatted, count))
            }
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCCommunicationStatusCode(NFCReaderPhase, int, int)", e)
        }

    }

    /**
     * Holder-side status code list for a phase. The NFC node and its counts holder are created if
     * they do not exist.
     */
    private fun getCommunicationStatusCodeCountsForPhase(phase: NFCReaderPhase): MutableList<StatusCodeCount> {
        val statusCodeCounts = getInitNFCCommunicationStatusCodeCounts()
        return selectStatusCodeCounts(phase, statusCodeCounts)
    }

    /**
     * Exhaustive over the four reader phases. Each phase has its own list, so counts from
     * different phases never merge.
     */
    private fun selectStatusCodeCounts(
        phase: NFCReaderPhase,
        statusCodeCounts: NfcStatusCodeCountsHolder
    ): MutableList<StatusCodeCount> {

        return when (phase) {
            NFCReaderPhase.ACCESS_CONTROL -> statusCodeCounts.accessControl
            NFCReaderPhase.DOCUMENT -> statusCodeCounts.document
            NFCReaderPhase.LDS_BUFFERING -> statusCodeCounts.ldsBuffering
            NFCReaderPhase.VERIFICATION -> statusCodeCounts.verification
        }
    }

    /**
     * Model-side version of the phase selection. The counts object on the model NFC node is used
     * without a null check.
     */
    private fun getCommunicationStatusCodeCounts(phase: NFCReaderPhase): MutableList<NFCCommunicationStatusCodeCount> {
        val statusCodeCounts = getInitNfcModel().nfcCommunicationStatusCodeCounts
        return when (phase) {
            NFCReaderPhase.ACCESS_CONTROL -> statusCodeCounts.accessControl
            NFCReaderPhase.DOCUMENT -> statusCodeCounts.document
            NFCReaderPhase.LDS_BUFFERING -> statusCodeCounts.ldsBuffering
            NFCReaderPhase.VERIFICATION -> statusCodeCounts.verification
        }
    }

    /**
     * Holder only, with no try/catch. The array reference is stored as given.
     */
    fun logNFCTraceLog(traceLog: ByteArray) {
        getInitNfc().nfcTraceLog = traceLog
    }

    fun logNFCTimeouts(timeouts: Int?) {
        try {
            // A null overwrites any earlier timeout count.
            getInitNfc().timeouts = timeouts

        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNFCTimeouts()", e)
        }
    }

    /**
     * Appends one attempt to each tree. The two helpers catch their own failures, so one side can
     * succeed while the other fails.
     */
    fun logNFCAttempt(
        priority: MRTDConfiguration.AccessControlPriority?,
        accessControlSuccess: Boolean?,
        accessControlTime: Long?,
        resumeAttempts: Int?
    ) {
        addNfcModelAttempt(priority, accessControlSuccess, accessControlTime)
        addNfcReadIdAnalyticsAttempt(priority, accessControlSuccess, accessControlTime, resumeAttempts)
    }

    private fun addNfcModelAttempt(
        priority: MRTDConfiguration.AccessControlPriority?,
        accessControlSuccess: Boolean?,
        accessControlTime: Long?
    ) {
        try {
            // The model attempt has no resumeAttempts field. That value goes only to the holder.
            val attempt = NFCAttempt(priority, accessControlSuccess, accessControlTime)
            val session = getInitNfcModel()
            session.attempts.add(attempt)
        } catch (e: Exception) {
            log(Level.SEVERE, "logNFCModelAttempt(AccessControlPriority?, Boolean?, Long?)", e)
        }

    }

    private fun addNfcReadIdAnalyticsAttempt(
        priority: MRTDConfiguration.AccessControlPriority?,
        accessControlSuccess: Boolean?,
        accessControlTime: Long?,
        resumeAttempts: Int?
    ) {
        try {
            // The holder attempt stores the priority by name, or null, and includes
            // resumeAttempts.
            val attempt = NfcAttemptHolder()
            attempt.accessControlPriority = priority?.name
            attempt.accessControlSuccess = accessControlSuccess
            attempt.accessControlTime = accessControlTime
            attempt.resumeAttempts = resumeAttempts
            val loggingSession = getInitNfc()
            // The NFC-level resumeAttempts is overwritten on every attempt, so it holds the value
            // from the latest attempt.
            loggingSession.resumeAttempts = resumeAttempts
            loggingSession.attempts.add(attempt)
        } catch (e: Exception) {
            log(Level.SEVERE, "void logNFCReadIDAnalyticsAttempt(AccessControlPriority?, Boolean?, Long?, Int?)", e)
        }

    }

    fun log(verificationStatus: VerificationStatus) {
        try {
            // The converter fills the chip holder's verification object in place. Nothing on the
            // model side changes here.
            verificationProjector.convertVerificationStatus(verificationStatus, getInitChip().verification)
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in log(VerificationStatus)", e)
        }

    }

    fun log(accessControlStatus: AccessControlStatus) {
        try {
            // The projector writes into the chip holder's accessControl object in place. Only the
            // holder tree is touched.
            accessControlProjector.projectAccessControlStatus(accessControlStatus, getInitChip().accessControl)
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in log(AccessControlStatus)", e)
        }

    }

    /**
     * Records the APDU and byte metrics for one reader phase in both trees. A later call for the
     * same phase replaces the earlier metric instead of adding to it.
     */
    fun log(
        readerPhase: NFCReaderPhase,
        apduExchangedCount: Int,
        bytesReceivedCount: Int,
        bytesSentCount: Int,
        duration: Int,
        maxCommandApduSize: Int,
        maxResponseApduSize: Int,
        errorMessage: String?
    ) {
        try {
            val message = readerPhase.name
            // Every check runs before any metric is built or stored. So if one of them throws, the
            // catch below logs it and neither tree changes for this phase.
            projectionSupport.requireNonNegative(
                apduExchangedCount,
                "Phase $message. APDUsExchanged: %s "
            )
            projectionSupport.requireNonNegative(
                bytesReceivedCount,
                "Phase $message. Received: %s "
            )
            projectionSupport.requireNonNegative(
                bytesSentCount,
                "Phase $message. Sent: %s "
            )
            projectionSupport.requireNonNegative(
                duration,
                "Phase $message. Duration: %s "
            )
            projectionSupport.requireNonNegative(
                maxCommandApduSize,
                "Phase $message. maxCommandAPDUSize: %s "
            )
            projectionSupport.requireNonNegative(
                maxResponseApduSize,
                "Phase $message. maxResponseAPDUSize: %s "
            )
            // Two objects with identical values are built, one for the holder tree and one for the
            // model tree.
            val metricHolder = PerformanceMetricHolder(
                apduExchangedCount,
                bytesReceivedCount,
                bytesSentCount,
                duration,
                maxCommandApduSize,
                maxResponseApduSize,
                errorMessage
            )
            val metric = NFCPerformanceMetric(
                apduExchangedCount,
                bytesReceivedCount,
                bytesSentCount,
                duration,
                maxCommandApduSize,
                maxResponseApduSize,
                errorMessage
            )
            val nfc = getInitNfc()
            val nfcModel = getInitNfcModel()
            var metricsHolder = nfc.nfcPerformanceMetrics
            if (metricsHolder == null) {
                metricsHolder = NfcPerformanceMetricsHolder()
                nfc.nfcPerformanceMetrics = metricsHolder
            }

            val metrics = nfcModel.nfcPerformanceMetrics
            // The metric is placed in the slot for its phase. The model metrics object is used
            // without a null check, while the holder one is created above when missing.
            when (readerPhase) {
                NFCReaderPhase.ACCESS_CONTROL -> {
                    metrics.accessControl = metric
                    metricsHolder.accessControl = metricHolder
                }
                NFCReaderPhase.DOCUMENT -> {
                    metrics.document = metric
                    metricsHolder.document = metricHolder
                }
                NFCReaderPhase.LDS_BUFFERING -> {
                    metrics.ldsBuffering = metric
                    metricsHolder.ldsBuffering = metricHolder
                }
                NFCReaderPhase.VERIFICATION -> {
                    metrics.verification = metric
                    metricsHolder.verification = metricHolder
                }
            }
        } catch (e: Exception) {
            log(
                Level.SEVERE,
                "Exception in log(NFCReaderPhase, Int, Int, Int, Int, Int, Int, String?)",
                e
            )
        }

    }

    /**
     * Holder only. Values other than 1, 11 and 2, including null, store null and clear any earlier
     * configuration.
     */
    fun logNFCDeviceOrientationConfiguration(actFunctionReturns: Int?) {
        // Maps the requested screen orientation value to the configured NFC orientation
        val presentedOrientation =
            when (actFunctionReturns) {
                1 -> NFCDeviceOrientation.ConfigurationOrientation.PORTRAIT_ONLY
                11 -> NFCDeviceOrientation.ConfigurationOrientation.LANDSCAPE_ONLY
                2 -> NFCDeviceOrientation.ConfigurationOrientation.ALLOW_ALL
                else -> null
            }

        val nfc = getInitNfcDeviceOrientation()
        nfc.configuration = presentedOrientation
    }

    /**
     * Accumulates which orientations the NFC screen has been shown in. For example, PORTRAIT then
     * a landscape call gives BOTH, and BOTH never changes back.
     */
    fun logNFCDeviceOrientationPresented(presentedPortrait: Boolean) {
        val nfcDeviceOrientation = getInitNfcDeviceOrientation()
        val previousValue = getInitNfcDeviceOrientation().presented

        // The first call sets PORTRAIT or LANDSCAPE. A call with the other orientation turns the
        // value into BOTH, and a repeat of the same orientation leaves it as it is.
        val value = when (previousValue) {
            null ->
                if (presentedPortrait) {
                    NFCDeviceOrientation.PresentedOrientation.PORTRAIT
                } else {
                    NFCDeviceOrientation.PresentedOrientation.LANDSCAPE
                }
            NFCDeviceOrientation.PresentedOrientation.PORTRAIT ->
                if (presentedPortrait) {
                    NFCDeviceOrientation.PresentedOrientation.PORTRAIT
                } else {
                    NFCDeviceOrientation.PresentedOrientation.BOTH
                }
            NFCDeviceOrientation.PresentedOrientation.LANDSCAPE ->
                if (presentedPortrait) {
                    NFCDeviceOrientation.PresentedOrientation.BOTH
                } else {
                    NFCDeviceOrientation.PresentedOrientation.LANDSCAPE
                }
            NFCDeviceOrientation.PresentedOrientation.BOTH ->
                NFCDeviceOrientation.PresentedOrientation.BOTH
        }

        nfcDeviceOrientation.presented = value
    }

    /**
     * Holder only. Each call overwrites the screen-enter pair.
     */
    fun logNFCDeviceOrientationOnScreenEnter(screenOrientation: Orientation, physicalOrientation: Orientation) {
        getInitNfcDeviceOrientation().screenEnter =
            OrientationPair(screenOrientation, physicalOrientation)
    }

    /**
     * Holder only. Each call overwrites the tag-found pair, so several tags keep only the last
     * one.
     */
    fun logNFCDeviceOrientationOnTagFound(screenOrientation: Orientation, physicalOrientation: Orientation) {
        getInitNfcDeviceOrientation().tagFound =
            OrientationPair(screenOrientation, physicalOrientation)
    }

    /**
     * Holder only. Each call overwrites the screen-exit pair.
     */
    fun logNFCDeviceOrientationOnScreenExit(screenOrientation: Orientation, physicalOrientation: Orientation) {
        getInitNfcDeviceOrientation().screenExit =
            OrientationPair(screenOrientation, physicalOrientation)
    }

    /**
     * A null country code is stored as null in both trees.
     */
    internal fun logMobileCountryCode(networkCountryIso: String?) {
        try {
            getInitLib().mobileCountryCode = networkCountryIso
            getInitLibModel().mobileCountryCode = networkCountryIso
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logMobileCountryCode(String?)", e)
        }

    }

    /**
     * The holder gets a mapped copy with the isDefault flag. The model stores the caller's
     * configuration object itself.
     */
    fun logMrtdConfiguration(configuration: MRTDConfiguration, isDefault: Boolean) {
        try {
            val configurationHolder = miscProjector.copyInto(configuration)
            configurationHolder.isDefault = isDefault
            getInitLib().mrtdConfiguration = configurationHolder
            getInitLibModel().mrtdConfiguration = configuration
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logMrtdConfiguration(MRTDConfiguration, Boolean)", e)
        }

    }

    /**
     * coreVersion is also written by logOcrVersion, so whichever of the two runs last sets it in
     * both trees.
     */
    fun logNfcVersion(coreVersion: String, nfcVersion: String) {
        try {
            val libHolder = getInitLib()
            libHolder.coreVersion = coreVersion
            libHolder.nfcVersion = nfcVersion
            val lib = getInitLibModel()
            lib.coreVersion = coreVersion
            lib.nfcVersion = nfcVersion
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logNfcVersion(String, String)", e)
        }

    }

    /**
     * ocrModelVersion is written to the holder only. The model Lib receives just coreVersion and
     * ocrVersion.
     */
    fun logOcrVersion(coreVersion: String, ocrVersion: String, ocrModelVersion: String?) {
        try {
            val libHolder = getInitLib()
            libHolder.coreVersion = coreVersion
            libHolder.ocrVersion = ocrVersion
            libHolder.ocrModelVersion = ocrModelVersion
            val lib = getInitLibModel()
            lib.coreVersion = coreVersion
            lib.ocrVersion = ocrVersion
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in logOcrVersions(String, String, String?)", e)
        }

    }

    /**
     * The model stores the enum value and the holder stores its name. Both are created under the
     * Lib nodes when missing.
     */
    fun log(accessControlPreference: AccessControlPreference) {
        try {
            getInitMRTDConfigurationPreferencesModel().accessControlPreference = accessControlPreference
            getInitMRTDConfigurationPreferences().accessControlPreference = accessControlPreference.name
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in log(AccessControlPreference)", e)
        }

    }

    /**
     * Same split as the access control preference: the enum on the model, its name on the holder.
     */
    fun log(extendedLengthAPDUPreference: ExtendedLengthAPDUPreference) {
        try {
            getInitMRTDConfigurationPreferencesModel().extendedLengthAPDUPreference = extendedLengthAPDUPreference
            getInitMRTDConfigurationPreferences().extendedLengthAPDUPreference = extendedLengthAPDUPreference.name
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in  log(ExtendedLengthAPDUPreference)", e)
        }

    }

    /**
     * Routes a driving licence file to the mapper that matches its runtime type and stores the
     * result on the DocumentHolder.
     */
    fun log(dataGroup: DrivingLicenseFile) {
        try {
            val documentHolder = getInitDocument()
            // Branches are tested in order and the first match wins. A file that matches none of
            // the listed types is ignored without any log entry.
            when (dataGroup) {
                is Dg1File -> {
                    documentHolder.edlDg1 = edlDataGroupsProjector.fillFromRecord(dataGroup as Dg1File)
                }
                is BytesSource -> {
                    documentHolder.edlBytesSource = edlDataGroupsProjector.fillFromBytes(dataGroup as BytesSource)
                }
                is Dg11File -> {
                    documentHolder.edlDg11 = edlDataGroupsProjector.fillFromMap(dataGroup as Dg11File)
                }
                is Dg12File -> {
                    // DG12 files are passed on with a null signature. The two-argument overload
                    // with a signature must be called directly to supply one.
                    log(dataGroup, null)
                }
                is ComFile -> {
                    documentHolder.edlCom = edlDataGroupsProjector.fillFromList(dataGroup as ComFile)
                }
            }
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in log(DrivingLicenseFile)", e)
        }

    }

    fun log(dataGroup: Dg12File, signature: String?) {
        try {
            val documentHolder = getInitDocument()
            // The signature is passed to the mapper as its candidate argument, and the result
            // replaces any earlier edlDg12.
            documentHolder.edlDg12 = edlDataGroupsProjector.fillFromTextSource(dataGroup, candidate = signature)
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in log(EdlDG12File, String?)", e)
        }

    }

    /**
     * Shortcut with no image type and no quality scores.
     */
    fun log(dg1File: org.jmrtd.lds.icao.DG1File, mrzReadMethod: String?) {
        log(dg1File, null, mrzReadMethod, null)
    }

    /**
     * The mapper fills the shared Dg1Holder in place, so repeated calls update one object instead
     * of replacing it.
     */
    fun log(
        dg1File: org.jmrtd.lds.icao.DG1File,
        mrzFrontImageType: ImageType?,
        mrzReadMethod: String?,
        qualityScores: Array<FloatArray>? = null
    ) {
        try {
            val dg1 = getInitDg1()
            icaoDataGroupsProjector.mapTravelDocument(dg1File, dg1, mrzFrontImageType, mrzReadMethod, qualityScores)
        } catch (e: Exception) {
            log(
                Level.SEVERE,
                "Exception in log(org.jmrtd.lds.icao.DG1File, ImageType?, String?, Array<FloatArray>?)",
                e
            )
        }

    }

    /**
     * The DG1 holder lives inside the DocumentHolder and is created once. Later DG1 calls fill
     * this same instance.
     */
    internal fun getInitDg1(): Dg1Holder {
        val documentHolder = getInitDocument()
        var dg1 = documentHolder.dg1
        if (dg1 == null) {
            dg1 = Dg1Holder()
            documentHolder.dg1 = dg1
        }
        return dg1
    }

    /**
     * signature is used only by DG14, DG15 and SODFile. Unmatched data group types are
     * ignored silently.
     */
    fun log(dataGroup: AbstractTaggedLDSFile, signature: ByteArray? = null) {
        try {
            // Each branch replaces one field on the DocumentHolder. The COMFile result is stored
            // in the dg16 field.
            when (dataGroup) {
                is DG2File -> {
                    getInitDocument().dg2 = icaoDataGroupsProjector.mapSubRecords(dataGroup as DG2File)
                }
                is DG5File -> {
                    getInitDocument().dg5 = icaoDataGroupsProjector.mapSubRecordFlags(dataGroup as DG5File)
                }
                is DG3File -> {
                    getInitDocument().dg3 = icaoDataGroupsProjector.mapSubRecords(dataGroup as DG3File)
                }
                is DG14File -> {
                    getInitDocument()
                        .dg14 = icaoDataGroupsProjector.mapRawBytes(signature, dataGroup as DG14File)
                }
                is DG15File -> {
                    getInitDocument().dg15 = icaoDataGroupsProjector.mapKeyAlgorithm(signature, dataGroup as DG15File)
                }
                is COMFile -> {
                    getInitDocument().dg16 = icaoDataGroupsProjector.mapSourceAttributes(dataGroup as COMFile)
                }
                is SODFile -> {
                    // The SOD result goes into protocolContext through the verification mapper. A
                    // null third argument is passed to that mapper.
                    getInitDocument().protocolContext = verificationProjector.convertDocument(signature, dataGroup, null)
                }
            }
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in log(LDSFile, ByteArray?)", e)
        }

    }

    fun log(dg11File: org.jmrtd.lds.icao.DG11File, mrzTD1File: org.jmrtd.lds.icao.DG1File?) {
        try {
            // The DG1 file may be null. It is handed to the mapper as is, together with DG11, and
            // the result replaces any earlier dg11.
            getInitDocument().dg11 = icaoDataGroupsProjector.mapRecord(dg11File, mrzTD1File)
        } catch (e: Exception) {
            log(Level.SEVERE, "Exception in log(org.jmrtd.lds.icao.DG11File, org.jmrtd.lds.icao.DG1File?)", e)
        }

    }
}
