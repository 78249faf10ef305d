package docserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the maker's document server (OData connector) on localhost over HTTPS, with a
 * certificate made at start. It hands out a configuration and session challenges, accepts the
 * commit of a session and answers with the NFC part of the session as committed, answers metadata
 * look-ups with 404 (no metadata known) and accepts analytics events. The configuration turns on
 * the features named with {@link #feature}. Every request is kept, with its body, for inspection.
 */
public class DocumentServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    /** One CA per process, so a client trust store set up once trusts every server started. */
    private static final HeldCertificate root =
            new HeldCertificate.Builder().certificateAuthority(0).commonName("Test document server CA").build();
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private final String jwtToken = UUID.randomUUID().toString();
    private final JSONObject features = new JSONObject();

    public DocumentServer() throws IOException {
        HeldCertificate serverCertificate = new HeldCertificate.Builder().signedBy(root)
                .commonName("localhost").addSubjectAlternativeName("localhost").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(serverCertificate, root.certificate()).build()
                .sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start();
    }

    /** The OData base URL of this server. */
    public URL getBaseUrl() {
        return server.url("/odata/v1/ODataServlet/").url();
    }

    /** The CA that issued the server certificate, for the client's trust store. */
    public java.security.cert.X509Certificate getCaCertificate() {
        return root.certificate();
    }

    /** Trusts the CA for the whole process (the default SSL context reads it once). */
    public void trustInThisProcess() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("docserver", root.certificate());
        File file = File.createTempFile("docserver", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Turns a feature of the configuration on for the sessions handed out from now, e.g. nfc_ux_redesign. */
    public DocumentServer feature(String name) throws JSONException {
        features.put(name, new JSONObject().put("enabled", true));
        return this;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    /** The paths requested so far, in order. */
    public List<String> getPaths() {
        return new ArrayList<>(paths);
    }

    /** The body of the request with the given index in {@link #getPaths()}. */
    public String getBody(int index) {
        return bodies.get(index);
    }

    /** The body of the last request to a path ending in the given name, or null. */
    public String getLastBody(String endpoint) {
        for (int i = paths.size() - 1; i >= 0; i--) {
            if (paths.get(i).endsWith(endpoint)) {
                return bodies.get(i);
            }
        }
        return null;
    }

    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        final String path = request.getPath() == null ? "" : request.getPath();
        final String body = request.getBody().readUtf8();
        synchronized (this) {
            paths.add(path);
            bodies.add(body);
        }
        try {
            if (path.endsWith("getConfig()")) {
                return json(config());
            }
            if (path.endsWith("getChallenges(number=1)")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return json(challenges()).setHeader("X-Galtatia-Date", format.format(new Date()));
            }
            if (path.endsWith("/commit")) {
                if (!("Bearer " + jwtToken).equals(request.getHeader("X-Galtatia-Session-Authorization"))) {
                    return new MockResponse().setResponseCode(401);
                }
                JSONObject session = new JSONObject(body);
                JSONObject nfcSession = new JSONObject()
                        .put("documentType", session.optString("documentType"))
                        .put("accessControlStatus", session.optJSONObject("accessControlStatus"))
                        .put("verificationStatus", session.optJSONObject("verificationStatus"))
                        .put("features", session.optJSONArray("features"));
                return json(new JSONObject().put("sessionId", session.getString("sessionId")).put("nfcSession", nfcSession));
            }
            if (path.contains("/analytics/events")) {
                return new MockResponse().setResponseCode(200);
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private JSONObject config() throws Exception {
        JSONObject analytics = new JSONObject().put("posting_enabled", true).put("post_events_url", "/analytics/events")
                .put("exclude_viz_and_data_groups_data", true);
        JSONObject config = new JSONObject()
                .put("application_session_type", "STANDARD")
                .put("dgs_filter_enabled", false)
                .put("viz", new JSONObject().put("commit", true))
                .put("ocr", new JSONObject().put("commit", true))
                .put("transport_encryption_certificate", JSONObject.NULL)
                .put("analytics", analytics)
                .put("features", features);
        return new JSONObject().put("version", 5).put("config", config);
    }

    private JSONObject challenges() throws Exception {
        byte[] challenge = new byte[8];
        new java.security.SecureRandom().nextBytes(challenge);
        JSONObject value = new JSONObject()
                .put("sessionId", UUID.randomUUID().toString())
                .put("challenge", Base64.getEncoder().encodeToString(challenge))
                .put("expiryTime", System.currentTimeMillis() + 600_000L)
                .put("jwtToken", jwtToken);
        return new JSONObject().put("value", new JSONArray().put(value));
    }
}
