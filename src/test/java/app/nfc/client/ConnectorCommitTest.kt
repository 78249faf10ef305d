package app.nfc.client

import org.robolectric.RuntimeEnvironment
import chip.TestDocumentChip
import docserver.DocumentServer
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.security.KeyStore
import java.security.spec.KeySpec
import java.util.Collections
import nl.galtatia.cert.CertUtil
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.mrtd.CardReader
import nl.galtatia.mrtd.LdsConfigBuilder
import nl.galtatia.mrtd.ReadResult
import nl.galtatia.mrtd.TaggedData
import nl.galtatia.mrtd.model.DocumentType
import org.jmrtd.BACKey
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import passport.access.ReaderCallbacks
import reader.DocumentVerifierBuilder
import reader.ReaderSessionBuilder
import result.AccessKeyType
import result.ActiveAuthConfig
import result.AuthenticationStatus
import result.PresentationResult

/**
 * Reads the stand-in chip and commits what was read in a connector session to the stand-in
 * document server.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectorCommitTest {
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

    private fun readChip(): Map<Int, ByteArray> {
        val chip = TestDocumentChip("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10")
        val files = mutableMapOf<Int, ByteArray>()
        val callbacks = object : ReaderCallbacks {
            override fun sendApdu(dg: Int, parsed: Any?, bytes: ByteArray?, result: ReadResult) { bytes?.let { files[dg] = it } }
            override fun performAuth(dgs: MutableList<Any?>?, lengths: MutableMap<Any?, Any?>?, count: Int, com: ByteArray?, comObject: Any?,
                                     sod: ByteArray?, sodObject: Any?, access: PresentationResult?, verification: AuthenticationStatus?, result: ReadResult?) {
                sod?.let { files[0] = it }
            }
            override fun setupAccessKey(keyType: AccessKeyType?, accessKey: KeySpec?) {}
            override fun performBac(keyType: AccessKeyType?, accessKey: KeySpec?, presentation: PresentationResult?, result: ReadResult?) {}
            override fun readDataGroups(type: ActiveAuthConfig?, dataGroups: MutableMap<Any?, Any?>?, presentation: PresentationResult?,
                                        authentication: AuthenticationStatus?, result: ReadResult?, data: Serializable?) {}
            override fun storeDataGroups(dataGroups: MutableMap<Any?, Any?>?, result: ReadResult?) {}
            override fun selectApplet(type: ActiveAuthConfig?) {}
            override fun setFileId(fileId: Int) {}
            override fun performChipAuth(authentication: AuthenticationStatus?, result: ReadResult?) {}
            override fun reset() {}
            override fun setProgressValues(dg: Int, page: Int, pages: Int, read: Int, total: Int) {}
        }
        val verifier = DocumentVerifierBuilder().build(Collections.singletonList(CertUtil.createTrustedCertStore("test", chip.cscaKeyStore)), null)
        CardReader(verifier, null).read(chip, BACKey("L898902C3", "740812", "120415"), LdsConfigBuilder().f(true).build(),
            ReaderSessionBuilder().c(true).build(), null, callbacks, null, null)
        return files
    }

    @Test
    fun commitsTheReadToTheServer() {
        trustServer()
        val configuration = MRTDConnectorConfiguration().apply { baseURL = server.baseUrl; accessKey = "test-access-key" }
        val clientConfig = ClientConfig.parse(JSONObject().put("version", 2).put("config",
            JSONObject().put("application_session_type", "STANDARD").put("dgs_filter_enabled", false)))
        val challenge = ActiveAuthChallenge.parse(JSONObject().put("sessionId", "session-1").put("challenge", "AAECAwQFBgc=")
            .put("expiryTime", System.currentTimeMillis() + 600_000L).put("jwtToken", server.jwtToken), System.currentTimeMillis())
        val session = ConnectorReadIDSession(RuntimeEnvironment.getApplication(), configuration, challenge, clientConfig, server.jwtToken)

        val files = readChip()
        session.nfcSession.onDocumentStart(DocumentType.ICAO_MRTD)
        session.nfcSession.onSODFinished(files[0], null)
        session.nfcSession.onDGFinished(1, files[1])
        session.nfcSession.onDGFinished(2, files[2])

        var outcome: Any? = null
        session.commit({ outcome = it }) { outcome = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (outcome == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

        assertEquals(session, outcome)
        assertEquals(Committable.CommitStatus.COMMITTED, session.commitStatus)
        val posted = JSONObject(server.getLastBody("commit")!!)
        assertEquals("session-1", posted.getString("sessionId"))
        val fids = (0 until posted.getJSONArray("data").length()).map { posted.getJSONArray("data").getJSONObject(it).getInt("fid") }
        assertTrue(fids.containsAll(listOf(0x101, 0x102, 0x11D)))
        assertEquals(DocumentType.ICAO_MRTD, session.nfcSession.getDocumentType())
    }
}
