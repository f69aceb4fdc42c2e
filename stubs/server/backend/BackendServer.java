/*
 * Stand-in for the device SDK's backend server (the server behind RestApi), which can't be had.
 * A small HTTPS server on 127.0.0.1 that serves the endpoints RestApi declares, with real state:
 * enrolment codes, devices with their token and id, check-in confirmations, device info, pings,
 * reported lock states, acknowledged jobs, log uploads, per-device settings and licence
 * activation reports.
 *
 * Settings (system properties): backend.port (default 8443; 0 picks a free one), backend.keystore
 * (PKCS12 file with the server's key pair, made by stubs/server/keys.sh at build time),
 * backend.codes (comma-separated enrolment codes the server accepts).
 *
 * Admin endpoints for a run (no token, loopback only):
 *   GET  /admin/state                     everything recorded, as JSON
 *   POST /admin/codes                     {"code": "..."} adds an enrolment code
 *   PUT  /admin/devices/{id}/settings     JSON merged into the device's settings (e.g. lock/unlock)
 *   POST /admin/devices/{id}/jobs         {"job_type": "...", ...} queues a job for the device
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** One enrolled device and all that the server recorded about it. */
    public static final class Device {
        public final int id;
        public final String code;
        public String token;
        public String pathId;
        public String secureId;
        public JsonObject info = new JsonObject();
        public boolean confirmed;
        public final JsonObject settings = defaultSettings();
        public JsonObject clientState;
        public final List<JsonObject> pings = new ArrayList<>();
        public final List<JsonObject> lockStates = new ArrayList<>();
        public final List<JsonObject> jobs = new ArrayList<>();
        public final List<JsonObject> logs = new ArrayList<>();

        Device(int id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    private static final Pattern DEVICE_PATH = Pattern.compile("/api/v[12]/devices/([^/]+)/(confirm_checkin|sdk_activation|device_state|logs)\\.json");
    private static final Pattern JOB_PATH = Pattern.compile("/api/v1/system_messages/(\\d+)");
    private static final Pattern ADMIN_DEVICE_PATH = Pattern.compile("/admin/devices/(\\d+)/(settings|jobs)");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> codes = new LinkedHashSet<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    /** Licence activation reports, by the device id of their path (sent before sign-in too). */
    private final Map<String, List<JsonObject>> activations = new LinkedHashMap<>();
    private long nextJobId = 1;
    private HttpsServer server;

    public BackendServer(String... enrolmentCodes) {
        for (String code : enrolmentCodes) {
            if (!code.trim().isEmpty()) codes.add(code.trim());
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(System.getProperty("backend.codes", "").split(","));
        backend.start(Integer.getInteger("backend.port", 8443));
        System.out.println("Backend stand-in listening on " + backend.url() + " with enrolment codes " + backend.codes);
    }

    /** Starts on 127.0.0.1 with the key pair from the backend.keystore setting. */
    public void start(int port) throws Exception {
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        // Inside a Robolectric sandbox Conscrypt comes before the JDK's providers, and the JDK's TLS
        // classes cannot set up their curves through it: they are set up once without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) {
            Security.removeProvider(conscrypt.getName());
        }
        try {
            tls.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addCode(String code) {
        codes.add(code);
    }

    public synchronized Device device(int id) {
        return devices.get(id);
    }

    public synchronized List<JsonObject> activations(String deviceId) {
        return activations.getOrDefault(deviceId, new ArrayList<>());
    }

    /** Merges the given settings into the device's, as an admin would (for example to lock it). */
    public synchronized void changeSettings(int id, JsonObject changes) {
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            devices.get(id).settings.add(entry.getKey(), entry.getValue());
        }
    }

    /** Queues a job for the device; it is pending until the device acknowledges it. */
    public synchronized JsonObject queueJob(int id, JsonObject job) {
        JsonObject queued = job.deepCopy();
        queued.addProperty("job_id", nextJobId++);
        devices.get(id).jobs.add(queued);
        return queued;
    }

    private static JsonObject defaultSettings() {
        JsonObject settings = new JsonObject();
        settings.addProperty("device_state", 0);
        settings.addProperty("allow_usb_debugging", false);
        settings.addProperty("disable_safe_mode", true);
        settings.addProperty("allow_factory_reset", false);
        settings.addProperty("allow_messaging_app", true);
        settings.addProperty("allow_outgoing_calls", true);
        settings.addProperty("hide_agent", false);
        settings.addProperty("persist_do_state", false);
        settings.addProperty("lock_on_sim_change", false);
        settings.add("frp_ids", new JsonArray());
        settings.addProperty("add_account", "com.google");
        settings.add("mapped_imsi", new JsonArray());
        settings.addProperty("ping_duration", 15);
        settings.addProperty("first_lock_date_in_millis", -1);
        settings.addProperty("next_lock_date_in_millis", -1);
        return settings;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                route(exchange, body);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error("bad request: " + e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/admin/")) {
            admin(exchange, method, path, body);
            return;
        }
        if (method.equals("POST") && path.equals("/api/v2/users/sign_in")) {
            signIn(exchange, json(body));
            return;
        }
        if (method.equals("POST") && path.equals("/api/v1/enterprise/sdk_licence_key.json")) {
            // Asked at every start, before any sign-in (a device may need its platform licence to
            // enrol). Licence keys are never handed out by this stand-in: the answer holds none.
            reply(exchange, 200, "{}");
            return;
        }
        Matcher devicePath = DEVICE_PATH.matcher(path);
        if (method.equals("POST") && devicePath.matches() && devicePath.group(2).equals("sdk_activation")) {
            // The licence's activation is reported at every start as well, so it is taken alike.
            activations.computeIfAbsent(devicePath.group(1), id -> new ArrayList<>()).add(stamped(json(body)));
            reply(exchange, 200, "{}");
            return;
        }
        Device device = authenticate(exchange);
        if (device == null) {
            reply(exchange, 401, error("invalid or missing token"));
            return;
        }
        device.secureId = exchange.getRequestHeaders().getFirst("X-Device-Secure-ID");
        exchange.getResponseHeaders().add("X-Pending-Job-Count", String.valueOf(pending(device).size()));
        Matcher jobPath = JOB_PATH.matcher(path);
        if (devicePath.matches()) {
            device.pathId = devicePath.group(1);
            deviceCall(exchange, device, method + " " + devicePath.group(2), body);
        } else if (jobPath.matches() && method.equals("PUT")) {
            acknowledge(exchange, device, Long.parseLong(jobPath.group(1)), json(body));
        } else if (method.equals("GET") && path.equals("/api/v1/system_messages/pending.json")) {
            reply(exchange, 200, gson.toJson(pending(device)));
        } else if (method.equals("PUT") && path.equals("/api/v1/devices/ping.json")) {
            device.pings.add(stamped(json(body)));
            reply(exchange, 200, "{}");
        } else if (method.equals("GET") && path.equals("/api/v1/devices/settings.json")) {
            reply(exchange, 200, gson.toJson(device.settings));
        } else if (method.equals("POST") && path.equals("/api/v2/devices/settings.json")) {
            device.clientState = json(body).getAsJsonObject("device");
            takeLockState(device, device.clientState);
            reply(exchange, 200, gson.toJson(device.settings));
        } else if (method.equals("PUT") && path.equals("/api/v1/devices/update.json")) {
            merge(device.info, json(body).getAsJsonObject("device"));
            reply(exchange, 200, "{}");
        } else {
            reply(exchange, 404, error("no such endpoint: " + method + " " + path));
        }
    }

    private void signIn(HttpExchange exchange, JsonObject request) throws IOException {
        JsonElement code = request.get("enrollment_code");
        if (code == null || code.isJsonNull() || !codes.contains(code.getAsString())) {
            reply(exchange, 422, error("unknown enrollment code"));
            return;
        }
        Device device = null;
        for (Device known : devices.values()) {
            if (known.code.equals(code.getAsString())) device = known;
        }
        if (device == null) {
            device = new Device(devices.size() + 1, code.getAsString());
            devices.put(device.id, device);
        }
        // Signing in again with the same code re-enrols that device: the old token stops working.
        byte[] token = new byte[20];
        random.nextBytes(token);
        device.token = new java.math.BigInteger(1, token).toString(16);
        device.confirmed = false;
        if (request.has("device")) merge(device.info, request.getAsJsonObject("device"));
        JsonObject response = new JsonObject();
        response.addProperty("token", device.token);
        response.addProperty("id", device.id);
        exchange.getResponseHeaders().add("Token", device.token);
        reply(exchange, 200, gson.toJson(response));
    }

    private void deviceCall(HttpExchange exchange, Device device, String call, byte[] body) throws IOException {
        switch (call) {
            case "POST confirm_checkin":
                merge(device.info, json(body).getAsJsonObject("device"));
                device.confirmed = true;
                break;
            case "PUT device_state":
                device.lockStates.add(stamped(json(body).getAsJsonObject("device")));
                break;
            case "POST logs":
                device.logs.add(stamped(multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body)));
                break;
            default:
                reply(exchange, 404, error("no such endpoint: " + call));
                return;
        }
        reply(exchange, 200, "{}");
    }

    private void acknowledge(HttpExchange exchange, Device device, long jobId, JsonObject request) throws IOException {
        for (JsonObject job : device.jobs) {
            if (job.get("job_id").getAsLong() == jobId) {
                job.add("received_at", request.get("received_at"));
                reply(exchange, 200, gson.toJson(device.settings));
                return;
            }
        }
        reply(exchange, 404, error("no such job: " + jobId));
    }

    private void admin(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        Matcher devicePath = ADMIN_DEVICE_PATH.matcher(path);
        if (method.equals("GET") && path.equals("/admin/state")) {
            JsonObject state = new JsonObject();
            state.add("codes", gson.toJsonTree(codes));
            state.add("devices", gson.toJsonTree(devices.values()));
            state.add("activations", gson.toJsonTree(activations));
            reply(exchange, 200, gson.toJson(state));
        } else if (method.equals("POST") && path.equals("/admin/codes")) {
            addCode(json(body).get("code").getAsString());
            reply(exchange, 200, "{}");
        } else if (devicePath.matches() && devices.containsKey(Integer.valueOf(devicePath.group(1)))) {
            int id = Integer.parseInt(devicePath.group(1));
            if (method.equals("PUT") && devicePath.group(2).equals("settings")) {
                changeSettings(id, json(body));
                reply(exchange, 200, gson.toJson(devices.get(id).settings));
            } else if (method.equals("POST") && devicePath.group(2).equals("jobs")) {
                reply(exchange, 200, gson.toJson(queueJob(id, json(body))));
            } else {
                reply(exchange, 404, error("no such endpoint"));
            }
        } else {
            reply(exchange, 404, error("no such device or endpoint"));
        }
    }

    private Device authenticate(HttpExchange exchange) {
        List<String> values = exchange.getRequestHeaders().get("Authorization");
        if (values == null) return null;
        for (String value : values) {
            for (Device device : devices.values()) {
                if (device.token != null && value.equals("Token " + device.token)) return device;
            }
        }
        return null;
    }

    private static List<JsonObject> pending(Device device) {
        List<JsonObject> pending = new ArrayList<>();
        for (JsonObject job : device.jobs) {
            if (!job.has("received_at")) pending.add(job);
        }
        return pending;
    }

    /** Reads the one part of a multipart/form-data body: its headers and size. */
    private static JsonObject multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary) + boundary.length() + 2;
        int headersEnd = text.indexOf("\r\n\r\n", start);
        int end = text.indexOf("\r\n" + boundary, headersEnd);
        JsonObject part = new JsonObject();
        part.addProperty("headers", text.substring(start, headersEnd));
        part.addProperty("size", end - headersEnd - 4);
        part.addProperty("data", java.util.Base64.getEncoder().encodeToString(text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1)));
        return part;
    }

    /** A lock state the device reports with a settings sync (it locked or unlocked itself) becomes its state. */
    private static void takeLockState(Device device, JsonObject report) {
        device.settings.add("device_state", report.get("client_state"));
        device.settings.add("device_state_reason", report.get("device_state_reason"));
    }

    private static void merge(JsonObject into, JsonObject from) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            into.add(entry.getKey(), entry.getValue());
        }
    }

    private static JsonObject stamped(JsonObject record) {
        JsonObject copy = record == null ? new JsonObject() : record.deepCopy();
        copy.addProperty("at", System.currentTimeMillis());
        return copy;
    }

    private static JsonObject json(byte[] body) {
        JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return element.isJsonNull() ? new JsonObject() : element.getAsJsonObject();
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
