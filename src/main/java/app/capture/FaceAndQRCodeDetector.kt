/*
 * Runs ML Kit face detection and QR code scanning on camera frames and relates the results to a
 * document border and the face image zones listed in PageMetrics. Both public entry points start a
 * barcode scan on the unrotated frame. Face detection is then repeated at up to four rotations,
 * stopping at the first rotation that yields a face whose center lies inside the rotated border;
 * full detection skips this search when no page lists a face image. Matched faces and pages become
 * either a FaceMatchResult with estimated face and QR rectangles, or a lighter FaceCountResult for
 * preview frames. Exceptions caught while awaiting ML Kit tasks produce empty results.
 */
package app.capture

import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.util.SizeF
import app.document.capture.FaceCountResult
import app.document.capture.FaceMatchResult
import app.document.capture.Point2
import app.document.capture.Quadrilateral
import app.image2.isMrzBorder
import app.image2.quarterTurns
import app.image2.rotate
import app.image2.scaleToZone
import app.trace.NormalizedRect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceLandmark
import nl.galtatia.ocr.vizcapture.api.FaceImageMetrics
import nl.galtatia.ocr.vizcapture.api.FaceOrientation
import nl.galtatia.ocr.vizcapture.api.PageMetrics
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.math.max
import kotlin.math.min

class FaceAndQRCodeDetector(
    private val mlKitHelper: MlClientFactory
) {
    /**
     * Represents an image from the camera, which we use for face detection.
     */
    class CameraImage(
        val bytes: ByteArray,
        val width: Int,
        val height: Int,
        val rotation: Int
    ) {

        /**
         * Center of the unrotated frame, used as the pivot whenever document borders are rotated.
         */
        val center: Point2 get() = getCenterForRotation(0)

        /**
         * Center in the coordinate space of a frame turned by the given degrees. At 90 and 270 the
         * axes swap, so a 640x480 frame gives (240, 320); at 0 or 180 it gives (320, 240).
         */
        fun getCenterForRotation(rotation: Int): Point2 = if (rotation % 180 == 90)
            Point2(height / 2f, width / 2f)
        else
            Point2(width / 2f, height / 2f)
    }

    /**
     * Detector created with false, used when useFastStrategy is false, as in full detection.
     */
    private val faceDetector: FaceDetector = mlKitHelper.createFaceDetector(false)
    /**
     * Detector created with true, used by the preview path, where useFastStrategy is always true.
     */
    private val faceDetectorWithContours: FaceDetector = mlKitHelper.createFaceDetector(true)
    /**
     * Single scanner shared by both paths and always fed the unrotated frame.
     */
    private val qrCodeScanner: BarcodeScanner = mlKitHelper.createBarcodeScanner()

    /**
     * Disposes of the ML Kit detector resources.
     */
    fun close() {
        // Releases all three clients created in the constructor; detect and countFaces rely on
        // them, so call this only after the last of those calls.
        faceDetector.close()
        faceDetectorWithContours.close()
        qrCodeScanner.close()
    }

    /**
     * Detects faces and QR codes in the image. If at least one face was detected, attempts to find a face region
     * in the document border. If at least one QR code was detected, finds the largest QR code and attempts to find
     * its region within the document border.
     */
    fun detect(
        cameraImage: CameraImage,
        documentBorder: Rect,
        pageMetrics: List<PageMetrics>,
        useAllImages: Boolean
    ): FaceMatchResult = try {
        // Full detection has no previous preview, so the rotation search starts at 0 and uses the
        // detector chosen by a false useFastStrategy. Each caught exception yields an empty
        // FaceMatchResult instead of propagating.
        detect(cameraImage, documentBorder, pageMetrics, null, false, useAllImages)
    } catch (ex: ExecutionException) {
        Log.w(TAG, "Task to detect face failed", ex)
        FaceMatchResult()
    } catch (ex: InterruptedException) {
        Log.w(TAG, "Task to detect face failed", ex)
        // Restores the interrupt flag that the catch consumed, so callers further up still see the
        // interruption.
        Thread.currentThread().interrupt()
        FaceMatchResult()
    } catch (ex: CancellationException) {
        Log.w(TAG, "Task to detect face failed", ex)
        FaceMatchResult()
    }

    /**
     * Counts the faces and QR codes within the document border for a preview frame.
     */
    fun countFaces(
        cameraImage: CameraImage,
        documentBorder: Quadrilateral,
        pageMetrics: List<PageMetrics>,
        lastPreviewResult: FaceCountResult,
        useAllImages: Boolean
    ): FaceCountResult = try {
        // Same failure handling as detect, but an empty FaceCountResult is returned.
        detectPreview(cameraImage, documentBorder, pageMetrics, lastPreviewResult, useAllImages)
    } catch (ex: ExecutionException) {
        Log.w(TAG, "Task to detect face failed", ex)
        FaceCountResult()
    } catch (ex: InterruptedException) {
        Log.w(TAG, "Task to detect face failed", ex)
        Thread.currentThread().interrupt()
        FaceCountResult()
    } catch (ex: CancellationException) {
        Log.w(TAG, "Task to detect face failed", ex)
        FaceCountResult()
    }

    private fun detect(
        cameraImage: CameraImage,
        documentBorder: Rect,
        pageMetrics: List<PageMetrics>,
        lastPreviewResult: FaceCountResult?,
        useFastStrategy: Boolean,
        useAllImages: Boolean
    ): FaceMatchResult {
        // The barcode scan always uses the unrotated frame; only face detection is repeated at
        // other rotations.
        val inputImage = toInputImage(cameraImage, 0)
        // Converted once so that both the face and barcode filters can test point containment
        // against a Quadrilateral.
        val border = documentBorder.toQuad()

        // Start QR code scanning before face detection so both run in parallel.
        val qrCodeScanTask = qrCodeScanner.process(inputImage)

        // Without any expected face image zone no match is possible, so the rotation search is
        // skipped and an empty result at rotation 0 is used instead.
        val detectionResult =
            if (pageMetrics.any { it.faceImages.isNotEmpty() }) {
                detectWithRotations(
                    cameraImage,
                    border,
                    pageMetrics,
                    lastPreviewResult,
                    useFastStrategy,
                    useAllImages
                )
            } else {
                DetectionResult(
                    emptyList(),
                    emptyMap(),
                    emptyList(),
                    0,
                    false
                )
            }

        // Pick the matching face with the largest bounding box
        val largestFace = detectionResult.matchingFaces.keys.maxByOrNull {
            it.boundingBox.area()
        }
        // The face size comes from the zone's physical size scaled to the border's pixel size. The
        // border is rotated into the space the face was detected in, so estimateFaceRect works in
        // rotated coordinates.
        val faceBoundingBox = largestFace?.let {
            val faceSize = scaleFaceSize(detectionResult, it, documentBorder)
            val rotatedBorder = documentBorder.rotate(detectionResult.rotation, cameraImage.center)
            estimateFaceRect(it, faceSize, rotatedBorder)
        }

        // Waits on the scan started earlier; only barcodes whose box center is inside the border
        // count toward the reported number.
        val barcodes = mlKitHelper.awaitTask(qrCodeScanTask).filterBarcodesInBorder(border)
        val largestBarcode = findLargestBarcode(barcodes)
        // The QR box is enlarged by 19 percent of its longer side on each edge and limited to the
        // document border.
        val qrCodeBoundingBox = largestBarcode?.boundingBox?.let { expandRect(it, documentBorder) }

        val rotation = detectionResult.rotation
        // Maps the face rectangle from the rotated frame back to unrotated camera coordinates,
        // pivoting on the center of the rotated frame.
        val rotatedFaceBoundingBox =
            faceBoundingBox?.let { it.rotate(quarterTurns(rotation), cameraImage.getCenterForRotation(rotation)) }
        val normalizedFaceBoundingBoxes =
            detectionResult.allFaces.toNormalizedRects(cameraImage, rotation)

        // Uses the pages matched by the chosen face when there is one; otherwise every page that
        // had a match, which is empty when no face matched.
        val matchedMetrics =
            largestFace?.let { detectionResult.matchingFaces[it] } ?: detectionResult.matchingPageMetrics

        return FaceMatchResult(
            rotatedFaceBoundingBox,
            rotation,
            matchedMetrics,
            normalizedFaceBoundingBoxes,
            qrCodeBoundingBox,
            largestBarcode?.rawValue,
            barcodes.size
        )
    }

    /**
     * Preview variant: it always runs the rotation search with useFastStrategy true and reports
     * counts and flags rather than rectangles.
     */
    private fun detectPreview(
        cameraImage: CameraImage,
        documentBorder: Quadrilateral,
        pageMetrics: List<PageMetrics>,
        lastPreviewResult: FaceCountResult?,
        useAllImages: Boolean
    ): FaceCountResult {
        val inputImage = toInputImage(cameraImage, 0)
        val qrCodeScanTask = qrCodeScanner.process(inputImage)
        val detectionResult = detectWithRotations(
            cameraImage,
            documentBorder,
            pageMetrics,
            lastPreviewResult,
            true,
            useAllImages
        )
        // Blocks until the scan started above finishes, which happens only after the rotation
        // search is done.
        val (isCorrectQrCode, qrCodeObjects) = findQrCodeInBorder(
            qrCodeScanTask,
            documentBorder,
            inputImage
        )
        // The face count is the number of distinct faces matched to at least one page; faces that
        // are inside the border but unmatched appear only in the normalized rects.
        return FaceCountResult(
            detectionResult.matchingFaces.size,
            detectionResult.rotation,
            detectionResult.matchingPageMetrics,
            qrCodeObjects.size,
            detectionResult.majority,
            isCorrectQrCode,
            detectionResult.allFaces.toNormalizedRects(cameraImage, detectionResult.rotation),
        )
    }

    /**
     * Tries to detect a face and the best-matching page metrics in the given camera image. For optimization, tries the
     * rotation that matched last time first.
     */
    private fun detectWithRotations(
        cameraImage: CameraImage,
        documentBorder: Quadrilateral,
        pageMetrics: List<PageMetrics>,
        lastPreviewResult: FaceCountResult?,
        useFastStrategy: Boolean,
        useAllImages: Boolean
    ): DetectionResult {
        // With useAllImages the quarter turns are also tried; otherwise only upright and
        // upside-down.
        val rotations = if (useAllImages) {
            listOf(
                0,
                180,
                270,
                90
            )
        } else {
            listOf(
                0,
                180
            )
        }
        // The previous preview's pageCount is read as a rotation. If it is one of the candidates
        // it is tried first, otherwise 0 is.
        val startRotation =
            if (lastPreviewResult != null && rotations.contains(lastPreviewResult.pageCount)) lastPreviewResult.pageCount else 0

        // Example: with useAllImages true and a start of 270, the order is 270, 0, 180, 90. The
        // first rotation with any face inside the border wins, even if that face matched no page.
        for (rotation in listOf(startRotation) + (rotations - startRotation)) {
            val detected =
                detectOnRotation(
                    cameraImage,
                    documentBorder,
                    pageMetrics,
                    rotation,
                    useFastStrategy
                )
            if (detected != null) return detected
        }
        // No rotation found a face, so the rotation and majority carry over from the previous
        // preview's pageCount and frontMatched, or become 0 and false for full detection.
        return DetectionResult(emptyList<Face>(), emptyMap(), emptyList(), lastPreviewResult?.pageCount ?: 0, lastPreviewResult?.frontMatched ?: false)
    }

    private fun detectOnRotation(
        cameraImage: CameraImage,
        documentBorder: Quadrilateral,
        pageMetrics: List<PageMetrics>,
        rotation: Int,
        useFastStrategy: Boolean
    ): DetectionResult? {
        val faceDetector = if (useFastStrategy) this.faceDetectorWithContours else this.faceDetector
        // Each attempt runs a fresh detection on a rotated InputImage, so the worst case costs
        // four detector passes.
        val faceDetectionTask = faceDetector.process(toInputImage(cameraImage, rotation))
        val faces = mlKitHelper.awaitTask(faceDetectionTask)
        // The border is rotated about the unrotated frame center into the coordinates of the
        // rotated detection.
        val detectionResult = collectMatches(
            faces,
            documentBorder.rotate(rotation, cameraImage.center),
            pageMetrics,
            rotation
        )
        // Null means no face center fell inside the border, which makes detectWithRotations try
        // the next rotation.
        return if (detectionResult.allFaces.isNotEmpty()) detectionResult else null
    }

    /**
     * Collects all faces and all page metrics that can be matched with actual faces, along with corresponding faces.
     */
    private fun collectMatches(
        faces: List<Face>,
        rotatedBorder: Quadrilateral,
        pageMetrics: List<PageMetrics>,
        rotation: Int
    ): DetectionResult {
        // Keep only the faces whose center lies within the rotated document border.
        val faces = faces.filterByCenter(rotatedBorder)

        // We will keep track of the page metrics that have faces, as well as the matching face(s),
        val metricsWithFaces = mutableMapOf<Face, List<PageMetrics>>()
        // Each page appears here at most once, added when any of its face zones holds a face.
        val allMetricsWithFaces = mutableListOf<PageMetrics>()

        // Tallies of checked zones whose orientation degrees differ from, or equal, the current
        // rotation; together they decide majority.
        var isNotRotated = 0
        var isRotated = 0
        for (metrics in pageMetrics) {
            var foundFace = false
            for (imageMetrics in metrics.faceImages) {
                // Upright zones are checked only at 0 and 180, other orientations only at 90 and
                // 270.
                if (!imageMetrics.matchesRotation(rotation)) continue
                // Maps the zone, given in page units, into image coordinates using the border and
                // the page's physical size.
                val borderInScaledImage =
                    rotatedBorder.scaleToZone(metrics.physicalSize, imageMetrics.area)
                val relevantFaces = faces.filterFacesInBorder(borderInScaledImage)
                // Counted before the empty check, so zones without a face still vote. Example: one
                // differing zone against two equal ones gives 1 versus 2, so majority is false;
                // ties are also false.
                if (imageMetrics.hasDifferentRotation(rotation)) isRotated++ else isNotRotated++
                if (relevantFaces.isEmpty()) continue
                for (face in relevantFaces) {
                    // A face lying inside zones of several pages collects all of them, in
                    // pageMetrics order.
                    metricsWithFaces.merge(face, listOf(metrics)) { a, b -> a + b }
                }
                foundFace = true
                // Only the first zone of a page that holds a face is used; the page's remaining
                // zones are neither matched nor counted.
                break
            }
            if (foundFace) allMetricsWithFaces.add(metrics)
        }
        return DetectionResult(
            faces,
            metricsWithFaces,
            allMetricsWithFaces,
            rotation,
            isRotated > isNotRotated
        )
    }

    /** Converts the list to a list of NormalizedRects rotated according to the given orientation. */
    private fun List<Face>.toNormalizedRects(
        cameraImage: CameraImage,
        rotation: Int
    ): List<NormalizedRect> {
        // Despite its name this holds the pivot point, the center of the rotated frame.
        val outerRect = cameraImage.getCenterForRotation(rotation)
        // Rotates each box back into unrotated camera coordinates before dividing by the frame
        // size.
        return map { normalizedRect(it.boundingBox.rotate(quarterTurns(rotation), outerRect), cameraImage) }
    }

    /**
     * Float division, so 320 over 640 gives 0.5.
     */
    private fun ratio(a: Int, b: Int) = a.toFloat() / b

    private fun normalizedRect(
        boundingBox: Rect,
        cameraImage: CameraImage
    ): NormalizedRect {
        // Arguments follow the order left, right, top, bottom, with x values divided by the width
        // and y values by the height.
        return NormalizedRect(
            ratio(boundingBox.left, cameraImage.width),
            ratio(boundingBox.right, cameraImage.width),
            ratio(boundingBox.top, cameraImage.height),
            ratio(boundingBox.bottom, cameraImage.height)
        )
    }

    /**
     * Outcome of one rotation attempt: faces inside the border, the pages each face matched, every
     * page with a match, the rotation used, and whether most checked zones had orientation degrees
     * other than that rotation.
     */
    private class DetectionResult(
        val allFaces: List<Face>,
        val matchingFaces: Map<Face, List<PageMetrics>>,
        val matchingPageMetrics: List<PageMetrics>,
        val rotation: Int,
        val majority: Boolean
    )

    /**
     * A face counts as inside when the exact center of its bounding box is in the border.
     */
    private fun List<Face>.filterByCenter(rotatedBorder: Quadrilateral) =
        filter { rotatedBorder.contains(it.boundingBox.toPoint()) }

    /**
     * Only the first remaining barcode, in the order the scanner returned them, is tested with
     * isMrzBorder.
     */
    private fun findQrCodeInBorder(
        task: Task<List<Barcode>>,
        border: Quadrilateral,
        inputImage: InputImage
    ): Pair<Boolean, List<Barcode>> {
        val barcodes =
            mlKitHelper.awaitTask(task).filterBarcodesInBorder(border)
        val isCorrectQrCode = barcodes.isNotEmpty() && barcodes.first().isMrzBorder(inputImage)
        return isCorrectQrCode to barcodes
    }

    /**
     * Corners are passed as top-left, top-right, bottom-left, bottom-right.
     */
    private fun Rect.toQuad(): Quadrilateral = Quadrilateral(
        Point2(left.toFloat(), top.toFloat()),
        Point2(right.toFloat(), top.toFloat()),
        Point2(left.toFloat(), bottom.toFloat()),
        Point2(right.toFloat(), bottom.toFloat())
    )

    /**
     * Barcodes without a bounding box are dropped, as are those whose box center lies outside the
     * border.
     */
    private fun List<Barcode>.filterBarcodesInBorder(border: Quadrilateral): List<Barcode> =
        filter { it.boundingBox?.let { box -> border.contains(box.toPoint()) } ?: false }

    /**
     * Finds the barcode with the largest bounding box.
     */
    private fun findLargestBarcode(barcodes: List<Barcode>): Barcode? =
        barcodes.filter { it.boundingBox != null }
            .maxByOrNull { it.boundingBox?.area() ?: 0 }

    /**
     * Center with fractional precision, so a box spanning 0 to 5 gives 2.5.
     */
    private fun Rect.toPoint(): Point2 = Point2(exactCenterX(), exactCenterY())

    /**
     * Same center test as filterByCenter, applied to a single projected face image zone.
     */
    private fun List<Face>.filterFacesInBorder(border: Quadrilateral): List<Face> =
        filter { border.contains(it.boundingBox.toPoint()) }

    /**
     * Converts a camera image to an InputImage with the given rotation in degrees.
     */
    private fun toInputImage(cameraImage: CameraImage, rotation: Int) =
        mlKitHelper.toInputImage(cameraImage, rotation)

    /**
     * At 0 or 180 only UPRIGHT zones qualify; at any other rotation only non-UPRIGHT ones.
     */
    private fun FaceImageMetrics.matchesRotation(rotation: Int): Boolean {
        return if (rotation == 0 || rotation == 180) orientation == FaceOrientation.UPRIGHT else orientation != FaceOrientation.UPRIGHT
    }

    /**
     * Compares the zone's own orientation degrees with the rotation being tried.
     */
    private fun FaceImageMetrics.hasDifferentRotation(rotation: Int): Boolean {
        return orientation.degrees != rotation
    }

    /**
     * Attempts to find a rectangle around the face.
     */
    private fun estimateFaceRect(
        face: Face?,
        faceImageSize: SizeF?,
        documentBorder: Rect
    ): Rect? {
        // Needs a face, an expected size and both eye landmarks, otherwise returns null. Example:
        // an expected size of 200x260 and a box width of 100 give an estimated width of 150,
        // fitted to 150x195, which is kept. A box width of 60 gives 90x117, both under half of
        // 200x260, so null.
        if (face == null || faceImageSize == null) return null
        val leftEye = face.getLandmark(FaceLandmark.LEFT_EYE)
        val rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE)
        if (leftEye == null || rightEye == null) return null
        val x =
            (leftEye.position.x + rightEye.position.x) / 2
        val y =
            (leftEye.position.y + rightEye.position.y) / 2
        // Estimate the face width as 1.5 times the width of the detected face bounding box.
        val estimatedFaceWidth = 1.5f * face.boundingBox.width()
        val estimatedFaceSize =
            fitSize(faceImageSize, estimatedFaceWidth, documentBorder.height().toFloat())
        if (estimatedFaceSize.width < faceImageSize.width / 2 && estimatedFaceSize.height < faceImageSize.height / 2) return null
        val estimatedFaceBox =
            RectF(0f, 0f, estimatedFaceSize.width, estimatedFaceSize.height)
        // Positions the box so that its center is the midpoint between the eyes.
        estimatedFaceBox.offsetTo(x - estimatedFaceSize.width / 2, y - estimatedFaceSize.height / 2)
        return estimatedFaceBox.clampToRect(documentBorder)
    }

    /**
     * Each edge of rect is held within this RectF's span after truncation to Int, giving their
     * intersection when the two overlap. Example: RectF(10, 10, 110, 110) against Rect(50, 0, 200,
     * 80) gives (50, 10, 110, 80).
     */
    private fun RectF.clampToRect(rect: Rect): Rect {
        return Rect(
            max(left.toInt(), min(right.toInt(), rect.left)),
            max(top.toInt(), min(bottom.toInt(), rect.top)),
            max(left.toInt(), min(right.toInt(), rect.right)),
            max(top.toInt(), min(bottom.toInt(), rect.bottom))
        )
    }

    /**
     * Converts the physical size of the matching face image to pixels, using the document bounding box as scale.
     */
    private fun scaleFaceSize(
        detectResult: DetectionResult,
        face: Face,
        documentBoundingBox: Rect
    ): SizeF {
        // Uses the first page the face matched and, within it, the first zone fitting the
        // rotation, falling back to that page's first zone.
        val metrics = detectResult.matchingFaces.getValue(face).first()
        val image = metrics.faceImages.firstOrNull { it.matchesRotation(detectResult.rotation) }
            ?: metrics.faceImages.first()
        val rectWidth = documentBoundingBox.width()
        val rectHeight = documentBoundingBox.height()
        // Pixels per physical unit along each axis. Example: an 800-pixel-wide border on a page 80
        // units wide gives 10, so a zone 30 units wide becomes 300 pixels.
        val factorWidth = rectWidth / metrics.physicalSize.width
        val factorHeight = rectHeight / metrics.physicalSize.height
        val faceSize = image.size
        return SizeF(faceSize.width * factorWidth, faceSize.height * factorHeight)
    }

    private fun fitSize(
        faceImageSize: SizeF,
        width: Float,
        height: Float
    ): SizeF {
        // The width is capped at the expected width and the height shrinks by the same factor
        // before being capped at the given height, so a wider estimate never enlarges the expected
        // size.
        val factor = min(width / faceImageSize.width, 1f)
        return SizeF(
            min(faceImageSize.width, width),
            min(faceImageSize.height * factor, height)
        )
    }

    /**
     * Returns an enlarged copy of the given rect, expanded on each side by 19 percent of the larger dimension,
     * clamped to be in the given Rect root.
     */
    private fun expandRect(short: Rect, root: Rect): Rect {
        // Example: a 100x80 box grows by 19 pixels on each side to 138x118 before being limited to
        // root.
        val factor = 0.19f
        val enlargement = factor * max(short.width(), short.height())
        return RectF(
            short.left - enlargement,
            short.top - enlargement,
            short.right + enlargement,
            short.bottom + enlargement
        ).clampToRect(root)
    }

    /**
     * Pixel area as an Int, used only to compare sizes.
     */
    private fun Rect.area() = width() * height()

    companion object {
        private const val TAG = "FaceAndQRCodeDetector"
    }
}
