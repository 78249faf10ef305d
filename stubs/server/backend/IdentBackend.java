package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.valvidex.core.domain.network.IDnowEndpoint;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ServerSocketFactory;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

/**
 * Stand-in for the vendor's ident backend, which cannot be had: the REST API (client info by
 * ident code, session start, resources, original data for the signing flow, cancel report) and
 * the msgpack WebSocket at /ws/v1 that drives the ident session. It serves plain HTTP on
 * localhost; the app reaches it through {@link #endpoint()} set as custom endpoint on
 * IDnowConfig.Builder.
 *
 * The socket answers each request with the same command and the next state of a script (a list
 * of session state names). Script entries "ERROR" (answer with an error map) and "DROP" (cut the
 * connection) stand for server failures. START after a reconnect repeats the last state; ABORT is
 * answered and ends the session. Everything the client sent over the socket is kept.
 */
public final class IdentBackend implements Closeable {

    public static final List<String> DEFAULT_SCRIPT = Arrays.asList("PROCESSING_DATA", "FINISHED");
    public static final String SHORTNAME = "stubclient";

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> cancelled = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger sessionCounter = new AtomicInteger();
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> readid = new ConcurrentHashMap<>();
    private List<String> script = DEFAULT_SCRIPT;
    private int step;
    private String lastState;

    /**
     * Ident code the backend knows; a signing-flow code asks for name confirmation first.
     */
    public IdentBackend token(String code, boolean signingFlow) {
        tokens.put(code, signingFlow);
        return this;
    }

    public synchronized IdentBackend script(List<String> states) {
        script = new ArrayList<>(states);
        step = 0;
        lastState = null;
        return this;
    }

    /**
     * The document reader's settings sent with the resources ("readid"): its document server and
     * that server's SPKI pins.
     */
    public IdentBackend readid(String baseUrl, String tlsPins) {
        readid.put("baseUrl", baseUrl);
        readid.put("tlsPins", tlsPins);
        return this;
    }

    /**
     * Starts serving on localhost and returns the base URL, e.g. http://127.0.0.1:40123/.
     */
    public String start() throws IOException {
        server.setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket socket = super.accept();
                        connections.add(socket);
                        return socket;
                    }
                };
            }

            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                return createServerSocket(port, 50, null);
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) throws IOException {
                return createServerSocket(port, backlog, null);
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                ServerSocket socket = createServerSocket();
                socket.bind(new InetSocketAddress(address, port), backlog);
                return socket;
            }
        });
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return baseUrl();
    }

    public String baseUrl() {
        return server.url("/").toString();
    }

    public String websocketUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws/v1";
    }

    /**
     * The endpoint to put into IDnowConfig.Builder.getInstance().setCustomEndpoints(...): REST,
     * resources and socket all on this server, for any code of the usual forms.
     */
    public IDnowEndpoint endpoint() {
        return new IDnowEndpoint("", baseUrl(), websocketUrl(), baseUrl());
    }

    /**
     * Socket messages as received: id, command, state and data (binary values as their size).
     */
    public List<Map<String, Object>> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public List<String> receivedCommands() {
        List<String> commands = new ArrayList<>();
        for (Map<String, Object> message : received()) {
            commands.add(String.valueOf(message.get("command")));
        }
        return commands;
    }

    /** REST calls as "METHOD path". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Bodies of the cancel reports. */
    public List<String> cancelled() {
        synchronized (cancelled) {
            return new ArrayList<>(cancelled);
        }
    }

    @Override
    public void close() throws IOException {
        dropConnections();
        server.shutdown();
    }

    /** Cuts every open connection without a close handshake, as a lost network would. */
    private void dropConnections() {
        synchronized (connections) {
            for (Socket socket : connections) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            connections.clear();
        }
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        requests.add(request.getMethod() + " " + path);
        String[] parts = path.replaceFirst("\\?.*", "").split("/");
        // parts[0] is "" because the path starts with "/"
        if (path.equals("/ws/v1")) {
            return new MockResponse().withWebSocketUpgrade(new SessionSocket());
        }
        if ("POST".equals(request.getMethod()) && path.equals("/api/v2/resources")) {
            JsonObject body = gson.fromJson(request.getBody().readUtf8(), JsonObject.class);
            String key = body != null && body.has("session.key") ? body.get("session.key").getAsString() : null;
            return sessions.containsKey(String.valueOf(key)) ? json(resources()) : new MockResponse().setResponseCode(404);
        }
        if ("GET".equals(request.getMethod()) && path.equals("/api/v1/originalData")) {
            String key = request.getHeader("X-SessionId");
            if (key == null || !sessions.containsKey(key)) {
                return new MockResponse().setResponseCode(404);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("firstName", "Erika");
            data.put("lastName", "Mustermann");
            return json(data);
        }
        if ("GET".equals(request.getMethod()) && parts.length == 4 && parts[1].equals("api") && parts[2].equals("v1")) {
            Boolean signing = tokens.get(parts[3]);
            return signing == null ? new MockResponse().setResponseCode(404) : json(clientInfo(signing));
        }
        if ("POST".equals(request.getMethod()) && parts.length == 7 && parts[4].equals("identifications")) {
            String token = parts[5];
            if (!tokens.containsKey(token)) {
                return new MockResponse().setResponseCode(404);
            }
            if (parts[6].equals("start")) {
                String key = "SK" + sessionCounter.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
                sessions.put(key, token);
                Map<String, Object> started = new LinkedHashMap<>();
                started.put("idnowPlatformSessionKey", key);
                started.put("token", token);
                return json(started);
            }
            if (parts[6].equals("canceled")) {
                cancelled.add(request.getBody().readUtf8());
                return json(new LinkedHashMap<>());
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private Map<String, Object> clientInfo(boolean signingFlow) {
        Map<String, Object> autoident = new LinkedHashMap<>();
        if (signingFlow) {
            autoident.put("signingFlow", "QES_ONLY");
        }
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("isautoident", true);
        settings.put("idnow", Collections.singletonMap("autoident", autoident));
        settings.put("consentProtocolVersion", "1");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("shortname", SHORTNAME);
        info.put("settings", settings);
        return info;
    }

    /**
     * Customizations and texts for the keys the start screens read; the consent, intro and finish
     * screens are on, and the finish and failure screens wait for their button before going back
     * to the host app.
     */
    private Map<String, Object> resources() {
        Map<String, Object> customizations = new LinkedHashMap<>();
        customizations.put("public.idnow.platform.consentScreen", "true");
        customizations.put("public.idnow.platform.enableIntroScreen", "true");
        customizations.put("public.idnow.platform.autoident.app.showFinishScreen", "true");
        customizations.put("public.idnow.platform.app.finishScreenButtonvisible", "true");
        customizations.put("public.idnow.platform.userAbort.reasons.visible", "true");
        customizations.put("public.idnow.platform.userAbort.reasons.list.GENERIC", Arrays.asList(
                reason("USER_CANCELLATION_NO_DOCUMENT", "I do not have my document with me", "idnow.platform.userAbort.ack.noDocument"),
                reason("USER_CANCELLATION_OTHER", "Other reason", "idnow.platform.userAbort.ack.other")));

        Map<String, String> messages = new LinkedHashMap<>();
        messages.put("idnow.platform.consent.v2.header", "Before we start");
        messages.put("idnow.platform.consent.v2.message", "Please accept the terms and the privacy policy.");
        messages.put("idnow.platform.consent.v2.terms", "I accept the terms of use.");
        messages.put("idnow.platform.consent.v2.privacyPolicy", "I accept the privacy policy.");
        messages.put("idnow.platform.consent.v2.proceedButton", "Accept and continue");
        messages.put("idnow.platform.consent.v2.cancel", "Cancel");
        messages.put("idnow.platform.label.close", "Close");
        messages.put("idnow.platform.label.checkbox.unchecked", "Not checked");
        messages.put("idnow.platform.intro.header", "How it works");
        messages.put("idnow.platform.facetec.instruction.message", "Look into the camera for a short video selfie.");
        messages.put("idnow.platform.facetec.instruction.startButton", "Start video selfie");
        messages.put("idnow.platform.intro.button.ready", "I am ready");
        messages.put("idnow.platform.intro.step1", "Take photos of your ID document");
        messages.put("idnow.platform.intro.step2", "Take a selfie");
        messages.put("idnow.platform.qes.contract.nameConfirmation.header", "Is this your name?");
        messages.put("idnow.platform.sendingResults.header", "Sending your data");
        messages.put("idnow.platform.FinishIdent.sendingResult", "Please wait while we send your results.");
        messages.put("idnow.platform.abort.dialog.title", "Cancel the identification?");
        messages.put("idnow.platform.abort.dialog.content", "Your data will not be sent.");
        messages.put("idnow.platform.abort.dialog.dismiss", "Go back");
        messages.put("idnow.platform.abort.dialog.cancelIdent", "Cancel identification");
        messages.put("idnow.platform.abortScreen.title", "Cancel the identification?");
        messages.put("idnow.platform.userAbort.ack.noDocument", "You cancelled because your document is not at hand. You can start again when you have it.");
        messages.put("idnow.platform.userAbort.ack.other", "You cancelled the identification.");
        messages.put("idnow.platform.abortScreen.subtitle", "Please tell us why");
        messages.put("idnow.platform.abortScreen.message", "Your answer helps us improve.");
        messages.put("idnow.platform.abortScreen.buttonFinish", "Cancel identification");
        messages.put("idnow.platform.abortScreen.buttonRetry", "Continue identification");
        messages.put("idnow.platform.nfc.instruction.message", "Read the chip of your ID document with your phone.");
        messages.put("idnow.platform.nfc.instruction.startButton", "Read chip");

        Map<String, Object> step1 = new LinkedHashMap<>();
        step1.put("title", "idnow.platform.intro.step1");
        step1.put("displayOrder", 1);
        Map<String, Object> step2 = new LinkedHashMap<>();
        step2.put("title", "idnow.platform.intro.step2");
        step2.put("displayOrder", 2);

        Map<String, Object> recording = new LinkedHashMap<>();
        recording.put("securityfeatureEnabled", false);
        recording.put("livenessEnabled", false);

        Map<String, Object> resources = new LinkedHashMap<>();
        resources.put("customizations", customizations);
        resources.put("messages", messages);
        resources.put("intro_screen", Arrays.asList(step1, step2));
        resources.put("animations", new LinkedHashMap<>());
        resources.put("fonts", new ArrayList<>());
        resources.put("readid", new LinkedHashMap<>(readid));
        resources.put("recording", recording);
        resources.put("versions", Collections.singletonMap("server.websocket.version", "2.12.0"));
        return resources;
    }

    /**
     * The data the liveness and bank-transfer steps get: the IAD challenge, the FaceTec scan result
     * (processed when a face map came) and the bank-transfer wizard's session key.
     */
    private Map<String, Object> stepData(String command, Map<String, Object> request) {
        Map<String, Object> data = new LinkedHashMap<>();
        Object sent = request.get("data") instanceof Map ? ((Map<?, ?>) request.get("data")).get("faceMap") : null;
        switch (command) {
            case "BELLERA_GENERATE_IAD":
                data.put("token", UUID.randomUUID().toString());
                return data;
            case "FACETEC_LIVENESS":
                data.put("wasProcessed", sent != null && !sent.toString().isEmpty());
                data.put("scanResultBlob", "scan-" + UUID.randomUUID());
                return data;
            case "START_NFC_COMPONENT":
                // The chip reader's token; the document data stays null: no OCR step told this server any.
                data.put("oauth_token", UUID.randomUUID().toString());
                return data;
            case "GENERATE_OAUTH_TOKEN":
                data.put("token", UUID.randomUUID().toString());
                return data;
            case "BANKTRANSFER_START":
                data.put("wizardKey", UUID.randomUUID().toString());
                return data;
            default:
                return null;
        }
    }

    private static Map<String, String> reason(String code, String label, String ackKey) {
        Map<String, String> reason = new LinkedHashMap<>();
        reason.put("userAbortCode", code);
        reason.put("userAbortLabel", label);
        reason.put("userAbortConfirmationMessage", "");
        reason.put("userAbortAckMessage", ackKey);
        return reason;
    }

    /**
     * The state answered to a request, or "ERROR" / "DROP" / null for an exhausted script.
     */
    private synchronized String nextStep(String command) {
        if ("START".equals(command) && lastState != null) {
            return lastState;
        }
        if (step >= script.size()) {
            return null;
        }
        String next = script.get(step++);
        if (!next.equals("ERROR") && !next.equals("DROP")) {
            lastState = next;
        }
        return next;
    }

    private synchronized String lastState() {
        return lastState;
    }

    private final class SessionSocket extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Map<String, Object> message;
            try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes.toByteArray())) {
                message = toMap(unpacker.unpackValue());
            } catch (IOException | RuntimeException e) {
                webSocket.close(1003, "not a msgpack map");
                return;
            }
            received.add(message);
            String command = String.valueOf(message.get("command"));
            Object id = message.get("id");
            Object token = message.get("token");
            try {
                switch (command) {
                    case "HEARTBEAT":
                        return;
                    case "ABORT":
                        webSocket.send(reply(id, command, token, null));
                        return;
                    case "RECONNECT":
                        webSocket.send(reply(id, command, token, lastState()));
                        return;
                    default:
                        String next = nextStep(command);
                        if (next == null || next.equals("ERROR")) {
                            webSocket.send(error(id, command, next == null ? "no further step" : "server error"));
                        } else if (next.equals("DROP")) {
                            dropConnections();
                        } else {
                            webSocket.send(reply(id, command, token, next));
                        }
                }
            } catch (IOException e) {
                webSocket.close(1011, e.getMessage());
            }
        }

        private ByteString reply(Object id, String command, Object token, String nextState) throws IOException {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            boolean finish = command.equals("FINISH");
            Map<String, Object> stepData = stepData(command, received.get(received.size() - 1));
            packer.packMapHeader(4 + (nextState != null ? 1 : 0) + (finish || stepData != null ? 1 : 0));
            packer.packString("id").packInt(id instanceof Number ? ((Number) id).intValue() : 0);
            packer.packString("command").packString(command);
            packer.packString("version").packString("2.12.0");
            packer.packString("token").packString(String.valueOf(token));
            if (nextState != null) {
                packer.packString("next_state").packString(nextState);
            }
            if (finish) {
                packer.packString("data").packMapHeader(1).packString("finished").packBoolean(true);
            }
            if (stepData != null) {
                packer.packString("data").packMapHeader(stepData.size());
                for (Map.Entry<String, Object> entry : stepData.entrySet()) {
                    packer.packString(entry.getKey());
                    if (entry.getValue() instanceof Boolean) {
                        packer.packBoolean((Boolean) entry.getValue());
                    } else {
                        packer.packString(String.valueOf(entry.getValue()));
                    }
                }
            }
            packer.close();
            return ByteString.of(packer.toByteArray());
        }

        private ByteString error(Object id, String command, String text) throws IOException {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packMapHeader(3);
            packer.packString("id").packInt(id instanceof Number ? ((Number) id).intValue() : 0);
            packer.packString("command").packString(command);
            packer.packString("error").packString(text);
            packer.close();
            return ByteString.of(packer.toByteArray());
        }
    }

    private static Map<String, Object> toMap(Value value) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<Value, Value> entry : value.asMapValue().entrySet()) {
            map.put(entry.getKey().toString(), toPlain(entry.getValue()));
        }
        return map;
    }

    private static Object toPlain(Value value) {
        switch (value.getValueType()) {
            case NIL:
                return null;
            case BOOLEAN:
                return value.asBooleanValue().getBoolean();
            case INTEGER:
                return value.asIntegerValue().toLong();
            case FLOAT:
                return value.asFloatValue().toDouble();
            case BINARY:
                return "<" + value.asBinaryValue().asByteArray().length + " bytes>";
            case ARRAY:
                List<Object> list = new ArrayList<>();
                for (Value item : value.asArrayValue()) {
                    list.add(toPlain(item));
                }
                return list;
            case MAP:
                return toMap(value);
            default:
                return value.asStringValue().asString();
        }
    }
}
