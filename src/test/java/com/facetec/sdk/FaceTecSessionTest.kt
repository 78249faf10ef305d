package com.facetec.sdk

import android.util.Base64
import androidx.activity.ComponentActivity
import camera.standin.StandInCamera
import camera.standin.TestImages
import java.nio.ByteBuffer
import java.security.KeyPairGenerator
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The liveness session as the app runs it: licence, a front-camera frame, the app's processor. */
@RunWith(RobolectricTestRunner::class)
class FaceTecSessionTest {
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    private val pem = "-----BEGIN PUBLIC KEY-----\n" +
        Base64.encodeToString(keys.public.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----"
    private val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun initialize(expiry: String): Boolean {
        var initialized = false
        val licence = "appId = ${host.packageName}\nexpiryDate = $expiry\nkey = 003046022100"
        FaceTecSDK.initializeInProductionMode(host, licence, "dDeviceKeyIdentifier", pem) { initialized = it }
        return initialized
    }

    private fun launch(processor: FaceTecFaceScanProcessor): FaceTecSessionActivity {
        FaceTecSessionActivity.createAndLaunchSession(host, processor, "session-token")
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(FaceTecSessionActivity::class.java, intent).setup().get()
    }

    @Test
    fun sessionHandsCameraFrameToProcessorAndCompletes() {
        assertTrue(initialize("2999-12-31"))
        var faceScan = ""
        val session = launch(object : FaceTecFaceScanProcessor {
            override fun processSessionWhileFaceTecSDKWaits(sessionResult: FaceTecSessionResult, faceScanResultCallback: FaceTecFaceScanResultCallback) {
                assertEquals(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, sessionResult.status)
                faceScan = sessionResult.faceScanBase64!!
                assertEquals(1, sessionResult.auditTrailCompressedBase64!!.size)
                assertTrue(faceScanResultCallback.proceedToNextStep("scan-result-blob"))
            }
        })
        StandInCamera({ TestImages.face() }, StandInCamera.Facing.FRONT).deliver(session, 1)
        ShadowLooper.idleMainLooper()

        val result = FaceTecSessionActivity.getSessionResultFromActivityResult(shadowOf(session).resultIntent)!!
        assertEquals(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, result.status)
        // Only the holder of the FaceMap private key reads the scan; it names the session token.
        val sealed = ByteBuffer.wrap(Base64.decode(faceScan, Base64.DEFAULT))
        val wrapped = ByteArray(sealed.short.toInt()).also { sealed.get(it) }
        val iv = ByteArray(12).also { sealed.get(it) }
        val key = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
            .apply { init(Cipher.DECRYPT_MODE, keys.private) }.doFinal(wrapped)
        val plain = Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv)) }
            .doFinal(ByteArray(sealed.remaining()).also { sealed.get(it) })
        assertTrue(String(plain, 0, 14) == "session-token\n")
    }

    @Test
    fun expiredLicenceKeepsTheSessionFromRunning() {
        assertFalse(initialize("2020-01-31"))
        val session = launch(object : FaceTecFaceScanProcessor {
            override fun processSessionWhileFaceTecSDKWaits(sessionResult: FaceTecSessionResult, faceScanResultCallback: FaceTecFaceScanResultCallback) =
                throw AssertionError("no session without a licence")
        })
        val result = FaceTecSessionActivity.getSessionResultFromActivityResult(shadowOf(session).resultIntent)!!
        assertEquals(FaceTecSessionStatus.NOT_INITIALIZED, result.status)
    }
}
