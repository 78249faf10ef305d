package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.valvidex.core.domain.network.IDnowEndpoint;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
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
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

/**
 * Stand-in for the vendor's ident backend, which cannot be had: the REST API (client info by
 * ident code, session start, resources, original data for the signing flow, cancel report) and
 * the msgpack WebSocket at /ws/v1 that drives the ident session. It serves plain HTTP on
 * localhost; the app reaches it through {@link #endpoint()} set as custom endpoint on
 * IDnowConfig.Builder.
 *
 * The socket answers each request with the same command, the next state of a script (a list
 * of session state names) and the step's data. Script entries "ERROR" (answer with an error map)
 * and "DROP" (cut the connection) stand for server failures. START after a reconnect repeats the
 * last state; ABORT is answered and ends the session. Everything the client sent over the socket
 * is kept (binary values as their size and a picture's dimensions).
 *
 * What it serves (codes, client info, resources and texts, step data) is in its one data file,
 * backend.json beside it.
 */
public final class IdentBackend implements Closeable {

    public static final List<String> DEFAULT_SCRIPT = Arrays.asList("PROCESSING_DATA", "FINISHED");
    /** The data file: codes, client info, resources and texts, each step's reply data. */
    public static final JsonObject DATA;

    static {
        // On a phone Retrofit hands each REST reply to the main thread, and it tells a phone by the
        // VM's name: the app's clients of this stand-in get their replies there too.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, IdentBackend.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    static {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/backend/backend.json"))) {
            DATA = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> received = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> cancelled = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger sessionCounter = new AtomicInteger();
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<>());
    private final List<String> sms = Collections.synchronizedList(new ArrayList<>());
    private final List<String> recordings = Collections.synchronizedList(new ArrayList<>());
    /** Where an SMS goes: the start data's mobile number, then the number the signing flow confirmed. */
    private volatile String smsTo;

    private final Map<String, String> readid = new ConcurrentHashMap<>();
    private final Map<String, String> outcomes = new ConcurrentHashMap<>();
    private List<String> script = DEFAULT_SCRIPT;
    private int step;
    private String lastState;

    public IdentBackend() {
        tokens.addAll(DATA.getAsJsonObject("codes").keySet());
    }

    /** The ident codes the backend knows. */
    public Set<String> codes() {
        return new TreeSet<>(tokens);
    }

    /** An ident code the backend knows beside the data file's, with the data file's client info. */
    public IdentBackend token(String code) {
        tokens.add(code);
        return this;
    }

    /**
     * The states answered in order; "STATE=outcome" names the data that the reply to that
     * state's request carries (the data file's steps).
     */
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

    /** The codes sent by SMS, in order. */
    public List<String> sms() {
        synchronized (sms) {
            return new ArrayList<>(sms);
        }
    }

    /** The recordings uploaded, each as its component and size. */
    public List<String> recordings() {
        synchronized (recordings) {
            return new ArrayList<>(recordings);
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
            return sessions.containsKey(String.valueOf(key)) ? json(resources(sessions.get(key))) : new MockResponse().setResponseCode(404);
        }
        if ("GET".equals(request.getMethod()) && path.equals("/api/v1/originalData")) {
            String key = request.getHeader("X-SessionId");
            if (key == null || !sessions.containsKey(key)) {
                return new MockResponse().setResponseCode(404);
            }
            return json(DATA.get("originalData"));
        }
        if ("POST".equals(request.getMethod()) && path.equals("/api/v1/saveRecording")) {
            if (!sessions.containsKey(String.valueOf(request.getHeader("X-SessionId")))) {
                return new MockResponse().setResponseCode(404);
            }
            String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
            Matcher component = Pattern.compile("name=\"component\"[^\\n]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n([^\\r]*)").matcher(body);
            recordings.add((component.find() ? component.group(1) : "?") + ": " + request.getBodySize() + " bytes");
            return json(new LinkedHashMap<>());
        }
        if ("GET".equals(request.getMethod()) && parts.length == 4 && parts[1].equals("api") && parts[2].equals("v1")) {
            return tokens.contains(parts[3]) ? json(clientInfo(parts[3])) : new MockResponse().setResponseCode(404);
        }
        if ("POST".equals(request.getMethod()) && parts.length == 7 && parts[4].equals("identifications")) {
            String token = parts[5];
            if (!tokens.contains(token)) {
                return new MockResponse().setResponseCode(404);
            }
            if (parts[6].equals("start")) {
                String key = "SK" + sessionCounter.incrementAndGet() + "-" + Long.toHexString(System.nanoTime());
                sessions.put(key, token);
                Map<String, Object> started = new LinkedHashMap<>();
                started.put("idnowPlatformSessionKey", key);
                started.put("token", token);
                JsonObject own = DATA.getAsJsonObject("codes").getAsJsonObject(token);
                JsonObject start = merge(DATA.getAsJsonObject("start").deepCopy(), own != null && own.has("start") ? own.getAsJsonObject("start") : new JsonObject());
                start.entrySet().forEach(entry -> started.put(entry.getKey(), entry.getValue().getAsString()));
                smsTo = String.valueOf(started.get("mobile"));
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

    /** The client info for a code: the data file's, with the code's own settings over it. */
    private JsonObject clientInfo(String code) {
        JsonObject info = DATA.getAsJsonObject("clientInfo").deepCopy();
        JsonObject own = DATA.getAsJsonObject("codes").getAsJsonObject(code);
        return own != null && own.has("clientInfo") ? merge(info, own.getAsJsonObject("clientInfo")) : info;
    }

    /**
     * Customizations, texts, intro items and recording settings of the data file, with the
     * code's own over them, and the document reader's settings.
     */
    private JsonObject resources(String code) {
        JsonObject resources = DATA.getAsJsonObject("resources").deepCopy();
        JsonObject own = DATA.getAsJsonObject("codes").getAsJsonObject(code);
        if (own != null && own.has("resources")) {
            merge(resources, own.getAsJsonObject("resources"));
        }
        resources.add("readid", gson.toJsonTree(readid));
        return resources;
    }

    /**
     * The data a reply carries: the data file's entry for the request's state (else its
     * command) and the outcome the script named, with the request's values put in.
     */
    private Object stepData(String command, Map<String, Object> request, String checked) {
        Object state = request.get("state") != null ? request.get("state") : command;
        JsonObject steps = DATA.getAsJsonObject("steps");
        JsonObject byOutcome = steps.has(state.toString()) ? steps.getAsJsonObject(state.toString()) : steps.getAsJsonObject(command);
        if (byOutcome == null) {
            return null;
        }
        String outcome = checked != null ? checked : outcome(state.toString());
        Object data = fill(gson.fromJson(byOutcome.has(outcome) ? byOutcome.get(outcome) : byOutcome.get(""), Object.class), request);
        if (command.equals("FACETEC_LIVENESS") && data instanceof Map) {
            Object sent = request.get("data") instanceof Map ? ((Map<?, ?>) request.get("data")).get("faceMap") : null;
            ((Map<String, Object>) data).put("wasProcessed", sent != null && !sent.toString().isEmpty());
        }
        return data;
    }

    /**
     * The one-time password check: a resend sends a new SMS ("RESEND_DONE"), else the code the
     * client sent is compared with the last one sent ("OTP_DONE" / "OTP_FAILED"); null for
     * other commands.
     */
    private String otpCheck(String command, Map<String, Object> request) {
        if (!command.equals("ENTER_OTP") && !command.equals("ESIGNING_ENTER_OTP")) {
            return null;
        }
        Map<?, ?> data = request.get("data") instanceof Map ? (Map<?, ?>) request.get("data") : Collections.emptyMap();
        if ("OTP_RESEND".equals(data.get("otpAuthOperation")) || "RESEND".equals(data.get("otpCode"))) {
            sendSms();
            return "RESEND_DONE";
        }
        return !sms.isEmpty() && sms.get(sms.size() - 1).equals(data.get("otpCode")) ? "OTP_DONE" : "OTP_FAILED";
    }

    /** Sends the next code of the data file's list by "SMS" and prints it, as the phone would show it. */
    private void sendSms() {
        JsonArray codes = DATA.getAsJsonArray("smsCodes");
        String code = codes.get(sms.size() % codes.size()).getAsString();
        sms.add(code);
        System.out.println("-- backend sent an SMS to " + smsTo + ": code " + code);
    }

    /** A one-page PDF showing the title, as Base64: the signing documents' content. */
    static String pdf(String title) {
        String text = "BT /F1 18 Tf 72 760 Td (" + title.replaceAll("([\\\\()])", "\\\\$1") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return Base64.getEncoder().encodeToString(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static final Pattern VALUE = Pattern.compile("\\$\\{([\\w.]+)(?:\\*([\\d.]+))?}");

    /** Puts the request's values and new ids into the "${…}" places of a data file entry. */
    private static Object fill(Object data, Map<String, Object> request) {
        if (data instanceof Map) {
            Map<String, Object> filled = new LinkedHashMap<>();
            ((Map<?, ?>) data).forEach((key, value) -> filled.put(key.toString(), fill(value, request)));
            // "${pdf}" is a PDF of the document's name (or link text)
            ((Map<?, ?>) data).forEach((key, value) -> {
                if ("${pdf}".equals(value)) {
                    filled.put(key.toString(), pdf(String.valueOf(filled.getOrDefault("name", filled.get("translatedText")))));
                }
            });
            return filled;
        }
        if (data instanceof List) {
            List<Object> filled = new ArrayList<>();
            ((List<?>) data).forEach(value -> filled.add(fill(value, request)));
            return filled;
        }
        if (!(data instanceof String)) {
            return data;
        }
        Matcher matcher = VALUE.matcher((String) data);
        StringBuffer text = new StringBuffer();
        Object whole = null;
        while (matcher.find()) {
            Object value = matcher.group(1).equals("uuid") ? UUID.randomUUID().toString() : request;
            for (String key : matcher.group(1).equals("uuid") ? new String[0] : matcher.group(1).split("\\.")) {
                value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
            }
            if (matcher.group(2) != null && value instanceof Number) {
                value = Math.round(((Number) value).doubleValue() * Double.parseDouble(matcher.group(2)));
            }
            whole = matcher.start() == 0 && matcher.end() == ((String) data).length() ? value : null;
            matcher.appendReplacement(text, Matcher.quoteReplacement(String.valueOf(value)));
        }
        matcher.appendTail(text);
        return whole != null ? whole : text.toString();
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            if (entry.getValue().isJsonObject() && into.has(entry.getKey()) && into.get(entry.getKey()).isJsonObject()) {
                merge(into.getAsJsonObject(entry.getKey()), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue());
            }
        }
        return into;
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
        String[] entry = script.get(step++).split("=", 2);
        String next = entry[0];
        outcomes.put(next, entry.length > 1 ? entry[1] : "");
        if (!next.equals("ERROR") && !next.equals("DROP")) {
            lastState = next;
        }
        return next;
    }

    private String outcome(String state) {
        return outcomes.getOrDefault(state, "");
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
                        webSocket.send(reply(id, command, token, null, stepData(command, message, null)));
                        return;
                    case "RECONNECT":
                        webSocket.send(reply(id, command, token, lastState(), stepData(command, message, null)));
                        return;
                    default:
                        if (command.equals("ESIGNING_INPUT_MOBILE_NUMBER") && message.get("data") instanceof Map) {
                            Map<?, ?> number = (Map<?, ?>) message.get("data");
                            smsTo = number.get("countryCode") + " " + number.get("mobileNumber");
                        }
                        String checked = otpCheck(command, message);
                        // the data comes before the script moves on: a next entry of the same state names its own outcome
                        Object data = stepData(command, message, checked);
                        if (checked != null && !checked.equals("OTP_DONE")) {
                            // a wrong code or a resend keeps the session in its state
                            webSocket.send(reply(id, command, token, String.valueOf(message.get("state")), data));
                            return;
                        }
                        String next = nextStep(command);
                        if (next == null || next.equals("ERROR")) {
                            webSocket.send(error(id, command, next == null ? "no further step" : "server error"));
                        } else if (next.equals("DROP")) {
                            dropConnections();
                        } else {
                            if (command.equals("ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS")
                                || next.equals("ENTER_OTP") && !"ENTER_OTP".equals(message.get("state"))) {
                                sendSms();
                            }
                            webSocket.send(reply(id, command, token, next, data));
                        }
                }
            } catch (IOException e) {
                webSocket.close(1011, e.getMessage());
            }
        }

        private ByteString reply(Object id, String command, Object token, String nextState, Object stepData) throws IOException {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            // Feedback for the user (a refused document, no corners found) goes beside the data.
            Object feedback = stepData instanceof Map ? ((Map<?, ?>) stepData).remove("feedbackMessages") : null;
            if (feedback != null && ((Map<?, ?>) stepData).isEmpty()) {
                stepData = null;
            }
            packer.packMapHeader(4 + (nextState != null ? 1 : 0) + (stepData != null ? 1 : 0) + (feedback != null ? 1 : 0));
            packer.packString("id").packInt(id instanceof Number ? ((Number) id).intValue() : 0);
            packer.packString("command").packString(command);
            packer.packString("version").packString("2.12.0");
            packer.packString("token").packString(String.valueOf(token));
            if (nextState != null) {
                packer.packString("next_state").packString(nextState);
            }
            if (stepData != null) {
                pack(packer.packString("data"), stepData);
            }
            if (feedback != null) {
                pack(packer.packString("feedbackMessages"), feedback);
            }
            packer.close();
            return ByteString.of(packer.toByteArray());
        }

        private void pack(MessagePacker packer, Object value) throws IOException {
            if (value instanceof Map) {
                packer.packMapHeader(((Map<?, ?>) value).size());
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    pack(packer, entry.getKey());
                    pack(packer, entry.getValue());
                }
            } else if (value instanceof List) {
                packer.packArrayHeader(((List<?>) value).size());
                for (Object item : (List<?>) value) {
                    pack(packer, item);
                }
            } else if (value instanceof Boolean) {
                packer.packBoolean((Boolean) value);
            } else if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (number == Math.rint(number)) {
                    packer.packLong((long) number);
                } else {
                    packer.packDouble(number);
                }
            } else if (value == null) {
                packer.packNil();
            } else {
                packer.packString(value.toString());
            }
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

    /** A binary value as its size and, for a picture, its dimensions. */
    private static Map<String, Object> image(byte[] bytes) {
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("bytes", bytes.length);
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
            if (picture != null) {
                image.put("width", picture.getWidth());
                image.put("height", picture.getHeight());
            }
        } catch (IOException notAPicture) {
            // only the size
        }
        return image;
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
                return image(value.asBinaryValue().asByteArray());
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
