package nl.galtatia.nfcjmrtd

import android.app.Activity
import android.nfc.Tag
import app.multipart.MimePart
import app.multipart.MultipartMixed
import app.multipart.TextPart
import chip.ChipIsoDep
import chip.TestDocumentChip
import docserver.DocumentServer
import java.io.BufferedInputStream
import java.security.spec.KeySpec
import app.nfc.client.MRTDSessionManager
import nl.galtatia.cert.CertUtil
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The read job through the engine's public calls: connector session from the document-server
 * stand-in, MRZ to access key, read request (metadata asked remotely), the licence check refusing
 * MRTDManager.readDocument, then, behind that check, the read of the chip stand-in through an
 * IsoDep, verification, commit and the analytics events posted to the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChipIsoDep::class])
class ReadJobTest {
    private val server = DocumentServer()
    private val lines = arrayOf("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
    private val chip = TestDocumentChip(lines.joinToString("\n"))

    @After
    fun stop() = server.close()

    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private class Progress : MRTDProgressCallback {
        @Volatile var tagFound = false
        @Volatile var access: AccessControlStatus? = null
        @Volatile var finished: ReaderStatus? = null
        val dataGroups = mutableListOf<Int>()
        override fun onTagFound(session: ReadIDSession?, tag: Tag) { tagFound = true }
        override fun onAccessControlStart(session: ReadIDSession?, keySpec: KeySpec) {}
        override fun onAccessControlFinished(session: ReadIDSession?, accessKey: KeySpec, status: AccessControlStatus, readerStatus: ReaderStatus) { access = status }
        override fun onDocumentStart(session: ReadIDSession?, documentType: DocumentType) {}
        override fun onLDSStart(session: ReadIDSession?, dgLengths: MutableMap<*, *>, count: Int, comBytes: ByteArray?, comFile: Any?,
                                sodBytes: ByteArray?, sodFile: Any?, access: AccessControlStatus, verification: VerificationStatus) {}
        override fun onDGStart(session: ReadIDSession?, dgNumber: Int) {}
        override fun onDGProgress(session: ReadIDSession?, dgNumber: Int, page: Int, pages: Int, bytesRead: Int, totalBytes: Int) {}
        override fun onDGFinished(session: ReadIDSession?, dgNumber: Int, data: ByteArray?, readerStatus: ReaderStatus) { synchronized(dataGroups) { dataGroups += dgNumber } }
        override fun onLDSFinished(session: ReadIDSession?, sodBytes: ByteArray?, dataGroups: MutableMap<*, *>?, readerStatus: ReaderStatus) {}
        override fun onVerificationStart(session: ReadIDSession?) {}
        override fun onVerificationFinished(session: ReadIDSession?, readerStatus: ReaderStatus) {}
        override fun onDocumentFinished(session: ReadIDSession?, sodBytes: ByteArray?, dataGroups: MutableMap<*, *>?, readerStatus: ReaderStatus) { finished = readerStatus }
    }

    private fun postedEventTypes(): List<String> = server.paths.indices
        .filter { server.paths[it].endsWith("/analytics/events") }
        .flatMap { i -> server.getBody(i).let { body -> if (body.startsWith("[")) JSONArray(body).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("type") } } else emptyList() } }

    private val mrz = TD3Data(object : MachineReadableZone {
        override fun getLines(): Array<String> = this@ReadJobTest.lines
        override fun getLineCount() = 2
        override fun getLineWidth() = 44
        override fun getCrop(x: Int, y: Int, width: Int, height: Int): android.graphics.Bitmap? = null
        override fun getMRZBitmap(): android.graphics.Bitmap? = null
        override fun getVIZImage(): android.graphics.Bitmap? = null
    })

    private fun connectorSession(): ReadIDSession {
        server.trustInThisProcess()
        var session: ReadIDSession? = null
        val configuration = MRTDConnectorConfiguration().apply { baseURL = server.baseUrl; accessKey = "test-access-key" }
        MRTDSessionManager.start(RuntimeEnvironment.getApplication(), configuration, { session = it }) { throw AssertionError(it) }
        await("session") { session != null }
        return session!!
    }

    private fun requestFor(session: ReadIDSession, key: org.jmrtd.AccessKeySpec): MRTDReadRequest {
        var request: MRTDReadRequest? = null
        MRTDReadRequestBuilder(RuntimeEnvironment.getApplication())
            .withICAOMRZData(mrz.documentCode, mrz.issuingCountry, mrz.dateOfBirth, mrz.dateOfExpiry)
            .withCSCAFromTrustedCertStores(listOf(CertUtil.createTrustedCertStore("csca", chip.cscaKeyStore)))
            .build(session, key, object : MRTDReadRequestBuilder.ResultCallback {
                override fun onResult(readRequest: MRTDReadRequest?) { request = readRequest }
            })
        await("read request") { request != null }
        return request!!
    }

    private fun read(session: ReadIDSession, request: MRTDReadRequest): Progress {
        val progress = Progress()
        ConcurrentReadingTask(session, request, null, MrtdAnalyticsLogger(RuntimeEnvironment.getApplication(), session), null,
            progress, null, ChipIsoDep.connectTo(chip)) {}.startReading()
        await("read") { progress.finished != null }
        return progress
    }

    @Test
    fun readsVerifiesAndCommitsBehindTheLicenceCheck() {
        val session = connectorSession()
        val key = MRTDManager.newBACKey(mrz.documentNumber, mrz.dateOfBirth, mrz.dateOfExpiry)
        val request = requestFor(session, key)
        assertTrue(server.paths.any { it.contains("metadata/document/icao") })

        // The licence check refuses: no reader mode, no tag.
        val refused = Progress()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MRTDManager.readDocument(activity, request, refused)
        ShadowLooper.idleMainLooper()
        assertFalse(refused.tagFound)

        // Behind the check: the reading task on an IsoDep routed to the chip stand-in.
        val progress = read(session, request)
        assertEquals(ReaderStatus.READING, progress.finished)
        assertTrue(progress.access!!.isBACSucceeded)
        assertTrue(progress.dataGroups.containsAll(listOf(1, 2)))
        val verification = session.nfcSession.getVerificationStatus()!!
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, verification.ds)
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, verification.cs)
        assertEquals(VerificationStatus.Verdict.PRESENT_SUCCEEDED, verification.ht)
        val content = session.documentContent as ICAODocumentContent
        assertEquals("L898902C3", content.documentNumber)
        assertEquals("ERIKSSON", content.primaryIdentifier)

        var committed: Any? = null
        (session as Committable).commit({ committed = it }) { committed = it }
        await("commit") { committed != null }
        assertEquals(Committable.CommitStatus.COMMITTED, (session as Committable).commitStatus)
        assertEquals("ICAO_MRTD", JSONObject(server.getLastBody("commit")!!).getString("documentType"))

        await("analytics events") { postedEventTypes().containsAll(listOf("ReadID.Session.Received", "ReadID.NFC.Started", "ReadID.NFC.Finished", "ReadID.Session.Committed")) }
        val finished = server.paths.indices.filter { server.paths[it].endsWith("/analytics/events") }.map { server.getBody(it) }
            .first { it.contains("ReadID.NFC.Finished") }
        assertTrue(finished.contains("EXPIRED_SDK"))
        assertNotNull(session.consolidatedIdentityData)
    }

    @Test
    fun wrongAccessKeyFailsAccessControlAndReadsNothing() {
        val session = connectorSession()
        val progress = read(session, requestFor(session, MRTDManager.newBACKey("L898902C3", "740812", "120416")))
        assertEquals(AccessControlStatus.Verdict.PRESENT_FAILED, progress.access!!.bac)
        assertEquals(ReaderStatus.FAILED_FATAL, progress.finished)
        assertTrue(progress.dataGroups.isEmpty())
        assertTrue(session.nfcSession.getData().isEmpty())
    }

    @Test
    fun multipartReplyWithAQuotedBoundaryKeepsItsPartsAndHeaders() {
        val body = "------=_Part_1\r\nContent-Type: text/plain\r\nContent-Location: https://host.example:8443/a\r\n\r\n" +
            "hello\r\n------=_Part_1--\r\n"
        val reply = MimePart.createPart(mapOf("Content-Type" to listOf("multipart/mixed; boundary=\"----=_Part_1\"")),
            BufferedInputStream(body.byteInputStream())) as MultipartMixed
        val part = reply.parts.single() as TextPart
        assertEquals("hello", part.text)
        assertEquals(listOf("https://host.example:8443/a"), part.getHeaders()["Content-Location"])
    }

    @Test(expected = IllegalArgumentException::class)
    fun clientOnlySessionFindsNoLocalMetadataDatabase() {
        MRTDReadRequestBuilder(RuntimeEnvironment.getApplication())
            .withICAOMRZData(mrz.documentCode, mrz.issuingCountry, mrz.dateOfBirth, mrz.dateOfExpiry)
            .build(ReadIDSession(), MRTDManager.newBACKey(mrz.documentNumber, mrz.dateOfBirth, mrz.dateOfExpiry),
                object : MRTDReadRequestBuilder.ResultCallback { override fun onResult(readRequest: MRTDReadRequest?) {} })
    }
}
