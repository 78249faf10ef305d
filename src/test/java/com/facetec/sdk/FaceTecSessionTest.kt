package com.facetec.sdk

import android.util.Base64
import androidx.activity.ComponentActivity
import java.security.KeyPairGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The licence check at initialisation keeps an expired licence's session from running. */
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
