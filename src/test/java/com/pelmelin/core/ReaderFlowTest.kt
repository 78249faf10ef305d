package com.pelmelin.core

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.res.ViewIds
import backend.IdentBackend
import chip.ChipIsoDep
import chip.TestDocumentChip
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.adapters.TextAdapter
import com.pelmelin.core.resultpage.model.ResultPageText
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.viewmodels.ReadIdFlowViewModel
import com.pelmelin.nfc.fragments.NfcReadFragment
import com.pelmelin.nfc.model.NfcSessionState
import com.pelmelin.nfc.usecases.ReadDocumentUseCase
import com.pelmelin.nfc.utils.getNfcResult
import com.pelmelin.nfc.viewmodels.NFCViewModel
import com.pelmelin.nfc.viewmodels.ResultCollector
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowSDK
import de.valvidex.core.domain.network.IDnowWebSocketClient
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.presentation.feature.IDnowActivity
import de.valvidex.core.presentation.feature.nfc.IDnowNfc
import de.valvidex.core.util.IDnowReadIDVizHelper
import de.valvidex.core.util.ReadIdListener
import docserver.DocumentServer
import io.idnow.autoident.IDnowAutoIdentActivity
import java.net.UnknownHostException
import java.security.MessageDigest
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import lh.FeatureFlags
import nl.galtatia.cert.CertUtil
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.nfcjmrtd.ConcurrentReadingTask
import nl.galtatia.nfcjmrtd.MRTDManager
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder
import nl.galtatia.nfcjmrtd.MrtdAnalyticsLogger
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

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
        server.trustInThisProcess()
        val pin = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(server.caCertificate.publicKey.encoded), Base64.NO_WRAP)
        IDnowNfc.setReadidNfc(mapOf(IDnowNfc.KEY_BASE_URL to server.baseUrl.toString(), IDnowNfc.KEY_TLS_PINS to pin))
        // No document data of an earlier test: the reader asks for the document first.
        IDnowDataStorageManager.clearInstance()
        IDnowDataStorageManager.getInstance().setNfcOauthToken("test-oauth-token")
    }

    /** Document selection (passport) -> instructions -> scan screen -> manual entry. */
    private fun toManualEntry(reader: FragmentActivity) {
        await("selection") { reader.shows("DocumentSelectionFragment") }
        assertTrue(server.paths.any { it.endsWith("getChallenges(number=1)") })
        reader.findViewById<View>(com.pelmelin.mrz.R.id.btnPassport).performClick()
        await("instructions") { reader.shows("VizAnimationFragment") }
        reader.findViewById<View>(R.id.btnPrimary).performClick()
        await("scan") { reader.shows("VizScanFragment") }
        reader.findViewById<View>(com.pelmelin.mrz.R.id.ivManualInputPortrait).performClick()
        await("manual input") { reader.findViewById<View?>(com.pelmelin.mrz.R.id.etDateOfBirth) != null }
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

        toManualEntry(reader)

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

    /**
     * On the redesigned read screen a chip read fails (the tag is found, then the read stops), which
     * queues a retry 5 s later; the user leaves before that and the screen is destroyed. The retry
     * must not redraw through the released view.
     */
    @Test
    fun leavingAfterAReadErrorDoesNotRedrawTheDestroyedScreen() {
        server.feature("nfc_ux_redesign")
        FeatureFlags.newUxAllowed = true
        try {
            setUp()
            val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            IDnowReadIDVizHelper.startReadIDNfcIntent(host, object : ReadIdListener {
                override fun onSuccess() {}
                override fun onError() {}
            })
            val started = shadowOf(host).nextStartedActivityForResult
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<FragmentActivity>, started.intent).setup()
            val reader = controller.get()
            toManualEntry(reader)
            reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDocumentNumber).setText("L898902C3")
            reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDateOfBirth).setText("740812")
            reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDateOfExpiry).setText("120415")
            reader.findViewById<View>(R.id.btnPrimary).performClick()
            await("NFC read screen") { reader.shows("NfcReadFragment") }
            val fragment = reader.supportFragmentManager.fragments.single { it.isVisible && it is NfcReadFragment }
            val viewModel = ViewModelProvider(fragment)[NFCViewModel::class.java]
            val data = ServiceLocator.readIDDataRepository
            val events = kotlinx.coroutines.flow.flowOf(NfcSessionState.TagFound, NfcSessionState.ReaderStatusEvent(false, null))
            viewModel.viewModelScope.launch { events.collect(ResultCollector(viewModel, data.flow!!, data.readIDSession!!)) }
            await("read error") { reader.findViewById<View?>(res.R.id.tvError)?.isShown == true }

            controller.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        } finally {
            FeatureFlags.newUxAllowed = false
        }
    }

    /**
     * Behind the licence check, as nl.galtatia.nfcjmrtd.ReadJobTest reads: the ident activity's NFC
     * step opens the reader, the user types the MRZ data in, the licence check refuses the read; the
     * chip stand-in is then read by the engine's reading task through the reader's own read flow
     * (ReadDocumentUseCase with that task in MRTDManager's place) into the NFC view model. From there
     * on the program's own path: result pages -> finish -> ident activity -> NFC_DATA_VERIFICATION.
     * The document server turns the redesigned NFC screen on for the session.
     */
    @Test
    @Config(shadows = [ChipIsoDep::class])
    fun chipReadBehindLicenceCheckReachesResultPagesAndBackend() {
        server.feature("nfc_ux_redesign")
        FeatureFlags.newUxAllowed = true
        try {
            chipReadBehindLicenceCheck(NfcReadFragment::class.java) { fragment, flow, session ->
                val viewModel = ViewModelProvider(fragment)[NFCViewModel::class.java]
                viewModel.viewModelScope to ResultCollector(viewModel, flow, session)
            }
        } finally {
            FeatureFlags.newUxAllowed = false
        }
    }

    /** A session without that feature shows the older NFC read screen; its read goes the same way. */
    @Test
    @Config(shadows = [ChipIsoDep::class])
    fun defaultSessionReadsOnLegacyScreen() =
        chipReadBehindLicenceCheck(com.pelmelin.nfc.legacy.fragments.NfcReadFragment::class.java) { fragment, flow, session ->
            val viewModel = ViewModelProvider(fragment)[com.pelmelin.nfc.legacy.viewmodels.NFCViewModel::class.java]
            viewModel.viewModelScope to viewModel.SessionResultCollector(flow, session)
        }

    /** [collector] gives the read screen's view model scope and collector of the chip's read flow. */
    private fun chipReadBehindLicenceCheck(
        screen: Class<out Fragment>,
        collector: (Fragment, Flow, ReadIDSession) -> Pair<CoroutineScope, FlowCollector<NfcSessionState>>,
    ) {
        setUp()
        val backend = IdentBackend().script(listOf("START_NFC_COMPONENT", "NFC_DATA_VERIFICATION", "FINISHED"))
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
            backend.readid(server.baseUrl.toString(), IDnowNfc.getSetting(IDnowNfc.KEY_TLS_PINS)).start()
            IDnowConfig.Builder.getInstance().setCustomEndpoints(listOf(backend.endpoint()))
            Robolectric.buildActivity(IDnowAutoIdentActivity::class.java).setup()
            IDnowSDK.getInstance().startIdent("TST-AUTO1") { }
            await("consent screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null }
            val ident = Robolectric.buildActivity(IDnowActivity::class.java).setup().get()
            ident.startIdent()
            await("ident NFC step") { ident.findViewById<View?>(ViewIds.I)?.isShown == true }
            ident.findViewById<View>(ViewIds.I).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(ident).nextStartedActivityForResult
            @Suppress("UNCHECKED_CAST")
            val reader = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<FragmentActivity>, started.intent).setup().get()
            toManualEntry(reader)
            reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDocumentNumber).setText("L898902C3")
            reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDateOfBirth).setText("740812")
            reader.findViewById<EditText>(com.pelmelin.mrz.R.id.etDateOfExpiry).setText("120415")
            reader.findViewById<View>(R.id.btnPrimary).performClick()
            await("licence dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            // Behind the check: the engine's reading task on the chip stand-in, through the reader's read flow.
            val fragment = reader.supportFragmentManager.fragments.single { it.isVisible && it.javaClass == screen }
            val data = ServiceLocator.readIDDataRepository
            val session = data.readIDSession!!
            val chip = TestDocumentChip("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10")
            var request: MRTDReadRequest? = null
            MRTDReadRequestBuilder(reader).withICAOMRZData("P", "UTO", "740812", "120415")
                .withCSCAFromTrustedCertStores(listOf(CertUtil.createTrustedCertStore("csca", chip.cscaKeyStore)))
                .build(session, MRTDManager.newBACKey("L898902C3", "740812", "120415"), object : MRTDReadRequestBuilder.ResultCallback {
                    override fun onResult(readRequest: MRTDReadRequest?) { request = readRequest }
                })
            await("read request") { request != null }
            val readFlow = ReadDocumentUseCase { _, readRequest, callback ->
                ConcurrentReadingTask(session, readRequest, null, MrtdAnalyticsLogger(reader, session), null, callback, null, ChipIsoDep.connectTo(chip)) {}
                    .also { it.startReading() }
            }.readFlow(reader, request!!)
            val (scope, results) = collector(fragment, data.flow!!, session)
            scope.launch { readFlow.collect(results) }

            await("result pages") { reader.shows("ResultPagerFragment") }
            val pages = reader.supportFragmentManager.fragments.first { it.javaClass.simpleName == "ResultPagerFragment" }.childFragmentManager.fragments
            assertTrue(pages.any { it.isVisible && it.javaClass.simpleName == "DataResultPageFragment" })
            assertTrue(server.paths.any { it.endsWith("commit") })
            val result = data.getNfcResult()!!
            assertEquals("L898902C3", (result.readIDSession.documentContent as ICAODocumentContent).documentNumber)
            assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, result.readIDSession.nfcSession.getVerificationStatus()!!.ht)
            val shown = reader.window.decorView.allTexts()
            assertTrue(shown.toString(), shown.any { it.contains("ERIKSSON") } && shown.any { it.contains("L898902C3") })

            reader.findViewById<View>(R.id.btnPrimary).performClick()
            await("reader finished") { reader.isFinishing }
            shadowOf(ident).receiveResult(started.intent, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
            await("verification sent") { backend.receivedCommands().size >= 3 }
            assertEquals(listOf("START", "START_NFC_COMPONENT", "NFC_DATA_VERIFICATION"), backend.receivedCommands())
            assertEquals(session.sessionId, (backend.received()[2]["data"] as Map<*, *>)["readIdSessionId"])
        } finally {
            IDnowOrchestrator.getInstance().releaseResources()
            // The closed socket's late failure must not reconnect the next test's ident.
            IDnowWebSocketClient.destroyInstance()
            backend.close()
        }
    }

    /** A plain text row bound to a result page view that showed a boxed one is drawn without the box. */
    @Test
    fun plainTextRowOnARecycledBoxedRowHasNoBox() {
        val adapter = TextAdapter()
        val holder = adapter.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()))
        adapter.bindText(holder, ResultPageText(UIResources(), R.string.readid_no_document_information_message, R.drawable.readid_row_background_single))
        adapter.bindText(holder, ResultPageText(UIResources(), R.string.readid_viz_confirmation_text))
        assertEquals(null, holder.itemView.background)
        assertEquals(0, holder.itemView.paddingTop)
    }

    /** A reader server call whose host cannot be found fails as a connection error. */
    @Test
    fun unknownHostIsAConnectionError() {
        val data = ReadIDDataRepository()
        val reason = ReadIdFlowViewModel(data, FailureRepository(data)).mapThrowableToFailureReason(UnknownHostException("reader.invalid"), false, true)
        assertEquals(FailureReason.CONNECTION_ERROR, reason)
    }

    private fun View.allTexts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
        else -> emptyList()
    }
}
