/*
 * Turns camera frames into document detection, image-quality checks and MRZ reading, and crops
 * detected pages for OCR. Each processFrame call starts the overlay, builds four document edges
 * from the line detector's hit arrays, and matches the border's aspect ratio against the
 * acceptable page metrics. Once the border is large enough, it runs MRZ detection and sharpness,
 * glare and finger analysis, while face and QR detection runs on a background thread whose result
 * is read on later frames. The extract methods reuse a border or a preview result to render a
 * perspective-corrected crop and package it as OcrResult2. One VizFrame is shared through
 * acquireFrame and releaseFrame, and the last border, the fallback-pass flag and the background
 * result carry over between frames.
 */
package app.capture

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import android.util.Range
import android.util.SizeF
import android.view.TextureView
import android.view.View
import app.document.capture.DocumentEdges
import app.document.capture.EdgeLine
import app.document.capture.FaceCountResult
import app.document.capture.FaceMatchResult
import app.document.capture.OcrResult2
import app.document.capture.Point2
import app.document.capture.Quadrilateral
import app.document.capture.Side
import app.document.capture.MrzResult
import app.document.capture.UptimeClock
import app.image2.ImageUtils
import app.image2.applyHomography
import app.image2.centeredRect
import app.image2.exactCenter
import app.image2.rotate
import app.capture.FaceAndQRCodeDetector.CameraImage
import app.image2.shrinkByPercent
import app.trace.VIZDetectionTraceFrame
import app.trace.PowerState
import app.trace.PowerState.ThermalStatus
import nl.galtatia.ocr.vizcapture.api.MRZSize
import nl.galtatia.ocr.vizcapture.api.PageMetrics
import nl.galtatia.ocr.vizcapture.model.OverlaySettings
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import pk.OrientationUtils

/**
 * Sizes the analysis and input resolutions from the frame size and rotations, and builds the
 * single VizFrame used for every frame. asyncDetect chooses whether MRZ detection and quality
 * analysis are launched as coroutines, and gridMode chooses between whole-border and banded
 * sharpness analysis.
 */
class MrzFrameProcessor(
    context: Context,
    private var frameWidth: Int,
    private var frameHeight: Int,
    private var rotation: Int,
    private val sensorOrientation: Int,
    private var displayRotation: Int,
    reporter: Reporter,
    private val asyncDetect: Boolean,
    private val gridMode: Boolean,
) {
    /**
     * The only VizFrame this class hands out; it is sized in init and resized in place by
     * updateSize rather than recreated.
     */
    private val pipeline: VizFrame
    private val detector = FaceAndQRCodeDetector(MlClientFactory())
    private val processor = TextRecognizer(reporter, context)
    private val appContext = context.applicationContext
    /**
     * Guards the single pipeline: acquireFrame sets it with a compare-and-set and releaseFrame
     * clears it, so at most one caller holds the frame between those calls.
     */
    private val inUse = AtomicBoolean(false)
    /**
     * Analysis resolution: the axis along the rotated width is fixed at 960 and the other follows
     * the frame's aspect ratio; for example, a 1920x1080 frame with no effective rotation gives
     * 960x540.
     */
    private var processWidth: Int = 0
    private var processHeight: Int = 0
    private var overlaySettings = OverlaySettings()
    /**
     * Input resolution, sized the same way around 1920, which makes it about twice the analysis
     * size; createFrameMetrics and the overlay scale rely on that factor.
     */
    private var inputWidth: Int = 0
    private var inputHeight: Int = 0

    /**
     * Last mapped border and the time it was stored; getRecentQuad only returns the border while
     * it is younger than 500 UptimeClock units.
     */
    private var lastQuad: Quadrilateral? = null
    private var lastQuadTime: UptimeClock.Timestamp? = null
    /**
     * The background face and QR thread; startDetectThread does not start another while this one
     * is alive.
     */
    private var detectThread: Thread? = null
    /**
     * Written by the background thread and read by processFrame on the calling thread; it holds
     * the latest finished background result, which may come from an earlier frame, and is passed
     * back into countFaces as the previous result.
     */
    private var externalDetected: FaceCountResult = FaceCountResult()
    /**
     * Private copy of the input bytes for the background thread, reallocated only when the input
     * size changes.
     */
    private var externalDetectedBuffer: ByteArray = ByteArray(0)
    /**
     * Set when the last MRZ read succeeded through the inverse mapping, so the next
     * detectWithFallback call tries the inverse mapping first.
     */
    private var useFallbackPass: Boolean = false
    /**
     * Copied into isTorchOn of every trace frame this class builds.
     */
    private var reportEnabled: Boolean = false

    init {
        // Quarter-turn rotations swap which axis gets the fixed 960 and 1920: a 1920x1080 frame at
        // 90 gives processHeight 960, processWidth 1080*960/1920 = 540, inputHeight 1920 and
        // inputWidth 1080.
        val effectiveRotation = OrientationUtils.normalize(rotation - sensorOrientation)
        if (effectiveRotation == 90 || effectiveRotation == 270) {
            processHeight = 960
            processWidth = frameHeight * processHeight / frameWidth
            inputHeight = 1920
            inputWidth = frameHeight * inputHeight / frameWidth
        } else {
            processWidth = 960
            processHeight = frameHeight * processWidth / frameWidth
            inputWidth = 1920
            inputHeight = frameHeight * inputWidth / frameWidth
        }
        // Only the widths are rounded down to a multiple of 4; the heights keep the value from the
        // integer division.
        processWidth -= processWidth % 4
        inputWidth -= inputWidth % 4
        // Rotation of the sensor relative to the display; when it is a quarter turn, the view size
        // passed to VizFrame has width and height swapped.
        val alignedRotation = OrientationUtils.normalize(sensorOrientation - displayRotation)
        val vw = if (OrientationUtils.isRotated90(alignedRotation)) processHeight else processWidth
        val vh = if (OrientationUtils.isRotated90(alignedRotation)) processWidth else processHeight
        pipeline = VizFrame(
            context, frameWidth, frameHeight, inputWidth, inputHeight,
            processWidth, processHeight, effectiveRotation, vw, vh, alignedRotation, asyncDetect,
        )
    }

    fun setOverlaySettings(settings: OverlaySettings) {
        overlaySettings = settings
    }

    fun setReportEnabled(enabled: Boolean) {
        reportEnabled = enabled
    }

    /**
     * Ignores orientation: 1920x1080 and 1080x1920 count as the same size.
     */
    fun isSameSize(fw: Int, fh: Int): Boolean =
        min(frameWidth, frameHeight) == min(fw, fh) &&
            max(frameWidth, frameHeight) == max(fw, fh)

    /**
     * Strict comparison, so swapped dimensions or any rotation change count as a change even when
     * isSameSize is true.
     */
    fun hasSettingsChanged(fw: Int, fh: Int, rot: Int, dispRot: Int): Boolean =
        frameWidth != fw || frameHeight != fh || rotation != rot || displayRotation != dispRot

    /**
     * Repeats the sizing from init using the new values. Sizes are computed from the arguments
     * before the stored frame size and rotation are replaced, and the pipeline is then resized in
     * place.
     */
    fun updateSize(fw: Int, fh: Int, rot: Int, dispRot: Int) {
        displayRotation = dispRot
        val effectiveRotation = OrientationUtils.normalize(rot - sensorOrientation)
        if (effectiveRotation == 90 || effectiveRotation == 270) {
            processHeight = 960
            processWidth = fh * processHeight / fw
            inputHeight = 1920
            inputWidth = fh * inputHeight / fw
        } else {
            processWidth = 960
            processHeight = fh * processWidth / fw
            inputWidth = 1920
            inputHeight = fh * inputWidth / fw
        }
        processWidth -= processWidth % 4
        inputWidth -= inputWidth % 4
        val alignedRotation = OrientationUtils.normalize(sensorOrientation - displayRotation)
        val vw = if (OrientationUtils.isRotated90(alignedRotation)) processHeight else processWidth
        val vh = if (OrientationUtils.isRotated90(alignedRotation)) processWidth else processHeight
        frameWidth = fw
        frameHeight = fh
        rotation = rot
        pipeline.update(
            fw, fh, inputWidth, inputHeight,
            processWidth, processHeight, effectiveRotation, vw, vh, alignedRotation,
        )
    }

    /**
     * Only clears the in-use flag; the frame argument is not read.
     */
    fun releaseFrame(frame: VizFrame) {
        inUse.set(false)
    }

    /**
     * Full values are the input resolution and analysis values the processing resolution.
     */
    val fullWidth: Int get() = inputWidth
    val fullHeight: Int get() = inputHeight
    val analysisWidth: Int get() = processWidth
    val analysisHeight: Int get() = processHeight

    /**
     * Returns null while the frame is already handed out; the holder must call releaseFrame before
     * the next acquire can succeed.
     */
    fun acquireFrame(): VizFrame? =
        if (inUse.compareAndSet(false, true)) pipeline else null

    fun clearOverlay() {
        pipeline.overlayRenderer.markCanvasDirty()
    }

    /**
     * Destroys the pipeline first, then waits up to 1000 ms for a running background thread, and
     * closes the detector last. If the wait is interrupted, the interrupt flag is restored on the
     * calling thread.
     */
    fun shutdown() {
        pipeline.destroy()
        val t = detectThread
        if (t != null && t.isAlive) {
            try {
                t.join(1000)
            } catch (e: InterruptedException) {
                Log.i(TAG, "Extract face and QR code interrupted", e)
                Thread.currentThread().interrupt()
            }
        }
        detectThread = null
        detector.close()
    }

    fun attachTextureView(view: TextureView) {
        pipeline.overlayRenderer.setTextureView(view)
    }

    fun attachView(view: View) {
        pipeline.overlayRenderer.attachIndicator(view)
    }

    /**
     * count is the number of MRZ boxes the detector reported for the pass, result is set only when
     * an MRZ was read, and fallback is true when the read used the inverse mapping.
     */
    private class DetectResult(
        val count: Int,
        val result: MrzResult? = null,
        val fallback: Boolean = false,
    )

    /**
     * The per-frame path. It draws the overlay, classifies the border, and for a mapped border
     * starts background face and QR detection and runs MRZ detection and quality analysis. It can
     * optionally wait for the background thread and then builds a trace frame and a CaptureFrame.
     * The background result reported here may belong to an earlier frame unless
     * waitForDetectThread is set.
     */
    fun processFrame(
        timestamp: Long,
        frame: VizFrame,
        acceptablePageMetrics: List<PageMetrics>,
        selectedPageMetrics: PageMetrics?,
        skipDetectThread: Boolean,
        threaded: Boolean,
        waitForDetectThread: Boolean,
        dual: Boolean,
    ): CaptureFrame {
        val startTime = System.currentTimeMillis()
        var frameResult: QualityResult? = null
        var detectResult: DetectResult? = null

        /**
         * The overlay is started here and sent by sendOutput only after all drawing for this frame
         * is done.
         */
        frame.overlayRenderer.renderBackground(overlaySettings)

        /**
         * With no acceptable metrics, no edges are computed and the frame is reported as unmatched
         * with empty edges.
         */
        val detectionResult: DocumentDetectionResult =
            if (acceptablePageMetrics.isNotEmpty()) {
                val result = analyzeMetrics(acceptablePageMetrics)
                when (result) {
                    is DocumentDetectionResult.MappedResult -> {
                        // Remembered so later frames without a mapped border can keep drawing it
                        // for a short time.
                        setLastQuad(result.documentBorder)
                        if (!skipDetectThread) {
                            // The background detector reads input-resolution bytes, so the border
                            // is scaled from analysis to input coordinates; for example, 1920/960
                            // gives a factor of 2.
                            startDetectThread(
                                frame,
                                result.documentBorder.scaled(frame.inputWidth.toFloat() / frame.processWidth),
                                result.matchingPageMetrics,
                                dual,
                            )
                        }
                        drawPreviewOverlay(frame, result.documentBorder)
                        if (asyncDetect) {
                            // runBlocking returns only after both results are awaited, so
                            // detectResult and frameResult are set before the overlay update
                            // below.
                            runBlocking {
                                val sorted = sortByMetrics(result.matchingPageMetrics)
                                val y = async { detectWithFallback(frame, result.mapping, sorted) }
                                val d = async {
                                    runFrameAnalysis(frame, result.documentBorder, threaded)
                                }
                                detectResult = y.await()
                                frameResult = d.await()
                            }
                        } else {
                            val sorted = sortByMetrics(result.matchingPageMetrics)
                            detectResult = detectWithFallback(frame, result.mapping, sorted)
                            frameResult = runFrameAnalysis(frame, result.documentBorder, threaded)
                        }
                        // Boxes are uploaded only when an MRZ was read.
                        updateOverlay(detectResult?.result)
                    }
                    else -> {
                        // Without a mapped border, drawing falls back in this order: a guidance
                        // quad when no border is recent, the guidance quad for the first matching
                        // metrics in document style for a partial result, or else the recent
                        // border.
                        val border = getRecentQuad()
                        if (border == null) {
                            // The caller's selected metrics win; otherwise the first acceptable
                            // metrics size the guidance quad.
                            val metrics = selectedPageMetrics ?: acceptablePageMetrics.first()
                            val guide = computeGuidanceQuad(metrics)
                            drawGuidanceQuad(frame, guide)
                        } else if (result is DocumentDetectionResult.PartialResult) {
                            val guide = computeGuidanceQuad(result.matchingPageMetrics.first())
                            drawPreviewOverlay(frame, guide)
                        } else {
                            drawPreviewOverlay(frame, border)
                        }
                    }
                }
                result
            } else {
                DocumentDetectionResult.UnmatchedResult(DocumentEdges.empty())
            }

        resetFrameState()
        frame.overlayRenderer.sendOutput()

        /**
         * Joins without a timeout, so externalDetected then reflects the thread started for this
         * frame, if one was started.
         */
        if (waitForDetectThread) {
            detectThread?.join()
        }

        val detectTime = UptimeClock.now()
        /**
         * The face and QR fields come from externalDetected, which the background thread may not
         * have updated yet for this frame.
         */
        val frameStats = VIZDetectionTraceFrame(
            time = detectTime,
            documentBorderResult = detectionResult.documentBorderResult,
            isDocumentDetected = detectionResult !is DocumentDetectionResult.UnmatchedResult,
            isGlareDetected = frameResult?.glare == true,
            isFingerDetected = frameResult?.fingerDetected == true,
            isSharpDocument = frameResult?.sharp == true,
            isMrzDetected = detectResult?.result != null,
            isMrzUpsideDown = detectResult?.fallback ?: false,
            isFaceImageDetected = externalDetected.hasMatches(),
            isFaceImageUpsideDown = externalDetected.hasFaces(),
            isQrCodeDetected = externalDetected.frontMatched,
            faceCount = externalDetected.matchedFaceCount,
            qrCodeCount = externalDetected.faceCount,
            mrzBoxes = detectResult?.count ?: 0,
            faceLocations = externalDetected.faceLocations,
            sharpRegionCount = frameResult?.sharpRegions?.sum(),
            maxSharpness = frameResult?.maxSharpness,
            glareScore = frameResult?.glareScore,
            powerState = readDeviceState(),
            isTorchOn = reportEnabled,
        )

        /**
         * Wall-clock duration from the start of processFrame, including any wait for the
         * background thread.
         */
        val total = System.currentTimeMillis() - startTime
        Log.d(TAG, "Process frame took: $total ms")

        /**
         * isComplete is taken from the fallback flag of the MRZ pass.
         */
        return CaptureFrame(
            timestamp = timestamp,
            duration = total,
            documentResult = detectionResult,
            qualityResult = frameResult,
            livenessResult = detectResult?.result,
            isComplete = detectResult?.fallback ?: false,
            vizTraceFrame = frameStats,
            faceQRCodeResult = externalDetected,
        )
    }

    /**
     * Recomputes the edges on the given frame using the guidance quad of the first metrics, so the
     * list must not be empty. It proceeds when any metrics match the border ratio, or when the
     * ratio lies in aspectRange even though none match. Otherwise it returns the full input bitmap
     * with no metrics.
     */
    fun extractDocument(
        frame: VizFrame,
        acceptablePageMetrics: List<PageMetrics>,
        inverted: Boolean,
        dual: Boolean,
    ): OcrResult2 {
        val sides = buildBorders(frame, computeGuidanceQuad(acceptablePageMetrics[0]))
        val corners = sides.corners
        if (corners != null) {
            val ratio = corners.aspectRatio(processWidth, processHeight)
            val matching = filterByRatio(acceptablePageMetrics, ratio)
            // Ordered by compareAspectDistance; see that method for how the ratio enters the
            // comparison.
            val sorted = matching.sortedWith { o1, o2 -> compareAspectDistance(ratio, o1, o2) }
            if (sorted.isNotEmpty() || aspectRange.contains(ratio)) {
                // With no matching metrics, createFrameMetrics falls back to a 5 px/mm margin, and
                // buildOcrResult gets an empty list, so it skips MRZ and face detection.
                val transform = createFrameMetrics(ratio, corners, sorted.firstOrNull())
                return buildOcrResult(
                    sides,
                    sorted,
                    if (inverted) transform.inverse() else transform,
                    frame,
                    matching,
                    inverted,
                    dual,
                )
            }
        }
        // No usable border: the uncropped input image is returned with no metrics, MRZ or faces.
        val bitmap = frame.inputPreparer.toBitmap()
        return OcrResult2(emptyList(), bitmap, null, null, FaceMatchResult(), null, null)
    }

    /**
     * Without a transform, only the metrics are returned, with no image. Otherwise the transform's
     * crop is rendered and faces are detected on it, and the supplied MRZ is passed through
     * without a new read.
     */
    fun extractPage(
        frame: VizFrame,
        metrics: PageMetrics,
        transform: PageTransform?,
        mrz: MrzResult?,
        dual: Boolean,
    ): OcrResult2 {
        if (transform == null) {
            return OcrResult2(listOf(metrics), null, null, null, FaceMatchResult(), null, null)
        }
        val crop = frame.perspectiveCorrector.render(transform)
        val faces = extractFaces(crop.cameraImage, listOf(metrics), transform.bounds, dual)
        return toOcrResult(listOf(metrics), crop.bitmap, mrz, faces, transform.bounds, null)
    }

    /**
     * Builds the final result from a preview CaptureFrame whose document result must be a
     * MappedResult with non-empty metrics; otherwise it throws IllegalStateException. Quality
     * flags and the MRZ come from the preview, while faces are detected again on the new crop.
     */
    fun extractFromPreview(
        frame: VizFrame,
        inverted: Boolean,
        previewResult: CaptureFrame,
        dual: Boolean,
    ): OcrResult2 {
        val documentDetection = previewResult.documentResult
        if (documentDetection !is DocumentDetectionResult.MappedResult) {
            throw IllegalStateException("Must have document here")
        }
        var transform = documentDetection.mapping
        // Inverting the mapping here matches the inverse pass used by detectWithFallback.
        if (inverted) {
            transform = transform.inverse()
        }
        val metrics = documentDetection.matchingPageMetrics
        if (metrics.isEmpty()) {
            throw IllegalStateException("Metrics must be non-empty here")
        }
        val crop = frame.perspectiveCorrector.render(transform)
        val faces = extractFaces(crop.cameraImage, metrics, transform.bounds, dual)
        val stats = VIZDetectionTraceFrame(
            time = UptimeClock.now(),
            documentBorderResult = documentDetection.documentBorderResult,
            isDocumentDetected = true,
            isGlareDetected = previewResult.vizTraceFrame.isGlareDetected,
            isFingerDetected = previewResult.vizTraceFrame.isFingerDetected,
            isSharpDocument = previewResult.vizTraceFrame.isSharpDocument,
            isMrzDetected = previewResult.livenessResult != null,
            isMrzUpsideDown = previewResult.isComplete,
            isFaceImageDetected = faces.hasMatches(),
            isFaceImageUpsideDown = previewResult.faceQRCodeResult.hasFaces(),
            isQrCodeDetected = faces.label != null,
            faceCount = faces.faceLocations.size,
            qrCodeCount = faces.matchType,
            mrzBoxes = previewResult.livenessResult?.characters?.sumOf { it.size } ?: 0,
            faceLocations = faces.faceLocations,
            sharpRegionCount = previewResult.qualityResult?.sharpRegions?.sum(),
            maxSharpness = previewResult.qualityResult?.maxSharpness,
            glareScore = previewResult.qualityResult?.glareScore,
            powerState = readDeviceState(),
            isTorchOn = reportEnabled,
        )
        return toOcrResult(documentDetection.matchingPageMetrics, crop.bitmap, previewResult.livenessResult, faces, transform.bounds, stats)
    }

    /**
     * Renders the crop and, only when matching metrics exist, searches for an MRZ and faces. No
     * quality analysis runs on this path, so glare and finger are reported false and sharpness
     * true.
     */
    private fun buildOcrResult(
        edges: DocumentEdges,
        matching: List<PageMetrics>,
        transform: PageTransform,
        frame: VizFrame,
        ratioMatches: List<PageMetrics>,
        fallback: Boolean,
        dual: Boolean,
    ): OcrResult2 {
        if (edges.corners == null) {
            throw IllegalStateException("Document border must be non-null here")
        }
        val crop = frame.perspectiveCorrector.render(transform)
        var detection: DetectResult? = null
        var mrz: MrzResult? = null
        var faces: FaceMatchResult? = null
        if (matching.isNotEmpty()) {
            // The MRZ search uses the ratio matches ordered by sortByMetrics, with metrics that
            // have MRZ sizes and the smaller first grid tried first.
            detection = findCandidateResult(sortByMetrics(ratioMatches), transform, frame, fallback)
            mrz = detection.result
            faces = extractFaces(crop.cameraImage, matching, transform.bounds, dual)
        }
        val stats = VIZDetectionTraceFrame(
            time = UptimeClock.now(),
            documentBorderResult = edges,
            isDocumentDetected = true,
            isGlareDetected = false,
            isFingerDetected = false,
            isSharpDocument = true,
            isMrzDetected = mrz != null,
            isMrzUpsideDown = detection != null && detection.fallback,
            isFaceImageDetected = faces?.hasMatches() ?: false,
            isFaceImageUpsideDown = faces != null && externalDetected.hasFaces(),
            isQrCodeDetected = faces?.label != null,
            faceCount = faces?.faceLocations?.size ?: 0,
            qrCodeCount = faces?.matchType ?: 0,
            mrzBoxes = detection?.count ?: 0,
            faceLocations = faces?.faceLocations ?: emptyList(),
            sharpRegionCount = null,
            maxSharpness = null,
            glareScore = null,
            powerState = readDeviceState(),
            isTorchOn = reportEnabled,
        )
        return toOcrResult(matching, crop.bitmap, mrz, faces ?: FaceMatchResult(), transform.bounds, stats)
    }

    private fun toOcrResult(
        metrics: List<PageMetrics>,
        bitmap: Bitmap,
        mrz: MrzResult?,
        faces: FaceMatchResult,
        bounds: Rect,
        stats: VIZDetectionTraceFrame?,
    ): OcrResult2 {
        // The crop is only turned upright by the face result when no MRZ was read
        val rotation = if (mrz != null) 0 else faces.pageIndex
        // Center of the unrotated bitmap; faces and bounds are rotated about this same point so
        // they stay aligned with the rotated bitmap.
        val center = Point2(bitmap.width / 2.0f, bitmap.height / 2.0f)
        return OcrResult2(
            metrics,
            ImageUtils.rotate(bitmap, rotation),
            mrz?.getRect(),
            mrz,
            faces.scale(rotation, center),
            bounds.rotate(rotation, center),
            stats,
        )
    }

    private fun extractFaces(
        image: CameraImage,
        metrics: List<PageMetrics>,
        bounds: Rect,
        dual: Boolean,
    ): FaceMatchResult = detector.detect(image, bounds, metrics, dual)

    /**
     * Both draw helpers pass the analysis size, so quads are given in processing coordinates.
     */
    private fun drawPreviewOverlay(frame: VizFrame, border: Quadrilateral) {
        frame.overlayRenderer.renderDocument(border, overlaySettings, processWidth, processHeight)
    }

    private fun drawGuidanceQuad(frame: VizFrame, quad: Quadrilateral) {
        frame.overlayRenderer.renderFrame(quad, overlaySettings, processWidth, processHeight)
    }

    private fun setLastQuad(quad: Quadrilateral) {
        lastQuad = quad
        lastQuadTime = UptimeClock.now()
    }

    /**
     * Returns the stored border only while less than 500 UptimeClock units have elapsed since it
     * was set; otherwise it returns null.
     */
    private fun getRecentQuad(): Quadrilateral? {
        val stored = lastQuadTime
        if (stored != null && UptimeClock.now().elapsedSince(stored) < 500) {
            return lastQuad
        }
        return null
    }

    /**
     * Reads the shared pipeline directly, which is the same object acquireFrame hands out. The
     * result is unmatched when corners are missing or not inside the frame rect, or when no
     * metrics match the ratio. It is partial when the border is too small, and mapped otherwise,
     * with a transform built for the first matching metrics.
     */
    private fun analyzeMetrics(pageMetrics: List<PageMetrics>): DocumentDetectionResult {
        val guidance = computeGuidanceQuad(pageMetrics[0])
        val sides = buildBorders(pipeline, guidance)
        val corners = sides.corners
        if (corners == null || !corners.fitsIn(getFrameRect())) {
            return DocumentDetectionResult.UnmatchedResult(sides)
        }
        val ratio = corners.aspectRatio(processWidth, processHeight)
        val matching = filterByRatio(pageMetrics, ratio)
        if (matching.isEmpty()) {
            return DocumentDetectionResult.UnmatchedResult(sides)
        }
        if (!isDocumentLargeEnough(corners)) {
            return DocumentDetectionResult.PartialResult(sides, matching)
        }
        val transform = createFrameMetrics(ratio, corners, matching.first())
        return DocumentDetectionResult.MappedResult(sides, corners, matching, transform)
    }

    /**
     * Fits the page's physical size into the analysis frame, keeping its aspect ratio, scales it
     * by the overlay percentage and centers it. For example, 86x54 in a 960x540 frame: 86/54 <
     * 960/540, so the ratio is 540/54 = 10; at 90%, the quad is 774x486 starting at (93, 27).
     */
    private fun computeGuidanceQuad(metrics: PageMetrics): Quadrilateral {
        val scale = overlaySettings.guidanceIndicatorPercentage / 100.0f
        val w = metrics.physicalSize.width
        val h = metrics.physicalSize.height
        val mw = processWidth.toFloat()
        val mh = processHeight.toFloat()
        val ratio = if (w / h > mw / mh) mw / w else mh / h
        val cw = w * ratio * scale
        val ch = h * ratio * scale
        val startX = (mw - cw) / 2f
        val endX = startX + cw
        val startY = (mh - ch) / 2f
        val endY = startY + ch
        // Points are given as left-top, right-top, left-bottom, right-bottom, the order the other
        // Quadrilateral uses here expect.
        return Quadrilateral(
            Point2(startX, startY),
            Point2(endX, startY),
            Point2(startX, endY),
            Point2(endX, endY),
        )
    }

    /**
     * computeSamples must run before the hit arrays are read. Each side reads its own array from
     * the lines detector, and its finder picks the candidate nearest the guidance quad. Corners
     * exist only when all four sides found a line, and each reported side falls back to the best
     * sub-threshold line.
     */
    private fun buildBorders(frame: VizFrame, quad: Quadrilateral): DocumentEdges {
        frame.linesDetector.computeSamples()
        val finderTop = findEdgeLines(frame.linesDetector.getHorizontalHits(), Side.TOP)
        val topLine = finderTop.selectNearestLine(quad)
        val finderLeft = findEdgeLines(frame.linesDetector.getVerticalHits(), Side.LEFT)
        val leftLine = finderLeft.selectNearestLine(quad)
        val finderRight = findEdgeLines(frame.linesDetector.getDiagonalHits(), Side.RIGHT)
        val rightLine = finderRight.selectNearestLine(quad)
        val finderBottom = findEdgeLines(frame.linesDetector.getDistances(), Side.BOTTOM)
        val bottomLine = finderBottom.selectNearestLine(quad)
        var corners: Quadrilateral? = null
        if (topLine != null && leftLine != null && rightLine != null && bottomLine != null) {
            // Corners are intersections of adjacent sides, computed against the analysis size.
            val tl = topLine.intersect(leftLine, processWidth, processHeight)
            val tr = topLine.intersect(rightLine, processWidth, processHeight)
            val bl = bottomLine.intersect(leftLine, processWidth, processHeight)
            val br = bottomLine.intersect(rightLine, processWidth, processHeight)
            corners = Quadrilateral(tl, tr, bl, br)
        }
        return DocumentEdges(
            top = finderTop.pickOrFallback(topLine),
            left = finderLeft.pickOrFallback(leftLine),
            right = finderRight.pickOrFallback(rightLine),
            bottom = finderBottom.pickOrFallback(bottomLine),
            corners = corners,
        )
    }

    /**
     * Reads the array as 40 tiles of lines.size / 40 entries, each entry giving a tile offset and
     * position. The offset becomes (tile - 20) / 2.0, so tile 0 maps to -10.0 and tile 39 to 9.5.
     * Entries above the side threshold become candidates, and the best sub-threshold entry is kept
     * only as a fallback.
     */
    private fun findEdgeLines(lines: IntArray, side: Side): SideLineFinder {
        val width = 40
        val height = 20
        val city = ArrayList<EdgeLine>()
        val tileSize = lines.size / width
        val count = lines.size
        val cfg = side.config()
        var bestOff: EdgeLine? = null
        var totalWeight = 0
        for (i in 0 until count) {
            val offset = i / tileSize
            val pos = i % tileSize
            val w = lines[i]
            if (w > cfg.threshold) {
                city.add(EdgeLine(side, (offset - height) / 2.0, pos, w, true))
                // totalWeight tracks the largest weight seen among all entries, above or below the
                // threshold, and the fallback is replaced only by an entry heavier than that
                // running maximum.
                if (w > totalWeight) totalWeight = w
            } else if (w > totalWeight) {
                bestOff = EdgeLine(side, (offset - height) / 2.0, pos, w, false)
                totalWeight = w
            }
        }
        // With no candidates, the finder carries only the fallback, and selectNearestLine returns
        // null for this side.
        if (city.isEmpty()) {
            return SideLineFinder(side, emptyList(), bestOff)
        }
        // Keeps candidates whose extent is at least 80% of the heaviest weight; for example, a
        // maximum of 200 gives a cutoff of 160. They are sorted with the largest extent first.
        val cutoff = (totalWeight * 0.8).toInt()
        val ranked = ArrayList<EdgeLine>()
        for (i in city) {
            if (i.extent >= cutoff) {
                ranked.add(i)
            }
        }
        ranked.sortWith { o1, o2 -> o2.extent - o1.extent }
        return SideLineFinder(side, ranked, null)
    }

    /**
     * The prepare steps must run before their evaluations: drawGuidanceGrid sets up sharpness
     * regions before analyze, and drawMrzGuides sets up glare and finger inputs before evaluate
     * and detectDocumentBorder. The border is mapped with its own aspect ratio for the banded
     * grid.
     */
    private fun runFrameAnalysis(
        frame: VizFrame,
        quad: Quadrilateral,
        threaded: Boolean,
    ): QualityResult {
        val ratio = quad.aspectRatio(processWidth, processHeight)
        val transform = PageTransformFactory.createTransformFromBorder(ratio, quad, processWidth, processHeight)
        drawGuidanceGrid(frame, quad, transform)
        drawMrzGuides(frame, quad, threaded)
        val blur = frame.sharpnessDetector.analyze(gridMode)
        val glare = frame.glareAndFingerDetector.evaluate()
        val finger = frame.glareAndFingerDetector.detectDocumentBorder(threaded, quad)
        // A null finger result counts as no finger.
        return QualityResult(
            sharp = blur.sharp,
            glare = glare.glare,
            fingerDetected = finger == true,
            maxSharpness = blur.sharpness,
            sharpRegions = blur.sharpBlocks,
            glareScore = glare.glareScore,
        )
    }

    /**
     * Outside grid mode, sharpness is measured in one region, the border expanded by 0.09. In grid
     * mode, the page rect shrunk by 5% is cut into four horizontal and four vertical bands, each
     * mapped into the frame through the page homography, giving eight regions.
     */
    private fun drawGuidanceGrid(frame: VizFrame, border: Quadrilateral, transform: PageTransform) {
        if (!gridMode) {
            val outerFrame = border.expandFromCenter(0.09f)
            frame.sharpnessDetector.prepareDocument(outerFrame)
            return
        }
        val regions = arrayOfNulls<Quadrilateral>(8)
        val area = Rect(0, 0, transform.width, transform.height).shrinkByPercent(
            5.0f,
        )
        // Band edges use integer quarters of the height, so for a height of 541 the splits fall at
        // 135, 270 and 405 from the top.
        val rows = arrayOf(
            Rect(area.left, area.top, area.right, area.top + area.height() / 4),
            Rect(area.left, area.top + area.height() / 4, area.right, area.top + area.height() / 2),
            Rect(area.left, area.top + area.height() / 2, area.right, area.top + area.height() / 4 * 3),
            Rect(area.left, area.top + area.height() / 4 * 3, area.right, area.bottom),
        )
        val cols = arrayOf(
            Rect(area.left, area.top, area.left + area.width() / 4, area.bottom),
            Rect(area.left + area.width() / 4, area.top, area.left + area.width() / 2, area.bottom),
            Rect(area.left + area.width() / 2, area.top, area.left + area.width() / 4 * 3, area.bottom),
            Rect(area.left + area.width() / 4 * 3, area.top, area.right, area.bottom),
        )
        for (i in 0..3) {
            regions[i] = rows[i].applyHomography(transform.homography)
        }
        for (i in 0..3) {
            regions[4 + i] = cols[i].applyHomography(transform.homography)
        }
        frame.sharpnessDetector.prepareBlocks(regions.filterNotNull(), true)
    }

    /**
     * Passes two bands outside the border (expanded by 0.0036 and 0.09) and two inside it (shrunk
     * by 0.005 and 0.05) to the glare and finger detector, in that order.
     */
    private fun drawMrzGuides(frame: VizFrame, quad: Quadrilateral, threaded: Boolean) {
        val glareOuter = quad.expandFromCenter(0.0036f)
        val glareInner = quad.expandFromCenter(0.09f)
        val fingerOuter = quad.shrinkFromCenter(0.005f)
        val fingerInner = quad.shrinkFromCenter(0.05f)
        frame.glareAndFingerDetector.prepareInputs(glareOuter, glareInner, fingerOuter, fingerInner, threaded)
    }

    /**
     * Keeps the input order of the metrics that accept the ratio.
     */
    private fun filterByRatio(pageMetrics: List<PageMetrics>, ratio: Double): List<PageMetrics> {
        val result = ArrayList<PageMetrics>()
        for (m in pageMetrics) {
            if (m.matchesRatio(ratio)) {
                result.add(m)
            }
        }
        return result
    }

    /**
     * Checks that the border spans more than 55% of a padded frame rect: its left edge height for
     * a landscape frame, or its top edge width otherwise. For 960x540, the pads are 48 and 27 and
     * the rect is (48, 27, 864, 486), so the left edge must be taller than 0.55 * 459 ≈ 252 px.
     */
    private fun isDocumentLargeEnough(border: Quadrilateral): Boolean {
        val w = processWidth.toFloat()
        val h = processHeight.toFloat()
        val vPad = h / 100.0f * 5.0f
        val hPad = w / 100.0f * 5.0f
        val size = SizeF(w - hPad * 2f, h - vPad * 2f)
        val threshold = 0.55f
        val rect = RectF(hPad, vPad, size.width, size.height)
        return if (w / h > 1.0f) {
            border.leftBottom.y - border.leftTop.y > rect.height() * threshold
        } else {
            border.rightTop.x - border.leftTop.x > rect.width() * threshold
        }
    }

    /**
     * Starts at most one background thread: it returns while a previous one is alive. The input
     * bytes are copied into the owned buffer so the thread reads a copy rather than the pipeline's
     * input. Reusing the buffer is only reached once the previous thread has finished.
     */
    private fun startDetectThread(
        frame: VizFrame,
        quad: Quadrilateral,
        metrics: List<PageMetrics>,
        dual: Boolean,
    ) {
        val existing = detectThread
        if (existing != null && existing.isAlive) return
        val y = frame.inputPreparer.getInputBytes()
        if (externalDetectedBuffer.size != y.size) {
            externalDetectedBuffer = ByteArray(y.size)
        }
        System.arraycopy(y, 0, externalDetectedBuffer, 0, y.size)
        val image = CameraImage(externalDetectedBuffer, frame.inputWidth, frame.inputHeight, frame.orientation)
        val thread = Thread { detectInBackground(image, quad, metrics, dual) }
        thread.start()
        detectThread = thread
    }

    /**
     * Runs on the background thread; it replaces externalDetected and passes the previous result
     * into countFaces.
     */
    private fun detectInBackground(
        image: CameraImage,
        quad: Quadrilateral,
        metrics: List<PageMetrics>,
        dual: Boolean,
    ) {
        externalDetected = detector.countFaces(image, quad, metrics, externalDetected, dual)
    }

    private fun updateOverlay(result: MrzResult?) {
        if (result != null) {
            // Boxes are in analysis coordinates and are scaled to the input size, for example
            // 1920/960 = 2.
            val scale = fullWidth.toFloat() / processWidth
            pipeline.overlayRenderer.uploadBoxes(result, scale, overlaySettings)
        }
    }

    /**
     * Tries the inverse mapping first when the last read used it, when background detection
     * reports faces, or when its pageCount is 180; otherwise the direct mapping goes first. A
     * successful pass updates useFallbackPass. When both passes fail, the direct pass's result is
     * returned, so its box count is reported.
     */
    private fun detectWithFallback(
        frame: VizFrame,
        mapping: PageTransform,
        metrics: List<PageMetrics>,
    ): DetectResult {
        if (useFallbackPass || externalDetected.hasFaces() || (externalDetected.pageCount == 180)) {
            val alt = findCandidateResult(
                metrics,
                mapping.inverse(),
                frame,
                true,
            )
            if (alt.result != null) {
                useFallbackPass = true
                return alt
            }
            val primary = findCandidateResult(
                metrics,
                mapping,
                frame,
                false,
            )
            // In the inverse-first branch, a failed direct pass leaves useFallbackPass unchanged.
            if (primary.result != null) {
                useFallbackPass = false
            }
            return primary
        }
        val primary = findCandidateResult(
            metrics,
            mapping,
            frame,
            false,
        )
        if (primary.result != null) {
            useFallbackPass = false
            return primary
        }
        val alt = findCandidateResult(
            metrics,
            mapping.inverse(),
            frame,
            true,
        )
        if (alt.result != null) {
            useFallbackPass = true
            return alt
        }
        return primary
    }

    /**
     * First scans only the union of the metrics' MRZ regions and tries each metrics in list order
     * with that box count. If nothing is read, it counts boxes over the detector's whole region
     * and tries again. The result carries the last count even when no MRZ was read.
     */
    private fun findCandidateResult(
        metrics: List<PageMetrics>,
        mapping: PageTransform,
        frame: VizFrame,
        fallback: Boolean,
    ): DetectResult {
        val hint = estimateLineCount(metrics, mapping, frame)
        if (hint > 0) {
            for (pm in metrics) {
                val r = detectMrzZone(pm, mapping, frame, hint)
                if (r != null) {
                    return DetectResult(hint, r, fallback)
                }
            }
        }
        // This resets the detector's region, so the boxes from the union scan are replaced before
        // the second attempt.
        val lines = estimateMrzLines(frame)
        if (lines > 0) {
            for (pm in metrics) {
                val r = detectMrzZone(pm, mapping, frame, lines)
                if (r != null) {
                    return DetectResult(lines, r, fallback)
                }
            }
        }
        return DetectResult(lines)
    }

    private fun estimateMrzLines(frame: VizFrame): Int {
        frame.mrzDetector.applyRegion()
        return frame.mrzDetector.detectCount()
    }

    private fun estimateLineCount(
        metrics: List<PageMetrics>,
        mapping: PageTransform,
        frame: VizFrame,
    ): Int {
        // Returns 0 without scanning when no metrics declare MRZ sizes, which skips the first
        // attempt in findCandidateResult.
        val range = unionMrzRect(metrics, mapping) ?: return 0
        frame.mrzDetector.scan(mapping, range)
        return frame.mrzDetector.detectCount()
    }

    /**
     * Builds the union of the MRZ locations of the metrics that declare MRZ sizes, or returns null
     * when none do. After the first such metrics, each later location must be non-null, or the !!
     * throws.
     */
    private fun unionMrzRect(metrics: List<PageMetrics>, mapping: PageTransform): RectF? {
        var union: RectF? = null
        for (pm in metrics) {
            if (pm.allowedMRZSizes == null) continue
            if (union == null) {
                union = pm.getMRZLocation(mapping.bounds)
            } else {
                val b = pm.getMRZLocation(mapping.bounds)
                union.union(b!!)
            }
        }
        return union
    }

    private fun detectMrzZone(
        pageMetrics: PageMetrics,
        mapping: PageTransform,
        frame: VizFrame,
        expectedLines: Int,
    ): MrzResult? {
        // Returns null when the metrics allow no MRZ, or when the detected box count is below the
        // smallest columns × rows of the allowed sizes. For example, allowed sizes of 30x3 and
        // 44x2 give 88, so 80 boxes return null.
        val allowed = pageMetrics.allowedMRZSizes ?: return null
        val minLines = minGridArea(allowed)
        if (expectedLines < minLines) return null
        val mrzRange = pageMetrics.getMRZLocation(mapping.bounds) ?: return null
        // The detector image is taller than the page by this offset, so the MRZ range is shifted
        // down into detector coordinates here and the result box is shifted back later.
        val offset = frame.mrzDetector.getHeight() - mapping.height
        mrzRange.offset(0.0f, offset.toFloat())
        val filtered = ArrayList<Rect>()
        val all = ArrayList<Rect>()
        val minSize = pageMetrics.getMinMRZCharacterSize(mapping.bounds)
        val maxSize = pageMetrics.getMaxMRZCharacterSize(mapping.bounds)
        if (minSize != null && maxSize != null) {
            val minW = minSize.width
            val maxW = maxSize.width
            val minH = minSize.height
            val maxH = maxSize.height
            // Boxes use four ints each, starting at index 4, so the first four ints are never
            // read. The second int of a box is used as its right edge and the third as its top,
            // which is how both the Rect and the width and height are built.
            val coords = frame.mrzDetector.getBoxData()
            for (i in 1..expectedLines) {
                val l = coords[i * 4]
                val t = coords[i * 4 + 1]
                val r = coords[i * 4 + 2]
                val b = coords[i * 4 + 3]
                val w = t - l
                val h = b - r
                val box = Rect(l, r, t, b)
                // Every box goes into all, which buildMrzRow searches, but only boxes that overlap
                // the MRZ range and fit the character size limits go into filtered.
                all.add(box)
                if (mrzRange.intersects(l.toFloat(), r.toFloat(), t.toFloat(), b.toFloat())
                ) {
                    if (w.toFloat() >= minW && w.toFloat() <= maxW) {
                        if (h.toFloat() >= minH && h.toFloat() <= maxH) {
                            filtered.add(box)
                        }
                    }
                }
            }
        }
        Log.d(TAG, "MRZ boxes found: ${filtered.size}")
        // Filtered boxes are clustered into candidate rows and ordered by their topmost rect.
        val rows = groupMrzRects(filtered)
        rows.sortWith { o1, o2 -> compareRowLists(o1, o2) }
        val columnCounts = allowed.map { it.columns }
        val candidates = ArrayList<List<Rect>>()
        // For each allowed column count, every cluster is tried as a row of that many characters,
        // and all rows built for all counts are collected together.
        for (cols in columnCounts) {
            val lines = ArrayList<List<Rect>>()
            for (row in rows) {
                val line = buildMrzRow(row, all, cols)
                if (line != null) {
                    lines.add(line)
                }
            }
            candidates.addAll(lines)
        }
        val allLines = candidates.toMutableList()
        // Rows are ordered by top, and the first allowed size whose row count equals the number of
        // built rows is used. The result box starts as the MRZ range's center point, grows to
        // cover every character, and is shifted back by the offset before recognition.
        allLines.sortedWith { o1, o2 -> compareRowListsByTop(o1, o2) }
            .let { raw ->
                for (pm in allowed) {
                    if (pm.rows == raw.size) {
                        val box = Rect(
                            mrzRange.centerX().toInt(),
                            mrzRange.centerY().toInt(),
                            mrzRange.centerX().toInt(),
                            mrzRange.centerY().toInt(),
                        )
                        for (line in raw) {
                            for (i in line) {
                                box.union(i)
                            }
                        }
                        box.offset(0, -offset)
                        val scan = processor.recognize(
                            frame.mrzDetector.readMask(),
                            frame.mrzDetector.getWidth(),
                            raw,
                            pageMetrics,
                        )
                        return MrzResult(scan.text, box, raw, offset, scan.modelVersion, scan.scores)
                    }
                }
                return null
            }
    }

    /**
     * Smallest columns × rows among the sizes; the array must not be empty, since first() throws
     * on an empty array.
     */
    private fun minGridArea(sizes: Array<MRZSize>): Int {
        var minArea = sizes.first().columns * sizes.first().rows
        for (i in 1..sizes.lastIndex) {
            val s = sizes[i]
            val area = s.columns * s.rows
            if (minArea > area) {
                minArea = area
            }
        }
        return minArea
    }

    /**
     * Each rect with at least one other rect nearby becomes a group seed; the count includes
     * itself at distance 0. Rects with no neighbor are kept as orphans. Groups are flood-filled
     * into clusters, orphans reached from a group join it, and unreached orphans are dropped.
     * Rects with equal coordinates are equal keys and collapse into one entry.
     */
    private fun groupMrzRects(rects: List<Rect>): MutableList<List<Rect>> {
        val result = ArrayList<List<Rect>>()
        val groups = HashMap<Rect, List<Rect>>()
        val orphans = HashSet<Rect>()
        for (r in rects) {
            val close = findNearbyRects(64f, r, rects)
            if (close.size >= 2) {
                groups[r] = close
            } else {
                orphans.add(r)
            }
        }
        while (groups.isNotEmpty()) {
            val seed = groups.keys.first()
            val cluster = HashSet<Rect>()
            collectCluster(seed, groups, orphans, cluster)
            result.add(ArrayList(cluster))
        }
        return result
    }

    /**
     * Removing the seed first marks it visited, so a rect reached again returns immediately.
     * Neighbors that are orphans are added directly, and other neighbors are expanded recursively,
     * so recursion depth grows with cluster size.
     */
    private fun collectCluster(
        seed: Rect,
        groups: HashMap<Rect, List<Rect>>,
        orphans: HashSet<Rect>,
        cluster: HashSet<Rect>,
    ) {
        val near = groups.remove(seed) ?: return
        cluster.add(seed)
        val queue = near.toMutableList()
        while (queue.isNotEmpty()) {
            val current = queue.removeAt(0)
            if (orphans.contains(current)) {
                cluster.add(current)
                orphans.remove(current)
            } else {
                collectCluster(current, groups, orphans, cluster)
            }
        }
    }

    /**
     * Vertical distance counts double, so rows stay separate. For example, centers 30 apart
     * horizontally and 20 vertically give hypot(30, 40) = 50, within 64, while 35 vertically gives
     * over 70, which is outside.
     */
    private fun findNearbyRects(threshold: Float, seed: Rect, rects: List<Rect>): List<Rect> {
        val near = ArrayList<Rect>()
        for (i in rects) {
            val dx = seed.exactCenterX() - i.exactCenterX()
            val dy = (seed.exactCenterY() - i.exactCenterY()) * 2
            val dist = hypot(dx, dy)
            if (dist.toFloat() <= threshold) {
                near.add(i)
            }
        }
        return near
    }

    /**
     * Estimates column spacing from the spread of left edges, (max left − min left) / (cols − 1);
     * for example, lefts from 100 to 970 over 30 columns give 30. It takes the vertical band from
     * boxes in the first two columns. It then steps right from the leftmost box, joining all boxes
     * in a maxW × maxH window at each step.
     */
    private fun buildMrzRow(
        rows: List<Rect>,
        all: ArrayList<Rect>,
        expectedCols: Int,
    ): ArrayList<Rect>? {
        var refLeft = Float.MAX_VALUE
        var refTop = Float.MAX_VALUE
        var refTopBottom = 0.0f
        var refBottom = 0.0f
        var maxH = 0.0f
        var maxW = 0.0f
        for (r in rows) {
            refLeft = min(refLeft, r.left.toFloat())
            refTop = min(refTop, r.top.toFloat())
            refTopBottom = max(refTopBottom, r.left.toFloat())
            refBottom = max(refBottom, r.top.toFloat())
            maxH = max(r.height().toFloat(), maxH)
            maxW = max(r.width().toFloat(), maxW)
        }
        val colW = (refTopBottom - refLeft) / (expectedCols - 1.0f)
        var gapTop = Float.MAX_VALUE
        var gapBottom = 0.0f
        for (r in rows) {
            if (r.left < refLeft + colW * 2.0f) {
                gapTop = min(r.top.toFloat(), gapTop)
                gapBottom = max(r.bottom.toFloat(), gapBottom)
            }
        }
        val centerY = (gapTop + gapBottom) / 2f
        val line = ArrayList<Rect>()
        var center = PointF(refLeft + maxW / 2f, centerY)
        for (i in 0 until expectedCols) {
            val searchRange = Rect()
            centeredRect(center, maxW, maxH).roundOut(searchRange)
            val hits = ArrayList<Rect>()
            for (r in all) {
                if (searchRange.intersects(r.left, r.top, r.right, r.bottom)) {
                    hits.add(r)
                }
            }
            var found: Rect? = null
            for (r in hits) {
                if (found != null) {
                    found.union(r)
                } else {
                    found = Rect(r)
                }
            }
            // A step that finds no box means the row cannot have the expected column count, so the
            // row is rejected.
            if (found == null) {
                return null
            }
            // The next window is centered one column width to the right of the joined box found at
            // this step.
            center = found.exactCenter()
            center.offset(colW, 0.0f)
            line.add(found)
        }
        if (line.size != expectedCols) return null
        // After sorting by left edge, any two neighboring characters that overlap reject the row.
        line.sortWith { o1, o2 -> compareLeftEdges(o1, o2) }
        for (i in 0 until expectedCols - 1) {
            val r = line[i + 1]
            if (line[i].intersects(r.left, r.top, r.right, r.bottom)) return null
        }
        return line
    }

    private fun resetFrameState() {
    }

    /**
     * A stable sort that puts metrics with MRZ sizes first, then orders by the grid area of their
     * first allowed size, smallest first.
     */
    private fun sortByMetrics(pageMetrics: List<PageMetrics>): List<PageMetrics> =
        pageMetrics.sortedWith(
            Comparator<PageMetrics> { o1, o2 ->
                compareValues(
                    o1.allowedMRZSizes.isNullOrEmpty(),
                    o2.allowedMRZSizes.isNullOrEmpty(),
                )
            }.thenComparator { o1, o2 ->
                compareValues(
                    o1.allowedMRZSizes?.let { it[0].columns * it[0].rows },
                    o2.allowedMRZSizes?.let { it[0].columns * it[0].rows },
                )
            },
        )

    /**
     * The analysis frame in processing coordinates; used for the fits check and to align
     * transforms.
     */
    private fun getFrameRect(): RectF =
        RectF(
            0.0f,
            0.0f,
            processWidth.toFloat(),
            processHeight.toFloat(),
        )

    /**
     * Maps the border to an upright page of the given ratio and adds a margin. It aligns the
     * result to the border within the frame, then doubles it so coordinates match the input
     * resolution, about twice the analysis size.
     */
    private fun createFrameMetrics(
        ratio: Double,
        border: Quadrilateral,
        metrics: PageMetrics?,
    ): PageTransform {
        val cropped = PageTransformFactory.createTransformFromBorder(ratio, border, processWidth, processHeight)
        val scaled = scaleMetrics(metrics, cropped)
        val aligned = scaled.alignToDocument(border, getFrameRect())
        return aligned.scale(2.0f)
    }

    // Margin of 5 mm around the page, at 5 px/mm when the page size is unknown
    private fun scaleMetrics(metrics: PageMetrics?, transform: PageTransform): PageTransform =
        transform.withMargin(
            (metrics?.getPixelsPerMillimeter(transform.bounds.width()) ?: 5.0f) * 5.0f,
        )

    /**
     * Collects power saving, thermal level, battery level, charging and plug source for the trace
     * frame. Thermal status is bucketed from Android Q onward and reported as normal before that.
     * The plug source comes from the sticky battery broadcast, and a missing broadcast or a value
     * of 0 counts as battery.
     */
    private fun readDeviceState(): PowerState {
        val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val thermal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            when (pm.currentThermalStatus) {
                PowerManager.THERMAL_STATUS_NONE,
                PowerManager.THERMAL_STATUS_LIGHT,
                -> ThermalStatus.NORMAL

                PowerManager.THERMAL_STATUS_MODERATE -> ThermalStatus.ELEVATED
                PowerManager.THERMAL_STATUS_SEVERE -> ThermalStatus.HIGH
                PowerManager.THERMAL_STATUS_CRITICAL,
                PowerManager.THERMAL_STATUS_EMERGENCY,
                PowerManager.THERMAL_STATUS_SHUTDOWN,
                -> ThermalStatus.CRITICAL

                else -> ThermalStatus.NORMAL
            }
        } else {
            ThermalStatus.NORMAL
        }
        val bm = appContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val plugged = appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        val source = when (plugged) {
            BatteryManager.BATTERY_PLUGGED_AC -> PowerState.Source.AC
            BatteryManager.BATTERY_PLUGGED_USB -> PowerState.Source.USB
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> PowerState.Source.WIRELESS
            BatteryManager.BATTERY_PLUGGED_DOCK -> PowerState.Source.DOCK
            else -> PowerState.Source.BATTERY
        }
        return PowerState(pm.isPowerSaveMode, thermal, batteryLevel, bm.isCharging, source)
    }

    /**
     * The ratio terms cancel, leaving 1000 × (right.specAspectRatio − left.specAspectRatio)
     * truncated to an Int. As a comparator, this puts the larger specAspectRatio first, and
     * differences under 0.001 compare equal.
     */
    private fun compareAspectDistance(ratio: Double, left: PageMetrics, right: PageMetrics): Int =
        (
            1000.0 * (right.specAspectRatio - ratio) -
                1000.0 * (left.specAspectRatio - ratio)
            ).toInt()

    companion object {
        private const val TAG = "VIZrs"
        // Range.contains is inclusive at both ends, so 0.57 and 1.75 are accepted.
        private val aspectRange = Range(0.57, 1.75)
        private fun compareLeftEdges(l: Rect, r: Rect): Int = l.left - r.left
        // minBy throws on an empty list; the clusters passed here always contain at least their
        // seed.
        private fun compareRowLists(r1: List<Rect>, r2: List<Rect>): Int {
            val top1 = r1.minBy { it.top }
            val top2 = r2.minBy { it.top }
            return top1.top - top2.top
        }

        private fun compareRowListsByTop(r1: List<Rect>, r2: List<Rect>): Int {
            val top1 = r1.minBy { it.top }
            val top2 = r2.minBy { it.top }
            return top1.top - top2.top
        }
    }

    /**
     * Holds one side's ranked candidate lines and the fallback line used when no candidate is
     * selected.
     */
    private class SideLineFinder(
        val side: Side,
        val lines: List<EdgeLine>,
        val fallbackLine: EdgeLine?,
    ) {
        fun pickOrFallback(edge: EdgeLine?): EdgeLine? =
            edge ?: fallbackLine

        /**
         * For top and left, the target is the guidance quad's edge; for bottom and right, it is
         * the midpoint between the two opposite edges. For example, guidance y values of 27 and
         * 513 give a bottom target of 270. Returns the line whose offset is closest to the target,
         * with the earlier, longer line winning ties.
         */
        fun selectNearestLine(guidanceQuad: Quadrilateral): EdgeLine? {
            if (lines.isEmpty()) return null
            val target = when (side) {
                Side.TOP -> guidanceQuad.leftTop.y
                Side.LEFT -> guidanceQuad.leftTop.x
                Side.BOTTOM -> guidanceQuad.leftBottom.y - (guidanceQuad.leftBottom.y - guidanceQuad.leftTop.y) / 2f
                Side.RIGHT -> guidanceQuad.rightTop.x - (guidanceQuad.rightTop.x - guidanceQuad.leftTop.x) / 2f
            }
            var best: EdgeLine? = lines[0]
            var bestDist = Float.MAX_VALUE
            for (line in lines) {
                val d2 = abs(line.offset - target)
                if (d2 < bestDist) {
                    best = line
                    bestDist = d2
                }
            }
            return best
        }
    }
}
