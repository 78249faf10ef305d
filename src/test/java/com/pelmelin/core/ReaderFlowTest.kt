package com.pelmelin.core

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import com.pelmelin.core.results.FailureReason
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.presentation.feature.nfc.IDnowNfc
import de.valvidex.core.util.IDnowReadIDVizHelper
import de.valvidex.core.util.ReadIdListener
import docserver.DocumentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Duration

/**
 * The ident activity's NFC step through the bridge, with the document-server stand-in: session,
 * document selection, instructions, scan screen, manual entry (a wrong date, then a right one),
 * NFC read screen. This build has no licence key, so the read is refused with the licence dialog;
 * the user backs out and the ident activity hears onError.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderFlowTest {
    private val server = DocumentServer()

    @After
    fun stop() = server.close()

    private fun trustServer() {
        val trustStore = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("server", server.caCertificate) }
        val file = File.createTempFile("docserver", ".p12").apply { deleteOnExit() }
        FileOutputStream(file).use { trustStore.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    /** Waits for [done], then lets the reader's 500 ms navigation throttle pass as a user would. */
    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    private fun FragmentActivity.shows(name: String) = supportFragmentManager.fragments.any { it.isVisible && it.javaClass.simpleName == name }

    /**
     * A session that comes within 500 ms of the loading screen (the activity drops navigation
     * then) still leads on to document selection.
     */
    @Test
    fun fastSessionLeavesTheLoadingScreen() {
        setUp()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        IDnowReadIDVizHelper.startReadIDNfcIntent(host, object : ReadIdListener {
            override fun onSuccess() {}
            override fun onError() {}
        })
        val started = shadowOf(host).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val reader = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<FragmentActivity>, started.intent).setup().get()
        // The clock stands still while the session arrives.
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(server.paths.any { it.endsWith("getChallenges(number=1)") })
        await("selection") { reader.shows("DocumentSelectionFragment") }
    }

    private fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        trustServer()
        val pin = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(server.caCertificate.publicKey.encoded), Base64.NO_WRAP)
        IDnowNfc.setReadidNfc(mapOf(IDnowNfc.KEY_BASE_URL to server.baseUrl.toString(), IDnowNfc.KEY_TLS_PINS to pin))
        IDnowDataStorageManager.getInstance().setNfcOauthToken("test-oauth-token")
    }

    @Test
    fun nfcStepFromSelectionToResult() {
        setUp()
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var outcome: String? = null
        IDnowReadIDVizHelper.startReadIDNfcIntent(host, object : ReadIdListener {
            override fun onSuccess() { outcome = "success" }
            override fun onError() { outcome = "error" }
        })
        val started = shadowOf(host).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val readerClass = Class.forName(started.intent.component!!.className) as Class<FragmentActivity>
        val reader = Robolectric.buildActivity(readerClass, started.intent).setup().get()

        await("selection") { reader.shows("DocumentSelectionFragment") }
        assertTrue(server.paths.any { it.endsWith("getChallenges(number=1)") })
        reader.findViewById<View>(com.pelmelin.mrz.R.id.btnPassport).performClick()
        await("instructions") { reader.shows("VizAnimationFragment") }
        reader.findViewById<View>(R.id.btnPrimary).performClick()
        await("scan") { reader.shows("VizScanFragment") }
        reader.findViewById<View>(com.pelmelin.mrz.R.id.ivManualInputPortrait).performClick()
        await("manual input") { reader.findViewById<View?>(com.pelmelin.mrz.R.id.etDateOfBirth) != null }

        // The chip stand-in's passport specimen; dates as YYMMDD. Month 13 is refused on leaving the field.
        val dateOfBirth = reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDateOfBirth)
        val error = reader.findViewById<TextView>(com.pelmelin.mrz.R.id.tvDateOfBirthError)
        reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDocumentNumber).setText("L898902C3")
        dateOfBirth.setText("741308")
        dateOfBirth.onFocusChangeListener.onFocusChange(dateOfBirth, false)
        assertEquals("Date of birth is not a valid date (YYMMDD)", error.text.toString())
        assertFalse(reader.findViewById<View>(R.id.btnPrimary).isEnabled)
        dateOfBirth.setText("740812")
        dateOfBirth.onFocusChangeListener.onFocusChange(dateOfBirth, false)
        reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDateOfExpiry).setText("120415")
        assertEquals("Required", error.text.toString())
        reader.findViewById<View>(R.id.btnPrimary).performClick()

        await("NFC read screen") { reader.shows("NfcReadFragment") }
        val licence = { ShadowDialog.getLatestDialog() as? AlertDialog }
        await("licence dialog") { licence()?.isShowing == true }
        assertTrue(shadowOf(licence()).message.contains("license has expired"))
        licence()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        reader.onBackPressedDispatcher.onBackPressed()
        await("reader finished") { reader.isFinishing }
        assertEquals(FailureReason.USER_CANCELLED, ReadIDUI.getFailure()?.failureReason)

        shadowOf(host).receiveResult(started.intent, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        assertEquals("error", outcome)
    }
}
