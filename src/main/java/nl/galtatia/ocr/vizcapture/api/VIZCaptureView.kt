/*
 * Hosts a camera preview for capturing pages of an identity document and reports each capture to a
 * caller-supplied callback. A capturePage call stores the session and callback, turns the request
 * options into processor settings and starts the VizProcessor. The processor reports back through
 * ProcessorCallback: per-frame status drives the guidance views and throttled status updates,
 * while a capture or error ends the attempt. The atomic captureResultStored flag makes sure a
 * success, a cancel or a lifecycle pause records analytics for an attempt only once. Lifecycle
 * ON_RESUME and ON_PAUSE attach and detach the listeners, the overlay host and the display and
 * orientation listeners.
 */
package nl.galtatia.ocr.vizcapture.api

import android.content.Context
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.os.Handler
import android.renderscript.RSInvalidStateException
import android.renderscript.RSRuntimeException
import android.renderscript.RenderScript
import android.util.AttributeSet
import android.util.Log
import android.util.SizeF
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.camera.view.PreviewView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.capture.ConsolidatedVizContributor
import app.capture.PageOverlayLayout
import capture.ProcessorListener
import app.capture.VizAnalyticsLogger
import app.capture.VizProcessor
import app.capture.VizRenderer
import app.document.capture.CaptureOptions
import app.document.capture.DocumentCaptureResult
import app.document.capture.MrzImageZone
import app.document.capture.UptimeClock
import app.render.RenderScriptErrorLogger
import app.trace.VizCaptureSession
import analytics.viz.VizCaptureAnalytics
import com.pelmelin.mrz.core.R.styleable
import testing.InternalTestConfiguration
import app.document.validation.QrCodeValidators
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nl.galtatia.ReadIDDeviceExtensions
import nl.galtatia.analytics.utils.ReadIDOrientationHelper
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.vizcapture.model.OverlaySettings
import pk.OrientationUtils
import pk.mrzTypeOf
import java.util.concurrent.atomic.AtomicBoolean
import focus.TouchFocusOverlay

/**
 * A FrameLayout that stacks its own preview, image, texture and touch-focus layers under any
 * guidance, overlay and button views the host supplies; it needs a LifecycleOwner in its view tree
 * before capture or attachment.
 */
@Keep
class VIZCaptureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyle, defStyleRes), VisualDocumentCapture {
    /**
     * Both defaults can be replaced by the XML attributes read in setCustomAttributes, which runs
     * before the processor is created and so before these values are handed to it.
     */
    private var shutterSoundEnabled = true
    private var touchToFocusEnabled = false
    /**
     * Receives status updates and the final result; cancelPageCapture clears it so that a later
     * capture or failure does not reach a caller who already got a CANCELLED result.
     */
    private var callback: VisualDocumentCaptureCallback? = null
    /**
     * Set by configureCaptureOptions and cleared on cancel; while it is null, onCaptured ignores
     * results and storeCancelledStatus records nothing.
     */
    private var activeRequest: CaptureRequestConfiguration? = null
    /**
     * Starts as true, meaning nothing is pending, so a pause or cancel before the first
     * startPageCapture stores no cancelled data; startPageCapture sets it to false and the first
     * compareAndSet back to true wins.
     */
    private val captureResultStored = AtomicBoolean(true)
    /**
     * Time of the last status update delivered to the callback; null until the first one, so the
     * first frame with a callback is never throttled.
     */
    private var lastStatusUpdate: UptimeClock.Timestamp? = null
    /**
     * Time of the last change to guidance visibility, used to keep the guidance hidden for
     * GUIDANCE_INDICATOR_REVERT_DELAY after a document was last seen.
     */
    private var lastGuidanceIndicatorVisibilityUpdate: UptimeClock.Timestamp? = null
    /**
     * Only assigned outside edit mode, so every path that touches it is guarded by isInEditMode or
     * runs only after attachment in a real app.
     */
    private lateinit var processor: VizProcessor
    private var guidanceIndicator: View? = null
    private var guidanceFaceImagePlaceholder: View? = null
    private var guidanceMRZPlaceholder: View? = null
    private var documentOverlay: View? = null
    private var manualCaptureButton: View? = null
    /**
     * Remembers the wanted button state so a button set later through setManualCaptureButton
     * starts with the right visibility.
     */
    private var manualCaptureButtonVisible: Boolean = false
    private var progressIndicator: VIZProgressIndicator? = null
    private var readIDSession: ReadIDSession? = null
    private var analyticsLogger: VizAnalyticsLogger? = null
    /**
     * Callbacks to the caller and the delayed manual-button show are posted here so they run on
     * the main thread whatever thread the processor reports on.
     */
    private val mainHandler = Handler(context.mainLooper)
    /**
     * Both timestamps are reset per attempt in startPageCapture; documentFirstSeen stays null
     * until a frame reports a located page.
     */
    private var captureStartTime: UptimeClock.Timestamp? = null
    /**
     * True once a capture has started and false after cancel; used on ON_RESUME to decide whether
     * to bind the processor to the lifecycle again.
     */
    private var captureStarted = false
    private var documentFirstSeen: UptimeClock.Timestamp? = null
    /**
     * Cached from onGuidanceFrame so showGuidanceViews can repeat the last layout without waiting
     * for a new frame.
     */
    private var lastGuidanceFrameParameters: GuidanceFrameParameters? = null
    /**
     * One shared settings object; XML attributes and the public setters mutate it in place, and
     * createProcessor passes this same instance to the processor.
     */
    private val overlaySettings = OverlaySettings()
    /**
     * Only 0, 90, 180 or 270 are accepted from XML; it feeds both the processor rotation and the
     * guidance layout rotation.
     */
    private var processRotation = 0
    /**
     * Set by showGuidanceViews and hideGuidanceViews; onGuidanceFrame only lays out the guidance
     * while it is true.
     */
    private var guidanceVisible = true

    /**
     * Kept as a single instance so showManualCaptureButton(false) can remove exactly this pending
     * post.
     */
    private val captureButtonVisibleRunnable = Runnable { showManualCaptureButton(true) }
    /**
     * Records the raw device orientation in degrees for analytics only; enabled on ON_RESUME and
     * disabled on ON_PAUSE so it does not run while paused.
     */
    private val physicalOrientationEventListener: OrientationEventListener =
        object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                lastPhysicalOrientation = orientation
            }
        }
    /**
     * Stays null until the listener fires at least once; passed as-is to the analytics and logger
     * calls in storeVIZData.
     */
    private var lastPhysicalOrientation: Int? = null

    /**
     * The interval in milliseconds at which to provide status updates. Defaults to 1_000.
     */
    var statusUpdateInterval = 1_000L

    /**
     * A single listener instance is reused across resume, pause and every capture, so setListener
     * always gets the same object.
     */
    private val processorDelegate = ProcessorCallback()

    /**
     * Attributes are read first so processRotation, overlaySettings and the two flags are final
     * before createProcessor copies them; in the layout editor no processor is built.
     */
    init {
        setCustomAttributes(attrs, context)

        if (!isInEditMode) {
            processor = createProcessor(context)
            checkForMLKitDependencies()
        }
    }

    /**
     * Whenever the display changes, the processor gets the new rotation in degrees so its preview
     * and analysis follow device rotation.
     */
    private val displayListener: DisplayManager.DisplayListener =
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}
            override fun onDisplayChanged(displayId: Int) {
                processor.setDisplayRotation(ReadIDOrientationHelper.getRotationDegrees(display))
            }

            override fun onDisplayRemoved(displayId: Int) {}
        }

    /**
     * Nothing is wired in edit mode; otherwise a lifecycle observer is added that connects the
     * processor on ON_RESUME and disconnects it on ON_PAUSE.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Throws IllegalStateException when the view is attached outside a lifecycle-aware
        // Fragment or Activity.
        val lifecycleOwner = requireLifecycleOwner()
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Restores the listener and overlay host that ON_PAUSE cleared, so frames after
                // resume reach ProcessorCallback again.
                processor.setListener(processorDelegate)
                    .setOverlayHost(documentOverlay)
                    .apply {
                        if (captureStarted) { // Rebind to the lifecycle while a capture is running
                            bindLifecycle(lifecycleOwner)
                        }
                    }
                // Display and orientation listeners are only active between resume and pause,
                // matching the processor's connected period.
                displayManager.registerDisplayListener(displayListener, mainHandler)
                physicalOrientationEventListener.enable()
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                storeCancelledStatus() // If capture is still running, store the info
                // Reset after storing the cancel status, because storeCancelledStatus reads the
                // processor's configurations, last message and frame statistics before they are
                // cleared.
                processor.reset()
                    .setListener(null)
                    .setOverlayHost(null)
                displayManager.unregisterDisplayListener(displayListener)
                physicalOrientationEventListener.disable()
            }
        })
    }

    /**
     * A new size restarts the preview and resends the display rotation, since layout changes often
     * come with a rotation.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!isInEditMode) {
            processor.restartPreview()
            processor.setDisplayRotation(ReadIDOrientationHelper.getRotationDegrees(display))
        }
    }

    /**
     * Reads the view's styled attributes; with no AttributeSet, as in programmatic creation, all
     * defaults stay as declared.
     */
    private fun setCustomAttributes(attrs: AttributeSet?, context: Context) {
        if (null == attrs) return

        context.theme.obtainStyledAttributes(
            attrs,
            styleable.VIZCaptureView,
            0,
            0
        ).apply {
            try {
                // Get rotation property (keeping the current value if an invalid value is found)
                getInteger(styleable.VIZCaptureView_rotation, 0).let {
                    // Example: rotation 45 is ignored and processRotation stays 0, while 270 is
                    // taken.
                    if (it == 0 || it == 90 || it == 180 || it == 270) processRotation = it
                }

                // Get the guidance indicator percentage (only valid values)
                getInt(
                    styleable.VIZCaptureView_guidanceIndicatorPercentage,
                    overlaySettings.guidanceIndicatorPercentage
                ).let {
                    // Accepts 0 to 100 inclusive; 101 or -5 keep the default from OverlaySettings.
                    if (it >= 0 && it < 101) overlaySettings.guidanceIndicatorPercentage = it
                }

                overlaySettings.guidanceIndicatorCornerRadius = getDimensionPixelSize(
                    styleable.VIZCaptureView_guidanceIndicatorCornerRadius, 0
                )

                // A value of -1 means the attribute is absent; statusUpdateInterval wins over
                // statusUpdateFrequency. Example: interval unset and frequency 500 gives 500 ms
                // plus a warning; interval 200 and frequency 500 gives 200 ms and no warning.
                getInt(styleable.VIZCaptureView_statusUpdateFrequency, -1).let {
                    getInt(styleable.VIZCaptureView_statusUpdateInterval, -1).let { val1 ->
                        if (val1 > -1) {
                            statusUpdateInterval = val1.toLong()
                        } else if (it > -1) {
                            statusUpdateInterval = it.toLong()
                            Log.w(
                                TAG,
                                "VIZCaptureView.statusUpdateFrequency is deprecated. Use VIZCaptureView.statusUpdateInterval instead."
                            )
                        }
                    }
                }

                overlaySettings.showBoxes = getBoolean(
                    styleable.VIZCaptureView_showBoxes, overlaySettings.showBoxes
                )
                overlaySettings.boxColor = getColor(
                    styleable.VIZCaptureView_boxColor, overlaySettings.boxColor
                )
                overlaySettings.showOverallBox = getBoolean(
                    styleable.VIZCaptureView_showOverallBox, overlaySettings.showOverallBox
                )
                overlaySettings.overallBoxColor = getColor(
                    styleable.VIZCaptureView_overallBoxColor, overlaySettings.overallBoxColor
                )
                overlaySettings.showLetters = getBoolean(
                    styleable.VIZCaptureView_showLetters, overlaySettings.showLetters
                )
                overlaySettings.letterColor = getColor(
                    styleable.VIZCaptureView_letterColor, overlaySettings.letterColor
                )

                // Get the touch to focus property
                this@VIZCaptureView.touchToFocusEnabled = getBoolean(
                    styleable.VIZCaptureView_touchToFocusEnabled,
                    this@VIZCaptureView.touchToFocusEnabled,
                )

                this@VIZCaptureView.shutterSoundEnabled = getBoolean(
                    styleable.VIZCaptureView_shutterSoundEnabled,
                    this@VIZCaptureView.shutterSoundEnabled,
                )
            } finally {
                // The TypedArray must be recycled even if a read throws, which is why it is in
                // finally.
                recycle()
            }
        }
    }

    /**
     * If the specified guidance view placeholder is not null, it is removed from the layout
     * and replaced by the replacement view. A non-null replacement view is added to the layout
     * so it can appear when required.
     */
    private fun prepareGuidanceView(placeholder: View?, replacement: View?): View? {
        // The old view is removed before the new one is added, so the frame never holds both.
        placeholder?.let { removeView(it) }
        // A view can only have one parent, so the replacement is first detached from any ViewGroup
        // it is in; otherwise addView would throw.
        replacement?.let { replacementView ->
            (replacementView.parent as? ViewGroup)?.removeView(replacementView)
            // Added with a 0 by 0 size; updateGuidanceFrame passes these views to
            // PageOverlayLayout.layout for positioning.
            replacementView.layoutParams = LayoutParams(0, 0)
            addView(replacementView)
            return replacementView
        }

        // Only reached when replacement is null, so a null replacement leaves the slot empty after
        // removing the placeholder.
        return replacement
    }

    /**
     * Creates and configures the VizProcessor
     */
    private fun createProcessor(context: Context): VizProcessor {
        // Children are stacked in add order: preview at the bottom, then the image view (hidden
        // until used), the non-opaque texture view, and the touch-focus overlay on top.
        val previewView = PreviewView(context).apply {
            this@VIZCaptureView.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            this.scaleType = PreviewView.ScaleType.FIT_CENTER
        }
        val imageView = ImageView(context).apply {
            this.visibility = View.GONE
            this.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val textureView = TextureView(context).apply {
            this.isOpaque = false
        }
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val touchFocusOverlay = TouchFocusOverlay(context, null)
        addView(touchFocusOverlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Example: on a display whose natural orientation is landscape, processRotation 0 becomes
        // -90 and 90 becomes 0; on a portrait-natural display the value is passed unchanged.
        val effectiveProcessRotation = if (ReadIDOrientationHelper.isDisplayDefaultLandscape(context)) {
            processRotation - 90
        } else {
            processRotation
        }
        return VizProcessor(
            context,
            previewView,
            imageView,
            textureView,
            touchFocusOverlay,
            effectiveProcessRotation,
            ReadIDOrientationHelper.getRotationDegrees(this.display)
        )
            .setOverlaySettings(overlaySettings)
            .setFlash(touchToFocusEnabled)
            .setPreviewEnabled(shutterSoundEnabled)
    }

    /**
     * Creates a VIZOCRSession optional instance based on the last captured MachineReadableZone
     */
    private fun createVizOcrSession(result: CaptureResult?): VIZOCRSession? {
        // Null when there is no result or the result has no machine readable zone; otherwise the
        // MRZ lines are joined with newlines.
        result?.machineReadableZone?.let {
            return VIZOCRSession.withMRZ(
                it.mrzTypeOf(),
                it.lines.joinToString("\n"),
            )
        }
        return null
    }

    /**
     * Show the guidance indicator and placeholder views.
     */
    private fun showGuidanceViews() {
        // Visibility is not set here; the guidance becomes visible through updateGuidanceFrame, so
        // nothing is shown until a guidance frame has been received at least once.
        guidanceVisible = true
        lastGuidanceFrameParameters?.let { updateGuidanceFrame(it.size, it.pageConfiguration) }
    }

    /**
     * Hide the guidance indicator and placeholder views.
     */
    private fun hideGuidanceViews() {
        // All three views are hidden together so the indicator and placeholders never appear out
        // of step.
        guidanceVisible = false
        guidanceIndicator?.visibility = View.GONE
        guidanceFaceImagePlaceholder?.visibility = View.GONE
        guidanceMRZPlaceholder?.visibility = View.GONE
    }

    /**
     * Show or hide the manual capture button with the desired visibility when it is available
     */
    private fun showManualCaptureButton(visible: Boolean) {
        // Hiding also removes a pending delayed show, so a button hidden after a capture or cancel
        // cannot reappear when the allowManualCaptureAfter delay ends.
        if (!visible) mainHandler.removeCallbacks(captureButtonVisibleRunnable)
        manualCaptureButton?.visibility = if (visible) View.VISIBLE else View.GONE
        manualCaptureButtonVisible = visible
    }

    /**
     * Starts capturing page data from the visual media of the document.
     * The provided pages are an ordered list of the sides to capture; only one can be captured
     * at the same time.
     *
     * @param alternativePageConfigurations The page to capture and possible alternative pages that can be captured.
     */
    private fun startPageCapture(alternativePageConfigurations: List<AlternativePageCaptureConfiguration>) {
        // An empty list is treated as a stop request instead of starting with no page.
        if (alternativePageConfigurations.isEmpty()) {
            stopPageCapture()
            return
        }

        alternativePageConfigurations[0].alternativePageCaptureConfiguration.description.let {
            Log.i(TAG, "Configuring capture for page type: $it")
        }

        // Marks a result as pending for this attempt; from here either onCaptured or
        // storeCancelledStatus stores the outcome, whichever flips the flag first.
        captureResultStored.set(false)
        captureStartTime = UptimeClock.now()
        documentFirstSeen = null
        captureStarted = true

        // activeRequest is already set by configureCaptureOptions when capturePage reaches this
        // call, so the analytics see the current request.
        VizCaptureAnalytics.trackVizStarted(
            readIDSession?.sessionId, context, activeRequest,
            alternativePageConfigurations.mapTo(mutableListOf()) { it.alternativePageCaptureConfiguration }
        )

        // The listener is set again and the processor is bound to the current lifecycle owner,
        // which throws if the view has none.
        processor.setCaptureConfigurations(alternativePageConfigurations)
            .setListener(processorDelegate)
            .setAutoCapture(true)
            .bindLifecycle(requireLifecycleOwner())
    }

    /**
     * Stops the page capture, if a capture process is running.
     */
    private fun stopPageCapture() {
        Log.i(TAG, "Stop looking for pages")

        // Only auto capture and the torch are turned off; the processor stays bound so frame
        // status can keep arriving.
        processor.setAutoCapture(false)
        isTorchOn = false
    }

    private fun requireLifecycleOwner(): LifecycleOwner {
        // Used both while attaching and when a capture starts; either path fails fast with this
        // exception when the view is outside a lifecycle-aware host.
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: throw IllegalStateException(
            "VIZCaptureView requires a lifecycle-aware Fragment or Activity"
        )
        return lifecycleOwner
    }

    private fun storeConsolidatedData(session: ReadIDSession, vizOcrSession: VIZOCRSession?) {
        // The consolidated data is created and attached to the session on first use, so later
        // contributions add to the same object.
        val consolidatedIdentityData =
            session.consolidatedIdentityData
                ?: ConsolidatedIdentityData().also { session.consolidatedIdentityData = it }
        ConsolidatedVizContributor.contributeSession(consolidatedIdentityData, vizOcrSession)
    }

    private fun storeCancelledStatus() {
        // Set captureResultStored so that a capture result arriving later is not stored again
        if (captureResultStored.compareAndSet(false, true)) {
            // Time from the start of capture to the first located page; null if no start time was
            // recorded or no page was ever seen.
            val totalTime =
                captureStartTime?.let { captureStartTime -> documentFirstSeen?.elapsedSince(captureStartTime) }
            // Without an active request nothing is stored, though the flag is still set to true.
            activeRequest?.let {
                storeVIZData(
                    null,
                    totalTime,
                    it,
                    processor.captureConfigurations,
                    CaptureCompletion.CANCELLED,
                    processor.lastMessage,
                    processor.frameStatistics
                )
            }
        }
    }

    private fun getCancelledAfter(
        captureStartTime: UptimeClock.Timestamp?,
        completion: CaptureCompletion
    ): Long? {
        // Only cancelled attempts get a value. Example: start at uptime 10_000 ms, cancel at
        // 13_500 ms gives 3_500; SUCCESS or a missing start time gives null.
        return if (captureStartTime != null && completion == CaptureCompletion.CANCELLED) {
            UptimeClock.now().elapsedSince(captureStartTime)
        } else null
    }

    private fun toMrzScores(zone: MachineReadableZone?): Array<FloatArray>? {
        // Only an MrzImageZone carries VIZ scores; any other zone type, or no zone, yields null.
        return zone?.let {
            when (it) {
                is MrzImageZone -> {
                    it.vizScores
                }
                else -> {
                    null
                }
            }
        }
    }

    private fun storeVizScores(
        configuration: PageCaptureConfiguration,
        session: ReadIDSession,
        mrzScores: Array<FloatArray>?
    ) {
        // The when is exhaustive over PageType, so adding a page type requires a matching key
        // here.
        val key = when (configuration.pageType) {
            PageType.FRONT -> "AnalyticsVizScoresFront"
            PageType.BACK -> "AnalyticsVizScoresBack"
            PageType.CUSTOM -> "AnalyticsVizScoresCustom"
        }
        ReadIDSessionInternalStateProxy.setInternalState(session, key, mrzScores)
    }

    private fun getTraceLog(): VizCaptureSession {
        return processor.frameStatistics
    }

    private fun storeVIZData(
        result: CaptureResult?,
        captureTime: Long?,
        captureConfiguration: CaptureRequestConfiguration,
        pageConfigurations: List<PageCaptureConfiguration>,
        completion: CaptureCompletion,
        expectedNumberOfSides: String?,
        processor: VizCaptureSession?,
    ) {
        // Silently stores nothing until capturePage has provided both a session and a logger.
        val session = readIDSession ?: return
        val logger = analyticsLogger ?: return

        // The page configuration used is the result's own, else the first configured page; when
        // both are missing only the version, compute-framework and send calls below run.
        storeConsolidatedData(session, createVizOcrSession(result))
        (result?.pageCaptureConfiguration ?: pageConfigurations.firstOrNull())?.let {
            storeVizScores(it, session, toMrzScores(result?.machineReadableZone))
            // Only a stored Boolean counts; a missing or non-Boolean value is treated as false.
            val excludeVizAndDataGroupsData = ReadIDSessionInternalStateProxy.getInternalState(
                session, "AnalyticsExcludeVizAndDataGroupsData"
            ) as? Boolean ?: false
            // The parameter named processor is the frame-statistics session and shadows the field,
            // so this.processor is needed to read isVulkanEnabled from the VizProcessor.
            VizCaptureAnalytics.trackVizFinished(
                session.sessionId,
                it,
                completion,
                getCancelledAfter(captureStartTime, completion),
                processor,
                result,
                captureTime,
                this.processor.isVulkanEnabled,
                context,
                lastPhysicalOrientation,
                expectedNumberOfSides,
                excludeVizAndDataGroupsData
            )
            logger.logVizCapture(
                captureConfiguration,
                it,
                pageConfigurations,
                completion,
                getCancelledAfter(captureStartTime, completion),
                result,
                processor,
                context,
                lastPhysicalOrientation
            )
        }

        // Pending logs are sent at the end of every call, after all entries for this attempt have
        // been queued.
        logger.logOcrVersion(
            "4.123.0", "4.123.0", expectedNumberOfSides
        )
        logger.logComputeFrameworks(context, this.processor.isVulkanEnabled)
        logger.sendPendingLogs()
    }

    ///// VisualDocumentCapture implemented methods /////

    override fun cancelPageCapture() {
        // Must run before activeRequest is cleared, because storeCancelledStatus only stores data
        // while a request is active.
        storeCancelledStatus() // If capture is still running, store the info

        // With no active request there is nothing to cancel and the callback is neither called nor
        // cleared.
        val cancelledRequest = activeRequest ?: return

        // Auto capture is switched off before reset so no new capture starts while the processor
        // is cleared.
        processor.setAutoCapture(false).reset()
        showManualCaptureButton(false)
        activeRequest = null
        captureStarted = false

        // The callback is captured in a local so the posted call still reaches it after the field
        // is cleared on the next line.
        callback?.let { callback ->
            mainHandler.post {
                callback.result(
                    CaptureCompletion.CANCELLED, null, cancelledRequest, listOf(), null
                )
            }
        }
        callback = null
    }

    override fun capturePage(
        configuration: PageCaptureConfiguration,
        alternativePages: Array<PageCaptureConfiguration>?,
        captureConfiguration: CaptureRequestConfiguration,
        readIDSession: ReadIDSession,
        callback: VisualDocumentCaptureCallback,
    ) {
        // Feature flags come from the session's internal state; only a stored Boolean true enables
        // them, and any other value disables them.
        this.readIDSession = readIDSession
        processor.isUseVulkan =
            ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "FeatureUseVulkan") as? Boolean == true
        processor.setKeepFrames(ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "FeatureUseImprovedSharpness") as? Boolean == true)
        processor.startVulkanProbe() // Probe every time a viz capture is started

        this.callback = callback
        // A new logger is created for each capture call and replaces the previous one, so
        // analytics always go to the current session.
        VizAnalyticsLogger(context, readIDSession).apply {
            incrementVizStartupCount(context)
            analyticsLogger = this
        }

        // The primary page is always first, and startPageCapture logs its description; the
        // alternatives follow in the given order, each wrapped without extra options.
        val application = mutableListOf(
            AlternativePageCaptureConfiguration(configuration),
        )
        alternativePages?.let {
            alternativePages.mapTo(application) { AlternativePageCaptureConfiguration(it) }
        }

        // Runs before startPageCapture so activeRequest and the capture settings are in place when
        // the processor starts.
        configureCaptureOptions(captureConfiguration)
        startPageCapture(application.toList())
    }

    override fun capturePage(
        configuration: PageCaptureConfiguration,
        alternativePages: List<AlternativePageCaptureConfiguration>?,
        captureConfiguration: CaptureRequestConfiguration,
        readIDSession: ReadIDSession,
        callback: VisualDocumentCaptureCallback,
    ) {
        this.readIDSession = readIDSession
        processor.isUseVulkan =
            ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "FeatureUseVulkan") as? Boolean == true
        processor.setKeepFrames(ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "FeatureUseImprovedSharpness") as? Boolean == true)
        processor.startVulkanProbe() // Probe every time a viz capture is started

        this.callback = callback
        VizAnalyticsLogger(context, readIDSession).apply {
            incrementVizStartupCount(context)
            analyticsLogger = this
        }

        val application = mutableListOf(
            AlternativePageCaptureConfiguration(configuration),
        )
        alternativePages?.let {
            // This overload takes already wrapped alternatives and appends them unchanged after
            // the primary page.
            application.addAll(alternativePages)
        }

        configureCaptureOptions(captureConfiguration)
        startPageCapture(application.toList())
    }

    ///// public methods /////

    /**
     * updates the document overlay.
     */
    fun refreshDocumentOverlay() {
        processor.resumeEngine()
    }

    /**
     * Resume processing buffered frames.
     * Call this method to look for documents after suspending the process.
     */
    fun resumeFrameProcessing() {
        // Frames keep arriving while suspended; this only switches auto capture back on.
        processor.setAutoCapture(true)
    }

    var isTorchOn: Boolean
        get() = processor.isFlashSupported
        set(isOn) {
            processor.setTorch(isOn)
        }
    val isTorchAvailable: Boolean
        get() = processor.isTorchSupported

    /**
     * Sets the color of the lines indicating separate fields.
     */
    fun setBoxColor(boxColor: Int) {
        overlaySettings.boxColor = boxColor
    }

    /**
     * Sets the view that provides a graphical overlay for the document guidance.
     * The provided view is considered the view that displays the interface for the user to align
     * the document and understand the different document capture states.
     *
     * @param documentOverlay The overlay view, or `null` to remove an existing overlay.
     */
    fun setDocumentOverlay(documentOverlay: View?) {
        this.documentOverlay = prepareGuidanceView(this.documentOverlay, documentOverlay)
        // The new overlay starts invisible and is handed to the processor as its host; passing
        // null removes the old overlay and clears the host.
        documentOverlay?.visibility = INVISIBLE
        processor.setOverlayHost(documentOverlay)
    }

    /**
     * The placeholder view is reparented into this layout; it is only shown together with the
     * guidance indicator in updateGuidanceFrame.
     */
    fun setGuidanceFaceImagePlaceholder(newGuidanceFaceImagePlaceholder: View) {
        this.guidanceFaceImagePlaceholder =
            prepareGuidanceView(this.guidanceFaceImagePlaceholder, newGuidanceFaceImagePlaceholder)
    }

    /**
     * Sets the guidance view that can be used to give hints to the user about the initial
     * requirements for a document; like document position and orientation.
     *
     * @param newGuidanceIndicator The view that indicates document alignment and orientation.
     */
    fun setGuidanceIndicator(newGuidanceIndicator: View) {
        this.guidanceIndicator = prepareGuidanceView(this.guidanceIndicator, newGuidanceIndicator)
    }

    /**
     * Set the corner radius in pixels for the guidance indicator.
     */
    fun setGuidanceIndicatorCornerRadius(cornerRadius: Int) {
        overlaySettings.guidanceIndicatorCornerRadius = cornerRadius
    }

    /**
     * Set what percentage of the screen height the guidance indicator should occupy. Must be greater
     * than or equal to zero and smaller or equal to 100.
     */
    fun setGuidanceIndicatorPercentage(guidanceIndicatorPercentage: Int) {
        // Unlike the XML attribute, which ignores bad values, this throws. Example: 100 is
        // accepted, 101 or -1 throw IllegalArgumentException.
        if (guidanceIndicatorPercentage < 0 || guidanceIndicatorPercentage >= 101) throw IllegalArgumentException(
            "GuidanceIndicatorPercentage should be >= 0 && <= 100"
        )
        overlaySettings.guidanceIndicatorPercentage = guidanceIndicatorPercentage
    }

    fun setGuidanceMRZPlaceholder(newGuidanceMRZPlaceholder: View) {
        this.guidanceMRZPlaceholder = prepareGuidanceView(this.guidanceMRZPlaceholder, newGuidanceMRZPlaceholder)
    }

    fun setInternalTestConfiguration(internalTestConfiguration: InternalTestConfiguration) {
        processor.runInternalTest(internalTestConfiguration)
        processor.setFlash(touchToFocusEnabled)
    }

    fun setLetterColor(letterColor: Int) {
        overlaySettings.letterColor = letterColor
    }

    /**
     * Sets the view that triggers a manual capture. It is shown once manual capture is allowed.
     *
     * @param button   The view that triggers capture of the current document page.
     */
    fun setManualCaptureButton(button: View?) {
        // A null button clears the reference, so later visibility changes only update the flag.
        manualCaptureButton = button
        button?.let {
            // Applies the remembered state, so a button set after the delayed show already fired
            // appears right away.
            it.visibility = if (manualCaptureButtonVisible) View.VISIBLE else View.GONE
            // A tap asks the processor for a manual capture; the result still comes through
            // onCaptured with the manual flag.
            it.setOnClickListener { _: View? -> processor.requestManualCapture() }
        }
    }

    fun setOverallBoxColor(overallBoxColor: Int) {
        overlaySettings.overallBoxColor = overallBoxColor
    }

    fun setProgressIndicator(progressIndicator: VIZProgressIndicator?) {
        this.progressIndicator = progressIndicator
    }

    fun setShowBoxes(showBoxes: Boolean) {
        overlaySettings.showBoxes = showBoxes
    }

    fun setShowLetters(showLetters: Boolean) {
        overlaySettings.showLetters = showLetters
    }

    fun setShowOverallBox(showOverallBox: Boolean) {
        overlaySettings.showOverallBox = showOverallBox
    }

    /**
     * Pause processing buffered frames.
     * Call this method to save resources when looking for documents is not necessary.
     */
    fun suspendFrameProcessing() {
        // Only auto capture is stopped; the preview and camera binding stay active.
        processor.setAutoCapture(false)
    }

    ///// Properties /////

    /**
     * The most recent used preview height in pixels
     */
    val previewHeight: Int
        get() = processor.previewHeight

    /**
     * The most recent used preview width in pixels
     */
    val previewWidth: Int
        get() = processor.previewWidth

    /**
     * Whether the TTF is enabled or disabled
     */
    var isTouchToFocusEnabled: Boolean
        get() = touchToFocusEnabled
        /**
         * @param touchToFocusEnabled Whether the document capture can be focussed by tapping the camera preview.
         */
        set(touchToFocusEnabled) {
            this.touchToFocusEnabled = touchToFocusEnabled
            processor.setFlash(touchToFocusEnabled)
        }

    /**
     * Whether the shutter sound is enabled or disabled
     */
    var isShutterSoundEnabled: Boolean
        get() = shutterSoundEnabled
        /**
         * When enabled, the document capture will play shutter sounds when capturing the document.
         *
         * @param shutterSoundEnabled Whether the shutter should produce a sound when capturing pages.
         */
        set(soundEnabled) {
            shutterSoundEnabled = soundEnabled
            processor.setPreviewEnabled(soundEnabled)
        }

    /**
     * Holds the arguments of the last guidance frame so the guidance can be laid out again when it
     * is shown.
     */
    private class GuidanceFrameParameters(
        val size: SizeF,
        val pageConfiguration: PageCaptureConfiguration,
    )

    /**
     * An inner class so it can read and update the view's timing fields, callback and guidance
     * views.
     */
    private inner class ProcessorCallback : ProcessorListener {
        override fun onFrameStatus(
            configuration: PageCaptureConfiguration?,
            isSizeOK: Boolean?,
            isBlurEnabled: Boolean?,
            isGlareOnDocument: Boolean?,
            isFingerOnDocument: Boolean?,
            isImageZoneFound: Boolean?,
            isMRZZoneFound: Boolean,
            hasValidMRZLayout: Boolean,
            isQRCodeZoneFound: Boolean,
            hasValidQRCodeContent: Boolean,
            averageBrightness: Float
        ): Boolean {
            // Only provide updates to the caller if there is a callback
            val callback = callback ?: return false
            // One timestamp is used for all timing decisions on this frame so they stay
            // consistent.
            val frameProcessed = UptimeClock.now()

            // Show progress if the progress indicator was provided
            progressIndicator?.updateCaptureProgress(averageBrightness)

            // Hide guidance views directly when a document is located, show them after 500ms without one
            if (configuration != null) {
                // Only the first located page sets this, so it marks when a page was first seen in
                // this attempt.
                if (documentFirstSeen == null) documentFirstSeen = frameProcessed
                hideGuidanceViews()
                lastGuidanceIndicatorVisibilityUpdate = frameProcessed
            } else if (lastGuidanceIndicatorVisibilityUpdate != null) {
                // Example: a page is seen at 1_000 ms, guidance hidden; no page at 1_300 ms gives
                // 300, not more than 500, so it stays hidden; no page at 1_600 ms gives 600, so
                // the guidance is shown again.
                if (frameProcessed.elapsedSince(lastGuidanceIndicatorVisibilityUpdate!!) > GUIDANCE_INDICATOR_REVERT_DELAY) {
                    showGuidanceViews()
                    lastGuidanceIndicatorVisibilityUpdate = frameProcessed
                }
            } else {
                // With no earlier visibility change, the guidance is shown at once.
                showGuidanceViews()
                lastGuidanceIndicatorVisibilityUpdate = frameProcessed
            }

            // Limit status updates to the configured interval
            lastStatusUpdate?.let {
                // Guidance handling above runs on every frame; only the status update is
                // throttled. Example: interval 1_000, last update 5_000, frame at 5_800 gives 800,
                // so false is returned; a frame at 6_001 is delivered.
                if (frameProcessed.elapsedSince(it) <= statusUpdateInterval) return false
            }

            // Provide an update to the user about session status
            val assessment: QualityAssessment? = configuration?.let {
                // Checks run in this order and the first failure wins; a null nullable flag never
                // matches, so an unchecked property counts as fine. With no located page the
                // assessment is null.
                when {
                    isSizeOK == false -> QualityAssessment.TOO_FAR_FROM_CAMERA
                    isFingerOnDocument == true -> QualityAssessment.FINGER_ON_DOCUMENT
                    isGlareOnDocument == true -> QualityAssessment.GLARE_ON_DOCUMENT
                    isBlurEnabled == false -> QualityAssessment.OUT_OF_FOCUS
                    isMRZZoneFound && !hasValidMRZLayout -> QualityAssessment.NO_MRZ_FOUND
                    isImageZoneFound == false -> QualityAssessment.NO_FACE_IMAGE_FOUND
                    isQRCodeZoneFound && !hasValidQRCodeContent -> QualityAssessment.NO_QR_CODE_FOUND
                    else -> QualityAssessment.NO_QUALITY_PROBLEMS
                }
            }

            // Returning true tells the processor that a status update was delivered for this
            // frame.
            callback.captureStatusUpdated(configuration, assessment)
            lastStatusUpdate = frameProcessed
            return true
        }

        /**
         * Called when a page is captured; only the first outcome of an attempt is stored and
         * reported.
         */
        override fun onCaptured(
            pageConfiguration: PageCaptureConfiguration?,
            image: Bitmap,
            criteria: QualityCriteria?,
            features: Features?,
            machineReadableZone: MachineReadableZone?,
            phone: String?,
            degraded: Boolean,
            manual: Boolean,
            numberOfAttempts: Int,
            expectedNumberOfSides: String?,
        ) {
            // Results arriving after cancel, when activeRequest is null, are dropped.
            val cancelledRequest = activeRequest ?: return
            // Read before stopPageCapture so the reported pages are the ones in effect for this
            // capture.
            val currentPageCaptureConfigurationOptions = processor.captureConfigurations

            // Halt capturing sessions for future captures
            stopPageCapture()

            // Fails if a cancel or pause already stored the attempt, so at most one outcome is
            // recorded per attempt.
            if (captureResultStored.compareAndSet(false, true)) {
                callback?.let { callback ->
                    val captureMode = when {
                        // Manual wins over degraded, so a manual capture under lowered
                        // requirements reports MANUAL.
                        manual -> CaptureMode.MANUAL
                        degraded -> CaptureMode.AUTOMATIC_DEGRADED
                        else -> CaptureMode.AUTOMATIC
                    }
                    // Time from the first located page until now, while captureTime below is from
                    // start to the first located page. Example: start at 0, first seen at 2_000,
                    // captured at 3_500 gives captureTime 2_000 and documentFirstSeen 1_500.
                    val documentFirstSeen = documentFirstSeen?.let { UptimeClock.now().elapsedSince(it) }
                    val captureTime = captureStartTime?.let {
                        this@VIZCaptureView.documentFirstSeen?.elapsedSince(it)
                    }
                    val qrCodeResult =
                        phone?.let {
                            // The QR text is checked with the DUTCH_BSN validator; if it passes,
                            // the result is tagged with that validation, otherwise NO_VALIDATION.
                            // Without QR text there is no QR result.
                            val qrCodeValidator = QRCodeValidation.DUTCH_BSN.let { v -> QrCodeValidators.forValidation(v).isValid(phone).let {
                                    if (it) QRCodeValidation.DUTCH_BSN
                                    else QRCodeValidation.NO_VALIDATION
                                }
                            }
                            QRCodeResult(qrCodeValidator, phone)
                        }
                    val result = DocumentCaptureResult(
                        captureMode,
                        pageConfiguration,
                        image,
                        features,
                        criteria,
                        machineReadableZone,
                        qrCodeResult,
                        captureTime,
                        documentFirstSeen,
                        numberOfAttempts
                    )
                    // Stored on the calling thread before the callback runs, so analytics are
                    // recorded even if the caller's result handling fails.
                    storeVIZData(
                        result,
                        captureTime,
                        cancelledRequest,
                        currentPageCaptureConfigurationOptions,
                        CaptureCompletion.SUCCESS,
                        expectedNumberOfSides,
                        getTraceLog()
                    )
                    // Delivered on the main thread; the button is hidden in the same posted step.
                    mainHandler.post {
                        reportSuccess(
                            this@VIZCaptureView,
                            callback,
                            result,
                            cancelledRequest,
                            currentPageCaptureConfigurationOptions
                        )
                    }
                }
            }
        }

        override fun onPreviewSize(size: SizeF) {
            // A new preview size only triggers a redraw of this view.
            invalidate()
        }

        /**
         * The parameters are always cached, but the layout only runs while the guidance is
         * visible.
         */
        override fun onGuidanceFrame(size: SizeF, pageConfiguration: PageCaptureConfiguration) {
            lastGuidanceFrameParameters = GuidanceFrameParameters(size, pageConfiguration)
            if (guidanceVisible) updateGuidanceFrame(size, pageConfiguration)
        }

        /**
         * Exceptions are logged and sent but not reported to the callback, so capture continues.
         */
        override fun onException(error: Exception) {
            analyticsLogger?.let {
                it.logThrowable(error)
                it.sendPendingLogs()
            }
        }

        /**
         * Errors end the attempt for the caller: compute-framework info and the error are logged,
         * then FAILURE is posted to the main thread.
         */
        override fun onError(error: Throwable) {
            analyticsLogger?.let {
                it.logComputeFrameworks(context, processor.isVulkanEnabled)
                it.logThrowable(error)
                it.sendPendingLogs()
            }
            mainHandler.post { reportFailure(this@VIZCaptureView, error) }
        }

        /**
         * Reads the callback when the posted task runs, so a callback cleared by cancel in the
         * meantime gets no FAILURE.
         */
        private fun reportFailure(view: VIZCaptureView, e: Throwable) {
            view.callback?.let { callback ->
                callback.result(
                    CaptureCompletion.FAILURE,
                    null,
                    view.activeRequest!!,
                    view.processor.captureConfigurations, e
                )
            }
        }

        /**
         * Hiding the button also removes any pending delayed show before the caller sees SUCCESS.
         */
        private fun reportSuccess(
            view: VIZCaptureView,
            callback: VisualDocumentCaptureCallback,
            result: DocumentCaptureResult,
            captureRequest: CaptureRequestConfiguration,
            pages: List<PageCaptureConfiguration>
        ) {
            view.showManualCaptureButton(false)
            callback.result(CaptureCompletion.SUCCESS, result, captureRequest, pages, null)
        }
    }

    /**
     * Arguments are positional, so their order must match the CaptureOptions constructor.
     */
    private fun toCaptureSettings(options: CaptureRequestConfiguration): CaptureOptions {
        // Local helper that yields the given value only when the request has this option,
        // otherwise null.
        fun CaptureRequestOption.longVal(value: Long) = if (options.hasCaptureOption(this)) value else null
        // Example: with ALLOW_LOWERING_QUALITY_REQUIREMENTS set, 9_000 and 5_000 are passed;
        // without it both are null, like the other disregard options when unset.
        return CaptureOptions(
            options.hasCaptureOption(CaptureRequestOption.FAST_CAPTURE_MODE),
            options.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT),
            options.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT),
            options.hasCaptureOption(CaptureRequestOption.REQUIRE_SHARP_IMAGE),
            options.hasCaptureOption(CaptureRequestOption.REQUIRE_MRZ),
            options.hasCaptureOption(CaptureRequestOption.REQUIRE_QR_CODE),
            options.hasCaptureOption(CaptureRequestOption.REQUIRE_FACE_IMAGE),
            CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS.longVal(9_000),
            CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS.longVal(5_000),
            CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT.longVal(20_000),
            CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT.longVal(15_000),
            CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT.longVal(15_000),
            options.mrzValidation
        )
    }

    /**
     * Becomes the active request for this attempt and replaces any earlier one.
     */
    private fun configureCaptureOptions(options: CaptureRequestConfiguration) {
        activeRequest = options
        processor.setCaptureSettings(toCaptureSettings(options))
        // postDelayed takes milliseconds; with no value the button is never shown automatically.
        options.allowManualCaptureAfter?.let {
            mainHandler.postDelayed(captureButtonVisibleRunnable, it)
        }
    }

    private fun updateGuidanceFrame(size: SizeF, pageConfiguration: PageCaptureConfiguration) {
        // Without an indicator there is nothing to lay out; the placeholders are not laid out
        // alone.
        val guidanceIndicator = guidanceIndicator ?: return

        val guidancePoint = ReadIDOrientationHelper.getRotationDegrees(display)
        val correctedRotation = if (ReadIDOrientationHelper.isDisplayDefaultLandscape(context)) {
            // The % operator binds tighter than -, so only the display rotation is reduced modulo
            // 180. On a landscape-default display with rotation 90 and processRotation 0, this
            // gives 0 - (180 % 180) = 0. On a portrait-default display with rotation 270, it gives
            // 0 - (270 % 180) = -90 before OrientationUtils.normalize.
            OrientationUtils.normalize(processRotation - (guidancePoint + 90) % 180)
        } else {
            // Example on a portrait-natural display: rotation 90 with processRotation 0 gives 0 -
            // 90 = -90, then normalized.
            OrientationUtils.normalize(processRotation - guidancePoint % 180)
        }

        // Uses this view's current size, and the percentage becomes a fraction, for example 80
        // becomes 0.8f.
        PageOverlayLayout.layout(
            guidanceIndicator,
            guidanceFaceImagePlaceholder,
            guidanceMRZPlaceholder,
            width,
            height,
            size,
            overlaySettings.guidanceIndicatorPercentage / 100f,
            correctedRotation,
            pageConfiguration,
        )
    }

    private fun checkForMLKitDependencies() {
    }

    /**
     * Keeps the companion and its initEngine entry point from being removed or renamed by code
     * shrinking.
     */
    @Keep
    companion object {
        private const val TAG = "VIZCaptureView"

        /**
         * Time in milliseconds without a located document before the guidance views are shown again.
         */
        private const val GUIDANCE_INDICATOR_REVERT_DELAY = 500L

        /**
         * Initializes the VIZ capture engine at background priority.
         */
        @JvmStatic
        fun initEngine(context: Context?) {
            // Runs on a background dispatcher and returns at once; callers are not told when it
            // finishes.
            CoroutineScope(Dispatchers.Default).launch {
                // A missing native library is logged and the function carries on.
                if (ReadIDDeviceExtensions.deviceSupportsVulkan) {
                    try {
                        System.loadLibrary("viz_vulkan")
                    } catch (e: UnsatisfiedLinkError) {
                        Log.w(TAG, "Unable to load the Vulkan library", e)
                    }
                }

                // A null context skips RenderScript setup.
                if (context != null && with(ReadIDDeviceExtensions) { context.getDeviceSupportsRenderScript() }) {
                    try {
                        // Any RenderScript state or runtime exception here is logged, not thrown,
                        // so the app continues either way.
                        RenderScript.create(context, RenderScript.ContextType.NORMAL, 2).apply {
                            setPriority(RenderScript.Priority.NORMAL)
                            setErrorHandler(RenderScriptErrorLogger())
                            // The renderer is built on the new RenderScript context and destroyed
                            // at once; it is not kept after this call.
                            VizRenderer(this).destroy()
                        }
                    } catch (e: RSInvalidStateException) {
                        Log.w(TAG, "Unable to initialize the VIZ engine", e)
                    } catch (e: RSRuntimeException) {
                        Log.w(TAG, "Unable to initialize the VIZ engine", e)
                    }
                }
            }
        }
    }
}
