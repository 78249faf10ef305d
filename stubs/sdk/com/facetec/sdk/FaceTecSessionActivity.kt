// Stand-in for the FaceTec SDK's liveness session (com.facetec:facetec-sdk, not served by any
// registry): only the members the app calls plus the processor hand-off. The session takes its frames
// from the front camera (CameraX; in tests the camera stand-in feeds the same analyzer), builds a
// FaceTecSessionResult from them (face scan encrypted with the public FaceMap key, JPEG audit trail)
// and hands it to the app's FaceTecFaceScanProcessor (as it does a cancelled or timed-out session),
// then ends with the status the processor's answer gives.
package com.facetec.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

enum class FaceTecSessionStatus {
    SESSION_COMPLETED_SUCCESSFULLY,
    SESSION_UNSUCCESSFUL,
    USER_CANCELLED,
    USER_CANCELLED_VIA_HARDWARE_BUTTON,
    TIMEOUT,
    NOT_INITIALIZED,
}

class FaceTecSessionResult internal constructor(
    val status: FaceTecSessionStatus,
    val sessionId: String,
    val faceScanBase64: String? = null,
    val auditTrailCompressedBase64: Array<String>? = null,
    val lowQualityAuditTrailCompressedBase64: Array<String>? = null,
) : Serializable {
    internal fun withStatus(status: FaceTecSessionStatus) = FaceTecSessionResult(
        status, sessionId, faceScanBase64, auditTrailCompressedBase64, lowQualityAuditTrailCompressedBase64
    )
}

interface FaceTecFaceScanResultCallback {
    /** Hands the server's answer back to the session; true when the session accepted it and ends. */
    fun proceedToNextStep(scanResultBlob: String): Boolean

    fun cancel()
}

interface FaceTecFaceScanProcessor {
    fun processSessionWhileFaceTecSDKWaits(sessionResult: FaceTecSessionResult, faceScanResultCallback: FaceTecFaceScanResultCallback)
}

class FaceTecSessionActivity : ComponentActivity(), ImageAnalysis.Analyzer {

    private val frames = mutableListOf<Bitmap>()
    private var result = FaceTecSessionResult(FaceTecSessionStatus.SESSION_UNSUCCESSFUL, UUID.randomUUID().toString())
    private var handedOver = false
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val processor = pendingProcessor
        if (processor == null || FaceTecSDK.faceMapEncryptionKey == null) {
            finishWith(FaceTecSessionStatus.NOT_INITIALIZED)
            return
        }
        setContentView(buildScreen(FaceTecSDK.customization))
        onBackPressedDispatcher.addCallback(this) { endWithoutScan(FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON) }
        Handler(Looper.getMainLooper()).postDelayed({ endWithoutScan(FaceTecSessionStatus.TIMEOUT) }, TIMEOUT_MS)
        bindFrontCamera()
    }

    /** Collects frames until the audit trail is full, then hands the result to the processor. */
    override fun analyze(image: ImageProxy) {
        val frame = try { toBitmap(image) } finally { image.close() }
        synchronized(frames) {
            if (handedOver || finished) return
            frames += frame
            if (frames.size < FaceTecSDK.maxAuditTrailImages.count) return
            handedOver = true
        }
        result = buildResult(frames.toList())
        runOnUiThread { pendingProcessor?.processSessionWhileFaceTecSDKWaits(result, callback) }
    }

    private val callback = object : FaceTecFaceScanResultCallback {
        override fun proceedToNextStep(scanResultBlob: String): Boolean {
            if (scanResultBlob.isBlank() || finished) return false
            runOnUiThread { finishWith(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) }
            return true
        }

        /** Ends the session: a scan the server did not accept is unsuccessful, else the status stays. */
        override fun cancel() {
            val status = result.status.takeIf { it != FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY }
            runOnUiThread { finishWith(status ?: FaceTecSessionStatus.SESSION_UNSUCCESSFUL) }
        }
    }

    /** The user or the timer ended the session before a scan: the processor still hears of it. */
    private fun endWithoutScan(status: FaceTecSessionStatus) {
        synchronized(frames) {
            if (handedOver || finished) return
            handedOver = true
        }
        result = result.withStatus(status)
        pendingProcessor?.processSessionWhileFaceTecSDKWaits(result, callback) ?: finishWith(status)
    }

    private fun finishWith(status: FaceTecSessionStatus) {
        if (finished) return
        finished = true
        pendingProcessor = null
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, result.withStatus(status)))
        finish()
    }

    private fun buildScreen(customization: FaceTecCustomization): FrameLayout {
        val guidance = customization.guidanceCustomization
        val cancelButton = customization.cancelButtonCustomization
        val message = TextView(this).apply {
            // The prompt here is fixed English text, where the real SDK shows its own localisable
            // strings.
            text = "Frame your face in the oval and hold still"
            setTextColor(guidance.foregroundColor)
            guidance.headerFont?.let { typeface = it }
            gravity = Gravity.CENTER
        }
        val root = FrameLayout(this).apply { setBackgroundColor(customization.overlayCustomization.backgroundColor) }
        root.addView(message, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER))
        if (cancelButton.location != FaceTecCancelButtonCustomization.ButtonLocation.DISABLED) {
            val place = cancelButton.customLocation
            val params = FrameLayout.LayoutParams(-2, -2, when (cancelButton.location) {
                FaceTecCancelButtonCustomization.ButtonLocation.TOP_RIGHT -> Gravity.TOP or Gravity.END
                else -> Gravity.TOP or Gravity.START
            })
            // Only the left and top of customLocation are used here, and the button keeps its
            // wrap-content size; the real SDK also takes the button's size from the rect.
            if (cancelButton.location == FaceTecCancelButtonCustomization.ButtonLocation.CUSTOM) {
                params.leftMargin = dp(place.left)
                params.topMargin = dp(place.top)
            }
            root.addView(Button(this).apply {
                text = "✕"
                if (cancelButton.customImage != 0) setBackgroundResource(cancelButton.customImage)
                setOnClickListener { endWithoutScan(FaceTecSessionStatus.USER_CANCELLED) }
            }, params)
        }
        return root
    }

    private fun bindFrontCamera() {
        try {
            val future = ProcessCameraProvider.getInstance(this)
            future.addListener({
                runCatching {
                    val analysis = ImageAnalysis.Builder().build()
                    analysis.setAnalyzer(ContextCompat.getMainExecutor(this), this)
                    future.get().bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, analysis)
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (noCamera: Exception) {
            // No camera on this device: only frames handed to analyze() drive the session.
        }
    }

    private fun buildResult(frames: List<Bitmap>): FaceTecSessionResult {
        val fullSize = FaceTecSDK.auditTrailType == FaceTecAuditTrailType.FULL_RESOLUTION
        val auditTrail = frames.map { jpegBase64(if (fullSize) it else scaledToHeight(it, 640), 90) }
        val lowQuality = frames.map { jpegBase64(scaledToHeight(it, it.height / 4), 60) }
        // The face scan carries the session token it was made for.
        val faceScan = encrypt((pendingToken.orEmpty() + "\n").toByteArray() + jpeg(scaledToHeight(frames.last(), 320), 90))
        return FaceTecSessionResult(
            FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, result.sessionId, faceScan,
            auditTrail.toTypedArray(), lowQuality.toTypedArray(),
        )
    }

    /** AES-GCM under a fresh key, the key wrapped with the public FaceMap key (RSA-OAEP). */
    private fun encrypt(data: ByteArray): String {
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val sealed = Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv)) }.doFinal(data)
        val wrapped = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
            .apply { init(Cipher.ENCRYPT_MODE, FaceTecSDK.faceMapEncryptionKey) }.doFinal(key.encoded)
        val out = ByteBuffer.allocate(2 + wrapped.size + iv.size + sealed.size)
            .putShort(wrapped.size.toShort()).put(wrapped).put(iv).put(sealed)
        return Base64.encodeToString(out.array(), Base64.NO_WRAP)
    }

    /** YUV_420_888 (BT.601) to ARGB. */
    private fun toBitmap(image: ImageProxy): Bitmap {
        val (y, u, v) = image.planes
        val argb = IntArray(image.width * image.height) { i ->
            val row = i / image.width
            val col = i % image.width
            val luma = y.buffer.get(row * y.rowStride + col * y.pixelStride).toInt() and 0xFF
            val cb = (u.buffer.get(row / 2 * u.rowStride + col / 2 * u.pixelStride).toInt() and 0xFF) - 128
            val cr = (v.buffer.get(row / 2 * v.rowStride + col / 2 * v.pixelStride).toInt() and 0xFF) - 128
            fun channel(value: Double) = value.toInt().coerceIn(0, 255)
            (0xFF shl 24) or (channel(luma + 1.402 * cr) shl 16) or
                (channel(luma - 0.344 * cb - 0.714 * cr) shl 8) or channel(luma + 1.772 * cb)
        }
        return Bitmap.createBitmap(argb, image.width, image.height, Bitmap.Config.ARGB_8888)
    }

    private fun scaledToHeight(frame: Bitmap, height: Int): Bitmap {
        val h = height.coerceAtLeast(1)
        return Bitmap.createScaledBitmap(frame, (frame.width.toLong() * h / frame.height).toInt().coerceAtLeast(1), h, true)
    }

    private fun jpeg(frame: Bitmap, quality: Int): ByteArray =
        ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()

    private fun jpegBase64(frame: Bitmap, quality: Int) = Base64.encodeToString(jpeg(frame, quality), Base64.NO_WRAP)

    private fun dp(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    companion object {
        const val REQUEST_CODE = 1002
        private const val EXTRA_RESULT = "com.facetec.sdk.SESSION_RESULT"
        private const val TIMEOUT_MS = 60_000L
        private var pendingProcessor: FaceTecFaceScanProcessor? = null
        private var pendingToken: String? = null

        @JvmStatic
        fun createAndLaunchSession(context: Context, processor: FaceTecFaceScanProcessor, sessionToken: String?) {
            pendingProcessor = processor
            pendingToken = sessionToken
            val intent = Intent(context, FaceTecSessionActivity::class.java)
            if (context is Activity) context.startActivityForResult(intent, REQUEST_CODE)
            else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        @JvmStatic
        fun getSessionResultFromActivityResult(data: Intent?): FaceTecSessionResult? =
            data?.getSerializableExtra(EXTRA_RESULT) as? FaceTecSessionResult
    }
}
