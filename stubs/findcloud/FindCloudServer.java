// Stand-in for the find-device cloud, the maker's server that commands other machines (not rebuilt):
// a plain HTTPS server on this machine (port 443, and plain HTTP on port 80 for the TIME call), on the
// JDK's com.sun.net.httpserver. The code's own host names reach it through the hosts file beside this
// file (surefire: -Djdk.net.hosts.file); its certificate is the key store the build makes with keytool
// (javax.net.ssl.keyStore), which the test JVM trusts (javax.net.ssl.trustStore). It answers the paths
// that the code calls with {"code":0,"data":...} in the shape each caller's parser reads, keeps in
// memory what the app sends (registered credentials, devices bound to an account, commands, share
// settings, trusted locations, receipts and uploads) and answers from that; server time, nonces, fids
// and keys are made when asked. Unknown paths answer HTTP 404.
package findcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FindCloudServer {
    /** Seconds the phone waits before asking for its status again, and a session's life. */
    public static final long STATUS_REFRESH_SECONDS = 24 * 3600;
    public static final long SESSION_SECONDS = 7 * 24 * 3600;
    /** Seconds before the phone polls for commands again. */
    public static final long PULL_COMMAND_DELAY_SECONDS = 60;

    /** One request as the app sent it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;
        /** The serviceToken of the account cookie (account-signed requests), or null. */
        public final String serviceToken;

        Request(String method, String host, String path, Map<String, String> params, Map<String, List<String>> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.serviceToken = cookie(headers, "serviceToken");
        }

        public String param(String name) {
            return params.get(name);
        }

        public String userId() {
            return params.get("cloudsp_userId");
        }

        public String fid() {
            return params.get("cloudsp_fid");
        }
    }

    /** A device the cloud knows: registered by a phone, or bound for an account by a test. */
    public static final class Device {
        public final String fid;
        public String userId;
        public String deviceType = "phone";
        public String devId;
        public String model;
        public String deviceName;
        public boolean bound;
        public boolean offlineFind;
        /** The public half of the credential handed out at registration (null for a seeded device). */
        public java.security.PublicKey credentialKey;
        /** Session of the bound phone: the AES command key and the two DSA command signing key pairs. */
        public byte[] sessionKey;
        public KeyPair sessionPair1;
        public KeyPair sessionPair2;
        public final Map<String, Long> seqs = new LinkedHashMap<>();
        /** Battery and location of each component, as the last receipt reported them. */
        public final Map<String, JSONObject> components = new LinkedHashMap<>();
        /** Commands addressed to this device that its polling call has not taken yet. */
        public final List<JSONObject> pendingCommands = new ArrayList<>();
        public String lockMessage;
        public String lockPhone;
        /** The status of a bound phone: "on", or "locked"/"lost" after a lock/lost command, until unlocked. */
        public String sessionStatus = "on";
        /** The id the cloud gave the phone at its first bind, shown on its lock screen. */
        public String displayId;
        /** The last sequence number the server gave each command name it sent (the phone's base seqs stay in seqs). */
        public final Map<String, Long> sentSeqs = new LinkedHashMap<>();
        /** Lost mode: its session id and start time (set by a lost command); the server's cmd for the phone (e.g. "password-verify"). */
        public long lostId;
        public long lostTime;
        public String cmd;
        /** Accessory information of a tag or other accessory (accessoryDeviceInfo), or null. */
        public JSONObject accessory;
        /** The page of the owner's app that lists the device ("Device" or "Thing"), as the maker sets it; null: not sent. */
        public String showInPage;
        /** What an iPhone's app reports of it (appleDeviceInfo: its Lyra did, the phone it connects to), or null. */
        public JSONObject apple;
        /** Locations of the device's main component, oldest first; the history the owner reads. */
        public final List<JSONObject> history = new ArrayList<>();
        public long historyDeletedAt;
        /** Offline finding of an accessory, as its owner turned it on (offlineFindInfo: status, openOfflineFindSeq), or null. */
        public JSONObject offlineFindInfo;
        /** The device is out of its owner's reach: its components are not online. */
        public boolean offline;
        /** The cloud can reach the device by text message (supportSms, as its SIM was registered). */
        public boolean supportSms;
        /** What finders uploaded of the device: its advertisement heard and their location, encrypted to its key (assist infos). */
        public final List<JSONObject> finderReports = new ArrayList<>();

        Device(String fid) {
            this.fid = fid;
        }

        /** Sets the last location of the device's main component (as a receipt's gpsInfo would). */
        public synchronized void setLocation(double latitude, double longitude, double accuracy, long time) {
            try {
                JSONObject gps = new JSONObject().put("latitude", latitude).put("longitude", longitude)
                        .put("accuracy", accuracy).put("coordinateType", "original");
                component("0").put("gpsInfo", gps).put("clientUpdateTime", time);
                history.add(new JSONObject().put("gpsInfo", gps).put("clientUpdateTime", time));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Sets the battery of the device's main component (as a receipt's batteryInfo would). */
        public synchronized void setBattery(int level, boolean charging, long time) {
            try {
                component("0").put("batteryInfo", new JSONObject().put("level", level).put("charging", charging)
                        .put("clientUpdateTime", time));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The commands the device's main component takes (supportCmds, as the maker lists them). */
        public synchronized void setSupportedCommands(int... codes) throws JSONException {
            component("0").put("supportCmds", new JSONArray(codes));
        }

        public synchronized JSONObject component(String componentId) throws JSONException {
            JSONObject component = components.get(componentId);
            if (component == null) {
                component = new JSONObject().put("componentId", componentId);
                components.put(componentId, component);
            }
            return component;
        }
    }

    /** An answer with a nonzero code. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> commands = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> ownerSettings = new HashMap<>();
    private final Map<Long, JSONObject> trustedLocations = new LinkedHashMap<>();
    private final List<String> nonces = Collections.synchronizedList(new ArrayList<>());
    private final List<String> withdrawals = new ArrayList<>();
    private HttpsServer https;
    private HttpServer http;

    public FindCloudServer() {
        route("/mic/find/v3/anonymous/time", r -> new JSONObject().put("timestamp", String.valueOf(System.currentTimeMillis())));
        route("/mic/find/v4/anonymous/challenge", this::challenge);
        route("/mic/find/v4/identified/device/register", this::register);
        route("/mic/find/v4/anonymous/device/key", this::tzKey);
        route("/mic/find/v6.2/anonymous/device/status", r -> statusOf(deviceOf(r), r));
        route("/mic/find/v6.2/identified/device/bind", this::bind);
        route("/mic/find/v6.1/identified/device/unbind", this::unbind);
        route("/mic/find/v4/anonymous/device/message/lock", this::lockMessage);
        route("/mic/find/v6.1/identified/family/device/list", this::deviceList);
        route("/mic/find/v6.1/identified/device/detail", r -> deviceJson(owned(r, r.param("cloudsp_targetFid"))));
        route("/mic/find/v6.0/identified/command/send", this::sendCommand);
        route("/mic/find/v6.0/identified/command/critical/send", this::sendCommand);
        route("/mic/find/v4/anonymous/device/command", this::fetchCommands);
        route("/mic/find/v6.0/anonymous/device/receipt", this::receipt);
        route("/mic/find/v4/anonymous/device/receipt/batch", this::receipt);
        route("/mic/find/v6.0/anonymous/device/report", this::receipt);
        route("/mic/find/v6.1/identified/device/report", this::receipt);
        route("/mic/find/v6.0/identified/user/share/setting/info", r -> ownerSetting(r.userId()));
        route("/mic/find/v6.0/identified/user/share/setting/update", this::updateOwnerSetting);
        route("/mic/find/v5.0/identified/fcsn/open", r -> offlineFind(r, true));
        route("/mic/find/v5.0/identified/fcsn/close", r -> offlineFind(r, false));
        route("/mic/find/v5.0/identified/fcsn/location/upload", this::upload);
        route("/mic/find/v4/anonymous/device/phone", this::upload);
        route("/mic/find/v4/anonymous/device/regId", this::upload);
        route("/mic/find/v4.11/anonymous/device/fcm_token", this::upload);
        route("/mic/find/v6.0/anonymous/device/push_token", this::upload);
        route("/mic/find/v6.1/identified/trusted-location/add", this::addTrustedLocation);
        route("/mic/find/v6.1/identified/trusted-location/delete", this::deleteTrustedLocation);
        route("/mic/find/v6.0/identified/trusted-location/list-by-ids", this::trustedLocationsByIds);
        route("/mic/find/v4/identified/device/privacy/withdraw", this::withdraw);
        route("/mic/find/v6.2/identified/product-policy", this::productPolicy);
        route("/mic/find/v4/identified/device/unlock", r -> {
            deviceOf(r).sessionStatus = "on";
            return new JSONObject();
        });
        route("/mic/find/v6.2/anonymous/product-policy", r -> policy(r.param("didModel")));
    }

    private void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Serves HTTPS on port 443 and HTTP on port 80 of this machine's loopback address. */
    public synchronized void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        https.createContext("/", this::exchange);
        https.start();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Not under the server's lock: stopping waits for a running exchange, which takes that lock. */
    public void stop() {
        HttpServer[] servers;
        synchronized (this) {
            servers = new HttpServer[] {https, http};
            https = null;
            http = null;
        }
        for (HttpServer server : servers) {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /** The certificate and key of the key store the build made (javax.net.ssl.keyStore). */
    private static SSLContext serverContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            Request request = new Request(exchange.getRequestMethod(), host, path, params,
                    new HashMap<>(exchange.getRequestHeaders()));
            Handler handler = routes.get(path);
            if (handler == null) {
                reply(exchange, 404, "");
                return;
            }
            requests.add(request);
            // Paths with "identified" need the account: its service token comes in the cookie.
            if (path.contains("/identified/") && request.serviceToken == null) {
                reply(exchange, 401, "");
                return;
            }
            JSONObject body = new JSONObject();
            try {
                Object data;
                synchronized (this) {
                    checkDeviceSignature(request);
                    data = handler.handle(request);
                }
                if (data instanceof byte[]) {
                    exchange.sendResponseHeaders(200, ((byte[]) data).length);
                    exchange.getResponseBody().write((byte[]) data);
                    return;
                }
                // the smart-home cloud's paths (its SDK's /findapp prefix) answer under "result"
                body.put("code", 0).put(path.startsWith("/findapp/") ? "result" : "data", data);
            } catch (ApiError e) {
                body.put("code", e.code).put("description", e.getMessage());
            }
            reply(exchange, 200, body.toString());
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String cookie(Map<String, List<String>> headers, String name) {
        List<String> cookies = headers.get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String line : cookies) {
            for (String part : line.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static KeyPair newEcKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** A command signing key: DSA, whose raw r||s signature is the 40 bytes the phone's key description says. */
    private static KeyPair newDsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The API version of a path ("v6.2" of /mic/find/v6.2/...). */
    private static String versionOf(String path) {
        String[] parts = path.split("/");
        return parts.length > 3 ? parts[3] : "";
    }

    private Device deviceOf(Request request) throws ApiError {
        Device device = devices.get(request.fid());
        if (device == null) {
            throw new ApiError(86012, "unknown device credential");
        }
        return device;
    }

    /** A device of the signed-in account (the target of an owner's call). */
    private Device owned(Request request, String fid) throws ApiError {
        Device device = devices.get(fid);
        if (device == null || !device.bound || !request.userId().equals(device.userId)) {
            throw new ApiError(86410, "device not bound to this account");
        }
        return device;
    }

    private Object challenge(Request request) {
        String nonce = randomHex(16);
        nonces.add(nonce);
        try {
            return new JSONObject().put("nonce", nonce);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request the device signed (the app's flag 16: cloudp_sign over a nonce of the challenge call) is
     * checked as the cloud checks it: the nonce is one it gave and not used before, and the signature
     * verifies, with the key of the device's credential, over the method, the path and the cloudsp_
     * parameters in key order. A bad one is refused (86006, which has the app drop its cached credential).
     */
    private void checkDeviceSignature(Request request) throws ApiError {
        String sign = request.param("cloudp_sign");
        if (sign == null) {
            return;
        }
        Device device = deviceOf(request);
        StringBuilder signed = new StringBuilder(request.method + "&" + request.path);
        for (Map.Entry<String, String> param : new java.util.TreeMap<>(request.params).entrySet()) {
            if (param.getKey().startsWith("cloudsp_")) {
                signed.append('&').append(param.getKey()).append('=').append(param.getValue());
            }
        }
        if (!nonces.remove(request.param("cloudsp_nonce")) || device.credentialKey == null
                || !verifies(device.credentialKey, signed.toString().getBytes(StandardCharsets.UTF_8), sign)) {
            throw new ApiError(86006, "bad device signature");
        }
    }

    /**
     * Whether a DER ECDSA signature (hex) of SHA-256 over the data verifies with the key. Its two integers are read as
     * numbers, so a signature whose DER keeps a leading zero byte (as the app's raw-to-DER conversion of a TrustZone
     * signature may) is read as the phone meant it.
     */
    public static boolean verifies(java.security.PublicKey key, byte[] data, String derHex) {
        try {
            byte[] der = java.util.HexFormat.of().parseHex(derHex);
            int offset = 2;
            byte[] raw = new byte[64];
            for (int half = 0; half < 2; half++) {
                int length = der[offset + 1];
                java.math.BigInteger value = new java.math.BigInteger(1, java.util.Arrays.copyOfRange(der, offset + 2, offset + 2 + length));
                byte[] bytes = value.toByteArray();
                int start = Math.max(0, bytes.length - 32);
                System.arraycopy(bytes, start, raw, half * 32 + 32 - (bytes.length - start), bytes.length - start);
                offset += 2 + length;
            }
            java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSAinP1363Format");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(raw);
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return false;
        }
    }

    private Object register(Request request) throws Exception {
        Device device = new Device(String.valueOf(ids.incrementAndGet()));
        KeyPair credential = newEcKeyPair();
        device.credentialKey = credential.getPublic();
        device.userId = request.userId();
        device.devId = request.param("cloudsp_devId");
        device.model = request.param("cloudsp_model");
        if (request.param("cloudsp_devType") != null) {
            device.deviceType = request.param("cloudsp_devType");
        }
        devices.put(device.fid, device);
        return new JSONObject().put("fid", device.fid).put("findHost", request.host)
                .put("fpriv", hex(credential.getPrivate().getEncoded()));
    }

    private final Map<String, JSONObject> tzKeys = new HashMap<>();
    private KeyPair tzProvisioningKey;

    /**
     * The provisioning key of a TrustZone phone, asked by its TrustZone id (cloudsp_fid): the maker's cloud holds one
     * for each phone it made; this one makes it at the first ask and keeps it (no id: 86012, no key). "k" packs the
     * PKCS#8 EC keys of the TrustZone's slots 0 and 1 in hex, joined by ':'; slot 1 signs the phone's requests, so its
     * public half is the device's credential key. "s" is the cloud's signature over "k"; "find": the phone is bound.
     */
    private Object tzKey(Request request) throws Exception {
        String fid = request.fid();
        if (fid == null || fid.isEmpty()) {
            throw new ApiError(86012, "no key for this device");
        }
        JSONObject key = tzKeys.get(fid);
        if (key == null) {
            KeyPair slot0 = newEcKeyPair();
            KeyPair slot1 = newEcKeyPair();
            String block = hex(slot0.getPrivate().getEncoded()) + ":" + hex(slot1.getPrivate().getEncoded());
            if (tzProvisioningKey == null) {
                tzProvisioningKey = newEcKeyPair();
            }
            java.security.Signature signer = java.security.Signature.getInstance("SHA256withECDSA");
            signer.initSign(tzProvisioningKey.getPrivate());
            signer.update(block.getBytes(StandardCharsets.UTF_8));
            key = new JSONObject().put("k", block).put("s", hex(signer.sign()));
            tzKeys.put(fid, key);
            Device device = devices.computeIfAbsent(fid, Device::new);
            device.credentialKey = slot1.getPublic();
            device.userId = request.userId();
            device.devId = request.param("cloudsp_devId");
        }
        return new JSONObject(key.toString()).put("find", devices.get(fid).bound ? "on" : "off");
    }

    private Object bind(Request request) throws Exception {
        Device device = deviceOf(request);
        device.userId = request.userId();
        device.bound = true;
        device.devId = request.param("cloudsp_devId");
        device.model = request.param("cloudsp_model");
        device.deviceName = request.param("cloudsp_deviceName");
        if (device.sessionKey == null) {
            device.sessionKey = new byte[16];
            random.nextBytes(device.sessionKey);
            device.sessionPair1 = newDsaKeyPair();
            device.sessionPair2 = newDsaKeyPair();
            device.displayId = randomHex(5).toUpperCase();
        }
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            if (e.getKey().startsWith("cloudsp_seq_")) {
                device.seqs.put(e.getKey().substring("cloudsp_seq_".length()), Long.parseLong(e.getValue()));
            }
        }
        return statusOf(device, request);
    }

    /** The status of a device as FindDeviceStatusFactory.createFromServerJSON reads it. */
    private JSONObject statusOf(Device device, Request request) throws JSONException {
        JSONObject status = new JSONObject().put("status", device.bound ? device.sessionStatus : "off")
                .put("statusRefreshInterval", STATUS_REFRESH_SECONDS);
        if (!device.bound) {
            return status;
        }
        JSONObject signDesc = new JSONObject().put("keyType", "DSA").put("signLength", 40).put("signAlgorithm", "DSA");
        status.put("version", versionOf(request.path)).put("userId", device.userId).put("displayId", device.displayId)
                .put("baseSeqs", new JSONObject(device.seqs))
                .put("skey", hex(device.sessionKey))
                .put("skeyDesc", new JSONObject().put("encryptAlgorithm", "AES/CBC/PKCS5Padding"))
                .put("spub1", hex(device.sessionPair1.getPublic().getEncoded())).put("spub1Desc", signDesc)
                .put("spub2", hex(device.sessionPair2.getPublic().getEncoded())).put("spub2Desc", signDesc)
                .put("sessionInterval", SESSION_SECONDS).put("smsGateway", new JSONObject())
                .put("findToken", randomHex(16)).put("fcsnStatus", device.offlineFind ? "on" : "off");
        for (Map.Entry<String, String> control : cloudControl.entrySet()) {
            status.put(control.getKey(), control.getValue());
        }
        if ("lost".equals(device.sessionStatus)) {
            status.put("lostModeSessionId", device.lostId).put("lostTime", device.lostTime).put("locateDevice", true);
        }
        if (device.cmd != null) {
            status.put("cmd", device.cmd);
        }
        if (device.lockMessage != null) {
            status.put("message", new JSONObject().put("content", device.lockMessage).put("phone", device.lockPhone));
        }
        if (passwordVerifyUsers.contains(device.userId)) {
            status.put("cmd", "password-verify");
        }
        return status;
    }

    private Object unbind(Request request) throws Exception {
        Device device = owned(request, request.param("cloudsp_targetFid"));
        device.bound = false;
        device.offlineFind = false;
        return new JSONObject();
    }

    private Object lockMessage(Request request) throws Exception {
        Device device = deviceOf(request);
        return new JSONObject().put("message", new JSONObject().put("content", device.lockMessage).put("phone", device.lockPhone));
    }

    private Object deviceList(Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (Device device : devices.values()) {
            if (device.bound && request.userId().equals(device.userId)) {
                list.put(deviceJson(device));
            }
        }
        return new JSONObject().put("deviceList", list).put("hasMore", false).put("hasFamily", false);
    }

    /** A device as DataParser.parseDeviceEntityV2 reads it. */
    private JSONObject deviceJson(Device device) throws JSONException {
        JSONArray components = new JSONArray();
        // The name of the device's model and its images, per component, as the list shows them.
        JSONObject modelInfo = new JSONObject();
        String names = new JSONObject().put("modelName", device.model != null ? device.model : device.deviceType)
                .put("deviceName", device.deviceName != null ? device.deviceName : "").toString();
        synchronized (device) {
            // Every device has its main component, also before its first report.
            List<JSONObject> kept = device.components.isEmpty()
                    ? List.of(new JSONObject().put("componentId", "0")) : new ArrayList<>(device.components.values());
            for (JSONObject reported : kept) {
                modelInfo.put(reported.optString("componentId"), new JSONObject().put("imageUrl", "")
                        .put("modelName", new JSONObject().put("defaultName", names)));
                JSONObject component = new JSONObject().put("componentId", reported.optString("componentId"))
                        .put("did", reported.optString("did", device.fid)).put("online", device.bound && !device.offline);
                if (reported.has("batteryInfo")) {
                    component.put("batteryInfo", reported.get("batteryInfo"));
                }
                if (reported.has("supportCmds")) {
                    component.put("supportCmds", reported.get("supportCmds"));
                }
                if (reported.has("firmwareVersion")) {
                    component.put("firmwareVersion", reported.get("firmwareVersion"));
                }
                if (reported.has("gpsInfo")) {
                    component.put("locationList", new JSONArray().put(new JSONObject()
                            .put("clientUpdateTime", reported.optLong("clientUpdateTime"))
                            .put("gpsInfoTransformed", transformed(reported.getJSONObject("gpsInfo")))));
                }
                components.put(component);
            }
        }
        JSONObject json = new JSONObject().put("fid", device.fid).put("userId", device.userId)
                .put("deviceType", device.deviceType)
                .put("status", !device.bound ? "off" : "on".equals(device.sessionStatus) ? "on" : "lost")
                .put("componentList", components);
        if (device.deviceName != null) {
            json.put("deviceName", device.deviceName);
        }
        if (device.accessory != null) {
            json.put("accessoryDeviceInfo", device.accessory);
        }
        if (device.supportSms) {
            json.put("supportSms", true);
        }
        if (device.showInPage != null) {
            json.put("showInPage", device.showInPage);
        }
        if (device.apple != null) {
            json.put("appleDeviceInfo", device.apple);
        }
        if (device.offlineFindInfo != null) {
            json.put("offlineFindInfo", device.offlineFindInfo);
        }
        json.put("componentModelInfo", modelInfo.toString());
        json.put("wipeInfo", wipeInfo(device));
        if ("lost".equals(device.sessionStatus)) {
            json.put("lostModeInfo", lostModeInfo(device));
        }
        return json;
    }

    /**
     * Lost mode as DataParser.parseLostInfo reads it, from the last LOST command (32) sent to the device:
     * its number and message, pending (the device reports no end of it here); null if none was sent.
     */
    private JSONObject lostModeInfo(Device device) throws JSONException {
        JSONObject lost = null;
        for (JSONObject command : commands()) {
            if (device.fid.equals(command.optString("cloudsp_targetFid")) && "32".equals(command.optString("cloudsp_command"))) {
                lost = command;
            }
        }
        if (lost == null) {
            return null;
        }
        String message = new JSONObject().put("phone", lost.optString("cloudsp_lostContact"))
                .put("content", lost.optString("cloudsp_lostContent")).toString();
        return new JSONObject().put("status", "enable").put("message", message).put("onlineNotify", lost.optString("cloudsp_foundNotify"))
                .put("executionInfo", new JSONObject().put("executionStatus", "pending").put("executionTime", lost.getLong("serverTime")));
    }

    /**
     * The erase of a device as the cloud keeps it: asked by the last WIPE command (33) sent to it and
     * not cancelled by a later CANCEL_WIPE (42), pending (the device reports no end of it here); else off.
     */
    private JSONObject wipeInfo(Device device) throws JSONException {
        JSONObject wipe = null;
        for (JSONObject command : commands()) {
            if (device.fid.equals(command.optString("cloudsp_targetFid"))) {
                wipe = "33".equals(command.optString("cloudsp_command")) ? command
                        : "42".equals(command.optString("cloudsp_command")) ? null : wipe;
            }
        }
        if (wipe == null) {
            return new JSONObject().put("status", "disable");
        }
        return new JSONObject().put("status", "enable").put("contact", wipe.optString("cloudsp_wipeContact"))
                .put("executionInfo", new JSONObject().put("executionStatus", "pending").put("executionTime", wipe.getLong("serverTime")));
    }

    /**
     * A fix as the cloud sends it (gpsInfoTransformed): a GPS (original) point also in Baidu's BD-09
     * ("baidu") and in GCJ-02 ("autonavi"), by the published offset formulas, each with the address
     * the geocoder knows for the point; a fix of another system as it came.
     */
    private JSONArray transformed(JSONObject gps) throws JSONException {
        JSONArray list = new JSONArray().put(gps);
        JSONObject place = places.get(gps.optDouble("latitude") + "," + gps.optDouble("longitude"));
        if ("original".equals(gps.optString("coordinateType"))) {
            double[] gcj = app.bluetooth.CoordinateUtils.wgs84ToGcj02(gps.getDouble("latitude"), gps.getDouble("longitude"));
            double[] bd = app.bluetooth.CoordinateUtils.gcj02ToBd09(gcj[0], gcj[1]);
            list.put(new JSONObject(gps.toString()).put("coordinateType", "baidu").put("longitude", bd[0]).put("latitude", bd[1]));
            list.put(new JSONObject(gps.toString()).put("coordinateType", "autonavi").put("longitude", gcj[0]).put("latitude", gcj[1]));
        }
        for (int i = 0; place != null && i < list.length(); i++) {
            list.getJSONObject(i).put("address", place.getString("address")).put("addressComponent", place.getString("addressComponent"));
        }
        return list;
    }

    private Object sendCommand(Request request) throws Exception {
        Device target = owned(request, request.param("cloudsp_targetFid"));
        JSONObject command = new JSONObject(request.params).put("msgId", String.valueOf(ids.incrementAndGet()))
                .put("serverTime", System.currentTimeMillis()).put("path", request.path);
        commands.add(command);
        target.pendingCommands.add(command);
        // The cloud keeps the status a lock, lost or unlock asks from when it is sent.
        String name = COMMAND_NAMES.getOrDefault(Integer.parseInt(command.getString("cloudsp_command")), "");
        target.sessionStatus = SESSION_STATUS_AFTER.getOrDefault(name, target.sessionStatus);
        return new JSONObject().put("msgId", command.getString("msgId"));
    }

    private Object fetchCommands(Request request) throws Exception {
        Device device = deviceOf(request);
        JSONArray list = new JSONArray();
        for (JSONObject sent : device.pendingCommands) {
            list.put(signedCommand(device.fid, COMMAND_NAMES.get(Integer.parseInt(sent.getString("cloudsp_command")))));
        }
        device.pendingCommands.clear();
        return new JSONObject().put("commands", list).put("pull-command-delay", PULL_COMMAND_DELAY_SECONDS);
    }

    /** Receipts and reports: the battery and location of each component they carry are kept. */
    private Object receipt(Request request) throws Exception {
        uploads.add(new JSONObject(request.params).put("path", request.path));
        String infos = request.param("cloudsp_receiptInfos");
        if (infos != null) {
            JSONObject receiptInfos = new JSONObject(infos);
            JSONArray contents = receiptInfos.optJSONArray("receiptContent");
            for (int i = 0; contents != null && i < contents.length(); i++) {
                JSONObject content = contents.getJSONObject(i);
                Device device = devices.get(content.optString("fid", receiptInfos.optString("fid")));
                JSONArray list = content.optJSONArray("componentList");
                for (int j = 0; device != null && list != null && j < list.length(); j++) {
                    JSONObject reported = list.getJSONObject(j);
                    synchronized (device) {
                        JSONObject component = device.component(reported.optString("componentId"));
                        for (String key : new String[] {"did", "batteryInfo", "gpsInfo"}) {
                            if (reported.has(key)) {
                                component.put(key, reported.get(key));
                            }
                        }
                        component.put("clientUpdateTime", content.optLong("timestamp", receiptInfos.optLong("timestamp")));
                    }
                }
            }
        }
        return new JSONObject();
    }

    private JSONObject ownerSetting(String userId) throws JSONException {
        JSONObject setting = ownerSettings.get(userId);
        return setting != null ? setting : new JSONObject().put("shareLocation", "off");
    }

    private Object updateOwnerSetting(Request request) throws Exception {
        JSONObject setting = new JSONObject().put("shareLocation", request.param("cloudsp_shareLocation"))
                .put("shareFid", request.param("cloudsp_shareFid"));
        Device shared = devices.get(request.param("cloudsp_shareFid"));
        if (shared != null && shared.deviceName != null) {
            setting.put("shareDeviceName", shared.deviceName);
        }
        ownerSettings.put(request.userId(), setting);
        return setting;
    }

    private Object offlineFind(Request request, boolean open) throws Exception {
        Device device = deviceOf(request);
        device.offlineFind = open;
        if (!open) {
            return new JSONObject();
        }
        // As FindDeviceStatusFactory.createFcsnFromServerJSON and CloudApi.bindOfflineFind read it: the
        // offline-find status and the fcsn policy, which is the cloud-control config this cloud keeps.
        return new JSONObject().put("fcsnStatus", "on").put("fcsnPolicy", new JSONObject(cloudControl));
    }

    private Object upload(Request request) throws Exception {
        uploads.add(new JSONObject(request.params).put("path", request.path));
        return new JSONObject();
    }

    /** A trusted location as DataParser.parseTrustLocationInfoFromJson reads it. */
    private Object addTrustedLocation(Request request) throws Exception {
        owned(request, request.param("cloudsp_targetFid"));
        long id = ids.incrementAndGet();
        JSONObject gps = new JSONObject().put("latitude", Double.parseDouble(request.param("cloudsp_latitude")))
                .put("longitude", Double.parseDouble(request.param("cloudsp_longitude")))
                .put("name", request.param("cloudsp_locationName")).put("address", request.param("cloudsp_locationAddress"))
                .put("coordinateType", request.param("cloudsp_provider"));
        trustedLocations.put(id, new JSONObject().put("trustedLocationId", id).put("targetFid", request.param("cloudsp_targetFid"))
                .put("locationName", request.param("cloudsp_locationName"))
                .put("radius", (int) Double.parseDouble(request.param("cloudsp_radius")))
                .put("gpsInfos", new JSONArray().put(gps)));
        return new JSONObject().put("trustedLocationId", id);
    }

    private Object deleteTrustedLocation(Request request) throws Exception {
        owned(request, request.param("cloudsp_targetFid"));
        trustedLocations.remove(Long.parseLong(request.param("cloudsp_trustedLocationId")));
        return new JSONObject();
    }

    private Object trustedLocationsByIds(Request request) throws Exception {
        JSONArray list = new JSONArray();
        // The ids as a list of numbers, whatever separates them.
        for (String id : request.param("cloudsp_locationIds").split("[^0-9]+")) {
            JSONObject location = id.isEmpty() ? null : trustedLocations.get(Long.parseLong(id));
            if (location != null) {
                list.put(location);
            }
        }
        return new JSONObject().put("locationList", list);
    }

    /** The account's consent to the find service withdrawn (kept: the account and the phone's devId). */
    private Object withdraw(Request request) throws Exception {
        withdrawals.add(request.userId() + "/" + request.param("cloudsp_devId"));
        return new JSONObject();
    }

    // What the cloud keeps, for tests to read and seed.

    public synchronized Device device(String fid) {
        return devices.get(fid);
    }

    /** The devices bound to an account. */
    public synchronized List<Device> boundDevices(String userId) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.bound && userId.equals(device.userId)) {
                list.add(device);
            }
        }
        return list;
    }

    /** Binds a device of another kind or another phone for an account, as its own app would have. */
    public synchronized Device bindDevice(String userId, String deviceType, String deviceName) {
        Device device = new Device(String.valueOf(ids.incrementAndGet()));
        device.userId = userId;
        device.deviceType = deviceType;
        device.deviceName = deviceName;
        device.bound = true;
        devices.put(device.fid, device);
        return device;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests the app sent to one path. */
    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    /** Commands sent to devices, in order, as their senders sent them. */
    public List<JSONObject> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Receipts, reports and uploads, in order. */
    public List<JSONObject> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public synchronized JSONObject ownerSettingOf(String userId) throws JSONException {
        return ownerSetting(userId);
    }

    /** The withdrawals of consent ("userId/devId"), in order. */
    public synchronized List<String> withdrawals() {
        return new ArrayList<>(withdrawals);
    }

    public synchronized List<JSONObject> trustedLocations() {
        return new ArrayList<>(trustedLocations.values());
    }

    // Location history: a device's kept locations, their deletion, and place names of points.

    /** Place names the cloud's geocoder knows, keyed by "latitude,longitude". */
    private final Map<String, JSONObject> places = new HashMap<>();

    {
        route("/mic/find/v6.0/identified/device/location/history", this::history);
        route("/mic/find/v6.0/identified/device/history/delete", this::deleteHistory);
        route("/mic/find/v6.0/identified/geolocation", this::geolocation);
    }

    /** A device of the asked user (the account's own or a member's sharing with it). */
    private Device target(Request request) throws ApiError {
        Device device = devices.get(request.param("cloudsp_targetFid"));
        if (device == null || !device.bound || !device.userId.equals(request.param("cloudsp_targetUserId"))) {
            throw new ApiError(86410, "no such device");
        }
        return device;
    }

    private Object history(Request request) throws Exception {
        Device device = target(request);
        JSONArray list = new JSONArray();
        synchronized (device) {
            for (JSONObject kept : device.history) {
                JSONObject gps = new JSONObject(kept.getJSONObject("gpsInfo").toString()).put("coordinateType", "original");
                list.put(new JSONObject().put("clientUpdateTime", kept.getLong("clientUpdateTime"))
                        .put("gpsInfoTransformed", new JSONArray().put(gps)));
            }
        }
        return new JSONObject().put("locationList", list).put("hasMore", false).put("nextToken", "")
                .put("deleteHistoryTime", device.historyDeletedAt);
    }

    private Object deleteHistory(Request request) throws Exception {
        Device device = target(request);
        synchronized (device) {
            device.history.clear();
            device.historyDeletedAt = System.currentTimeMillis();
        }
        return new JSONObject();
    }

    private Object geolocation(Request request) throws Exception {
        JSONArray asked = new JSONArray(request.param("cloudsp_locationList"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject point = asked.getJSONObject(i);
            JSONObject place = placeNear(point);
            if (place != null) {
                list.put(new JSONObject(place.toString()).put("latitude", point.get("latitude").toString())
                        .put("longitude", point.get("longitude").toString()));
            }
        }
        return new JSONObject().put("addressList", list);
    }

    /**
     * The named place within about 100 m of a point, a Baidu (BD-09) or GCJ-02 ("autonavi") point taken back
     * to GPS coordinates first (the published inverse formulas, close to some metres).
     */
    private JSONObject placeNear(JSONObject point) throws JSONException {
        double[] gps = {point.getDouble("longitude"), point.getDouble("latitude")};
        String type = point.optString("coordinateType");
        gps = "baidu".equals(type) ? app.bluetooth.CoordinateUtils.bd09ToWgs84(gps[0], gps[1])
                : "autonavi".equals(type) ? app.bluetooth.CoordinateUtils.gcj02ToWgs84(gps[0], gps[1]) : gps;
        for (Map.Entry<String, JSONObject> place : places.entrySet()) {
            String[] at = place.getKey().split(",");
            if (Math.abs(Double.parseDouble(at[0]) - gps[1]) < 0.001 && Math.abs(Double.parseDouble(at[1]) - gps[0]) < 0.001) {
                return place.getValue();
            }
        }
        return null;
    }

    /** Names a place for the geocoder: its address and its parts, widest first. */
    public synchronized void addPlace(double latitude, double longitude, String address, String... parts) {
        try {
            places.put(latitude + "," + longitude, new JSONObject().put("address", address)
                    .put("addressComponent", new JSONArray(java.util.Arrays.asList(parts)).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // Family sharing: the members who share locations with an account, their detail, the
    // account's share switch towards each, and stopping a member's sharing.

    /** Members of each account, by the member's user id, as DataParser reads a sharer. */
    private final Map<String, Map<String, JSONObject>> members = new HashMap<>();

    {
        route("/mic/find/v6.0/identified/user/sharer/list", r -> new JSONObject()
                .put("userList", new JSONArray(membersOf(r.userId()).values())).put("hasMore", false));
        route("/mic/find/v6.0/identified/user/sharer/detail", this::member);
        route("/mic/find/v6.0/identified/user/share/member/setting/update", this::updateMemberSetting);
        route("/mic/find/v6.0/identified/user/share/member/stop", r -> membersOf(r.userId()).remove(r.param("cloudsp_targetUserId")) == null
                ? null : new JSONObject());
    }

    private Map<String, JSONObject> membersOf(String userId) {
        return members.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private JSONObject member(Request request) throws ApiError {
        JSONObject member = membersOf(request.userId()).get(request.param("cloudsp_targetUserId"));
        if (member == null) {
            throw new ApiError(86410, "not a member");
        }
        return member;
    }

    private Object updateMemberSetting(Request request) throws Exception {
        String share = request.param("cloudsp_shareToOther");
        member(request).getJSONObject("sharePermission").put("statusToOther", share);
        return new JSONObject().put("shareToOther", share);
    }

    /** Adds a member sharing locations both ways with the account, last seen at a named place. */
    public synchronized JSONObject addMember(String userId, String memberId, String nickname,
            double latitude, double longitude, String address) {
        try {
            JSONObject gps = new JSONObject().put("latitude", latitude).put("longitude", longitude).put("accuracy", 20.0)
                    .put("coordinateType", "original").put("address", address).put("addressComponent", "");
            JSONObject member = new JSONObject()
                    .put("userInfo", new JSONObject().put("userId", memberId).put("nickname", nickname).put("icon", ""))
                    .put("sharePermission", new JSONObject().put("statusToOther", "on").put("statusFromOther", "on"))
                    .put("locationList", new JSONArray().put(new JSONObject()
                            .put("clientUpdateTime", System.currentTimeMillis()).put("gpsInfoTransformed", new JSONArray().put(gps))));
            membersOf(userId).put(memberId, member);
            return member;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The members sharing with an account. */
    public synchronized Map<String, JSONObject> members(String userId) {
        return new LinkedHashMap<>(membersOf(userId));
    }

    // Tag rename and icon: the catalogue of tag names and icons, and an accessory's name.

    /** Tag names and icons the cloud offers, keyed by icon id. */
    private final Map<String, JSONObject> tagResources = new LinkedHashMap<>();

    {
        route("/mic/find/v6.1/anonymous/static/mitag-resources", r -> new JSONObject(tagResources));
        route("/mic/find/v6.1/identified/accessory/name/update", this::updateAccessoryName);
    }

    private Object updateAccessoryName(Request request) throws Exception {
        Device device = devices.get(request.param("cloudsp_targetFid"));
        if (device == null || device.accessory == null) {
            throw new ApiError(86410, "no such accessory");
        }
        JSONObject icon = tagResources.get(request.param("cloudsp_iconId"));
        device.accessory.put("customInfo", new JSONObject().put("name", request.param("cloudsp_name"))
                .put("iconId", request.param("cloudsp_iconId")).put("iconUrl", icon != null ? icon.getString("iconUrl") : ""));
        return new JSONObject();
    }

    /** Offers a tag name (English) with its icon. */
    public synchronized void addTagResource(int iconId, String name) {
        try {
            tagResources.put(String.valueOf(iconId), new JSONObject().put("iconId", iconId).put("iconUrl", "").put("sortId", iconId)
                    .put("modelName", new JSONObject().put("enUS", new JSONObject().put("modelName", name).toString())));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Apps the cloud lets call the external find service (package -> md5, sha1 of its certificate). */
    private final Map<String, JSONObject> trustedApps = new LinkedHashMap<>();
    /** Accessory types whose finding the cloud offers. */
    private final List<String> findEnabledTypes = new ArrayList<>();

    // Product policies, as the maker sets them (tests seed them): the app's own (null model) and each accessory model's.
    private final Map<String, JSONObject> policies = new HashMap<>();

    public synchronized void setProductPolicy(String model, JSONObject policy) {
        policies.put(model, policy);
    }

    /**
     * The app's product policy (the seeded one, else an empty refresh policy) with the trusted apps' signatures;
     * for an accessory type, whether finding is offered.
     */
    private Object productPolicy(Request request) throws JSONException {
        JSONObject seeded = policies.get(null);
        JSONObject policy = seeded != null ? new JSONObject(seeded.toString())
                : new JSONObject().put("refreshPolicy", new JSONObject()).put("aboutFindLink", "{}");
        policy.put("appSignaturePolicy", new JSONObject(trustedApps));
        if (request.param("deviceType") != null) {
            policy.put("findEnable", findEnabledTypes.contains(request.param("deviceType")));
        }
        return policy;
    }

    private Object policy(String model) throws ApiError {
        JSONObject policy = policies.get(model);
        if (policy == null) {
            throw new ApiError(86404, "no product policy for " + model);
        }
        return policy;
    }

    public synchronized void trustApp(String packageName, String md5, String sha1) throws JSONException {
        trustedApps.put(packageName, new JSONObject().put("md5", md5).put("sha1", sha1));
    }

    public synchronized void enableFind(String deviceType) {
        findEnabledTypes.add(deviceType);
    }

    /** Cloud-control settings, sent to a bound device with its status. */
    private final Map<String, String> cloudControl = new LinkedHashMap<>();

    public synchronized void setCloudControl(String key, String value) {
        cloudControl.put(key, value);
    }

    // Commands to a phone, as the server builds them for push, FCM and polling (RemoteCommand's format).

    /** The command names of the codes an owner's device sends (FindDeviceEnums.CommandType). */
    private static final Map<Integer, String> COMMAND_NAMES = Map.ofEntries(Map.entry(34, "location"),
            Map.entry(37, "get_near_info"), Map.entry(41, "get_basic_info"), Map.entry(6, "noise"), Map.entry(7, "stop_noise"),
            Map.entry(38, "lock"), Map.entry(32, "lost"), Map.entry(35, "unlock"), Map.entry(33, "wipe"),
            Map.entry(40, "deactivate"), Map.entry(2, "unbind"), Map.entry(36, "online_ping_fcm"));

    /** The status a bound phone has after the command of this name: locked, lost, or on again. */
    private static final Map<String, String> SESSION_STATUS_AFTER = Map.of("lock", "locked", "lost", "lost", "unlock", "on");

    /**
     * A command for a bound phone: {type "command", version 1, msgId (the next seq of its name), timestamp,
     * commandContent (hex of {command, userId} under the session key, IV msgId||timestamp), sign
     * (SHA-1 DSA, r||s, by session key 1 for wipe and 2 for the others, over the other fields and
     * the fid as sorted "k=v" joined by "&")}; a lock message set for the device goes along as lostMessage,
     * and a stop_noise names the last noise sent (noiseMsgId, that command's msgId).
     */
    public synchronized JSONObject signedCommand(String fid, String command) throws Exception {
        Device device = devices.get(fid);
        long seq = Math.max(device.seqs.getOrDefault(command, 0L), device.sentSeqs.getOrDefault(command, 0L)) + 1;
        device.sentSeqs.put(command, seq);
        device.sessionStatus = SESSION_STATUS_AFTER.getOrDefault(command, device.sessionStatus);
        if ("lost".equals(command)) {
            device.lostId = ids.incrementAndGet();
            device.lostTime = System.currentTimeMillis();
        }
        long timestamp = System.currentTimeMillis();
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(device.sessionKey, "AES"),
                new javax.crypto.spec.IvParameterSpec(java.nio.ByteBuffer.allocate(16).putLong(seq).putLong(timestamp).array()));
        JSONObject plain = new JSONObject().put("command", command).put("userId", Long.parseLong(device.userId));
        if (device.lockMessage != null) {
            plain.put("lostMessage", new JSONObject().put("content", device.lockMessage).put("phone", device.lockPhone));
        }
        String content = plain.toString();
        JSONObject json = new JSONObject().put("type", "command").put("version", 1).put("msgId", String.valueOf(seq)).put("timestamp", timestamp)
                .put("commandContent", hex(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8))));
        if ("stop_noise".equals(command)) {
            json.put("noiseMsgId", String.valueOf(device.sentSeqs.getOrDefault("noise", 0L)));
        }
        java.util.TreeMap<String, String> pairs = new java.util.TreeMap<>();
        pairs.put("fid", fid);
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            pairs.put(key, json.getString(key));
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
        }
        java.security.Signature signer = java.security.Signature.getInstance("SHA1withDSAinP1363Format", "SUN");
        signer.initSign(("wipe".equals(command) ? device.sessionPair1 : device.sessionPair2).getPrivate());
        signer.update(signed.toString().getBytes(StandardCharsets.UTF_8));
        return json.put("sign", hex(signer.sign()));
    }

    /** The plain content of a receipt (CommandBase2.getFullJsonReplyMessage): session key, IV userId||msgId. */
    public synchronized JSONObject receiptContent(JSONObject upload) throws Exception {
        JSONObject receipt = new JSONObject(upload.getString("cloudsp_receiptInfo"));
        Device device = devices.get(receipt.getString("fid"));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(device.sessionKey, "AES"),
                new javax.crypto.spec.IvParameterSpec(java.nio.ByteBuffer.allocate(16)
                        .putLong(receipt.getLong("userId")).putLong(receipt.getLong("msgId")).array()));
        byte[] plain = cipher.doFinal(java.util.HexFormat.of().parseHex(receipt.getString("receiptContent")));
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    /**
     * A V0 SMS command (PlainTextCommand's format): "mfc,type,seq,time,digest##", the digest the last
     * six hex digits of the MD5 of "type,seq,time,session key hex" (DigestUtil.lastChars).
     */
    public synchronized String smsCommand(String fid, String type, String seqName) {
        Device device = devices.get(fid);
        long seq = Math.max(device.seqs.getOrDefault(seqName, 0L), device.sentSeqs.getOrDefault(seqName, 0L)) + 1;
        device.sentSeqs.put(seqName, seq);
        String fields = type + "," + seq + "," + System.currentTimeMillis();
        return "mfc," + fields + "," + app.device.common.DigestUtil.lastChars(fields + ","
                + com.xiaomi.finddevice.common.util.KeyTool.byteArrayToHex(device.sessionKey), 6) + "##";
    }

    // Accounts whose owner must verify the password on their bound phones (the cloud asks it in the status's cmd).
    private final java.util.Set<String> passwordVerifyUsers = new java.util.HashSet<>();

    public synchronized void requirePasswordVerify(String userId) {
        passwordVerifyUsers.add(userId);
    }

    // Found-again notices: whether the owner wants to be told when an accessory is found again.
    private final Map<String, Boolean> foundNotify = Collections.synchronizedMap(new HashMap<>());

    {
        route("/mic/find/v6.0/identified/accessory/found-notify/update", r -> {
            foundNotify.put(owned(r, r.param("cloudsp_targetFid")).fid, "1".equals(r.param("cloudsp_foundNotify")));
            return new JSONObject();
        });
    }

    /** Whether the owner asked for a found-again notice for the accessory (null: never set). */
    public Boolean foundNotify(String fid) {
        return foundNotify.get(fid);
    }

    // The watch seeker's session key: one per account and watch (its Lyra did), with its sequence, made when
    // first asked; the phone asks it for the watch it talks to, and the watch's own app holds the same.
    private final Map<String, JSONObject> seekerSessionKeys = Collections.synchronizedMap(new HashMap<>());

    {
        route("/mic/find/v6.0/identified/seeker-session-key", r -> {
            JSONObject key = seekerSessionKey(r.userId(), r.param("cloudsp_miWatchLyraDid"));
            // the key's life, in seconds (the phone reads it as expireAtInMillis and multiplies it by 1000)
            return new JSONObject().put("sessionKeySeq", key.getLong("seq")).put("sessionKeyHex", key.getString("key"))
                    .put("expireAtInMillis", SESSION_SECONDS);
        });
    }

    /** The seeker session key of the account and watch: {"seq": its sequence, "key": the AES key, base64}. */
    public JSONObject seekerSessionKey(String userId, String lyraDid) throws JSONException {
        synchronized (seekerSessionKeys) {
            JSONObject key = seekerSessionKeys.get(userId + "/" + lyraDid);
            if (key == null) {
                key = new JSONObject().put("seq", ids.incrementAndGet())
                        .put("key", java.util.Base64.getEncoder().encodeToString(randomBytes(16)));
                seekerSessionKeys.put(userId + "/" + lyraDid, key);
            }
            return key;
        }
    }

    // Left-behind notices of an iPhone: whether the iPhone tells its owner when left behind (its separate
    // notify), as set from the owner's phone, which is then the phone notified.
    private final Map<String, JSONObject> separateNotify = Collections.synchronizedMap(new HashMap<>());

    {
        route("/mic/find/v6.1/identified/apple-device/separate-notify/update", r -> {
            Device iphone = owned(r, r.param("cloudsp_appleFid"));
            JSONObject info = new JSONObject().put("featureStatus", "1".equals(r.param("cloudsp_featureStatus")) ? "enable" : "disable")
                    .put("notifyFid", r.fid());
            separateNotify.put(iphone.fid, info);
            // AppleDeviceNotifyInfo.fromJson reads the iPhone's fid and setting under "data" in the answer's data
            return new JSONObject().put("data", new JSONObject().put("appleFid", iphone.fid).put("separateNotifyInfo", info));
        });
    }

    /** The iPhone's separate notify as its owner set it ({"featureStatus", "notifyFid"}; null: never set). */
    public JSONObject separateNotify(String appleFid) {
        return separateNotify.get(appleFid);
    }

    // Unknown-tracker detection: the rotating keys (their SHA-256, base64) of a tag and the source of eid that
    // names the tag across its rotations.
    private final Map<String, String> sourcesOfEid = Collections.synchronizedMap(new HashMap<>());

    {
        route("/mic/find/v6.1/identified/fcsn/tracking-detect/source-of-eid", r -> {
            JSONArray asked = new JSONArray(r.param("cloudsp_ePubKeyHashList"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String source = sourcesOfEid.get(asked.getJSONObject(i).getString("ePubKeyHash"));
                if (source != null) {
                    list.put(new JSONObject().put("sourceOfEid", source));
                }
            }
            return new JSONObject().put("sourceOfEidInfoList", list);
        });
        // The advertisements of tags named by a source of eid that a phone heard, kept as reported.
        route("/mic/find/v6.1/identified/fcsn/tracking-detect/adv", this::upload);
    }

    /** A tag known to the cloud: one of its rotating keys' hashes and the tag's source of eid. */
    public void addSourceOfEid(String ePubKeyHash, String sourceOfEid) {
        sourcesOfEid.put(ePubKeyHash, sourceOfEid);
    }

    {
        route("/mic/find/v6.1/identified/accessory/bind", this::bindAccessory);
        route("/mic/find/v6.1/identified/accessory/setup-stage", r -> {
            owned(r, r.param("cloudsp_targetFid")).accessory.put("stage", Integer.parseInt(r.param("cloudsp_stage")));
            return new JSONObject();
        });
        route("/mic/find/v6.1/identified/accessory/offline-find/enable", r -> {
            Device device = owned(r, r.param("cloudsp_targetFid"));
            device.offlineFind = true;
            // kept as the accessory's offline finding (offlineFindInfo), which the device list then gives
            device.offlineFindInfo = new JSONObject().put("status", "enable")
                    .put("offlineFindEncryptInfo", new JSONObject().put("appKeyVersion", Long.parseLong(r.param("cloudsp_appKeyVersion")))
                            .put("encryptedRootKey", r.param("cloudsp_encryptedOfflineFindRootKey"))
                            .put("rootKeyIv", r.param("cloudsp_rootKeyIv")).put("algorithmType", r.param("cloudsp_algorithmType")))
                    .put("offlineFindPolicy", new JSONObject().put("nearbyTotalSecs", 900));
            return device.offlineFindInfo;
        });
        route("/mic/find/v6.1/identified/accessory/offline-find/disable", r -> {
            Device device = owned(r, r.param("cloudsp_targetFid"));
            device.offlineFind = false;
            device.offlineFindInfo = new JSONObject().put("status", "disable");
            return device.offlineFindInfo;
        });
        route("/mic/find/v6.0/identified/accessory/unbind", r -> {
            Device device = owned(r, r.param("cloudsp_targetFid"));
            device.bound = false;
            device.offlineFind = false;
            return new JSONObject().put("status", "off");
        });
    }

    /**
     * Binds an accessory for the account: a new fid, random primary and secondary keys, and the
     * BIND command for the accessory (built with the code's CommandDispatcher; its key block,
     * which the real cloud encrypts for the accessory, is packed here in the clear).
     */
    private Object bindAccessory(Request request) throws Exception {
        Device device = new Device(String.valueOf(ids.incrementAndGet()));
        device.userId = request.userId();
        device.deviceType = request.param("cloudsp_deviceType");
        device.model = request.param("cloudsp_modelName");
        device.deviceName = request.param("cloudsp_name");
        device.bound = true;
        // a tag is one of the account's things (the Items tab)
        device.showInPage = "mi_tag".equals(device.deviceType) ? "Thing" : null;
        byte[] primaryKey = randomBytes(16);
        byte[] secondaryKey = randomBytes(16);
        java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
        JSONObject sessionInfo = new JSONObject().put("primaryKey", base64.encodeToString(primaryKey))
                .put("secondaryKey", base64.encodeToString(secondaryKey));
        // accessoryDeviceInfo as the device list gives it
        device.accessory = new JSONObject().put("mac", request.param("cloudsp_mac")).put("stage", 0)
                .put("didModel", request.param("cloudsp_didModel")).put("modelName", device.model)
                .put("sn", request.param("cloudsp_sn")).put("externalDid", request.param("cloudsp_externalDid"))
                .put("sessionInfo", sessionInfo).put("lyraDid", request.param("cloudsp_lyraDid"));
        // the components as the accessory told its bind information (did, firmware, supported commands)
        JSONArray components = new JSONArray(request.param("cloudsp_componentList"));
        for (int i = 0; i < components.length(); i++) {
            JSONObject told = components.getJSONObject(i);
            JSONObject component = device.component(String.valueOf(told.get("componentId")));
            for (String key : new String[] {"did", "firmwareVersion", "supportCmds"}) {
                component.putOpt(key, told.opt(key));
            }
        }
        devices.put(device.fid, device);
        protocol.spec.BindRequestSpecParams bind = new protocol.spec.BindRequestSpecParams();
        bind.setKeyType(wearable.protocol.KeyType.NONE);
        bind.setNonceTs(System.currentTimeMillis());
        bind.setTargetComponentId((byte) 0);
        bind.setCommandType(wearable.protocol.CommandType.BIND);
        bind.setPrimaryKey(primaryKey);
        bind.setSecondaryKey(secondaryKey);
        bind.setThirdKey(randomBytes(16));
        bind.setAccessoryPublicKey(randomBytes(65));
        bind.setAccessoryPublicKeyVersion(new byte[] {0, 1});
        bind.setAccountId(device.userId);
        bind.setAccountMaskIdentifier(device.userId.substring(0, 2) + "****" + device.userId.substring(device.userId.length() - 2));
        Map<wearable.protocol.Region, byte[]> content = new HashMap<>();
        content.put(wearable.protocol.Region.ALL, app.uwb.codec.BindRequestSpec.packBindParams(bind));
        bind.setDeviceEncryptContentMap(content);
        return new JSONObject().put("fid", device.fid).put("status", "on").put("sessionInfo", sessionInfo)
                .put("findRequest", base64.encodeToString(app.crypto.CommandDispatcher.dispatch(bind, null)));
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    // Offline finding: what finders reported of an owner's accessory, one page.
    {
        route("/mic/find/v6.0/identified/accessory/offline-find/location/sync", r -> new JSONObject()
                .put("assistInfoList", new JSONArray(owned(r, r.param("cloudsp_targetFid")).finderReports)).put("hasMore", false));
    }

    // Accessory firmware: the smart-home cloud (host of its SDK) lists the accessories it is
    // asked for by did and offers each model's latest firmware image, as tests seed it (the maker's
    // release); the find cloud keeps the version a component reports.
    private final Map<String, String> latestFirmware = new HashMap<>();

    {
        route("/findapp/v2/user/device_list_page", this::iotDevices);
        route("/findapp/v2/device/latest_ver", this::latestFirmware);
        route("/mic/find/v6.1/identified/accessory/firmware-version/update", this::updateFirmwareVersion);
    }

    /** Releases a firmware image for the model: its latest version, downloadable from the smart-home cloud. */
    public synchronized void addFirmware(String model, String version, byte[] image) {
        latestFirmware.put(model, version);
        route("/firmware/" + model + "/" + version, r -> image);
    }

    private Device accessoryByDid(String did) throws JSONException {
        for (Device device : devices.values()) {
            if (device.bound && device.accessory != null && did.equals(device.component("0").optString("did", device.fid))) {
                return device;
            }
        }
        return null;
    }

    private Object iotDevices(Request request) throws JSONException {
        JSONArray dids = new JSONObject(request.param("data")).optJSONArray("dids");
        JSONArray list = new JSONArray();
        for (int i = 0; dids != null && i < dids.length(); i++) {
            Device device = accessoryByDid(dids.getString(i));
            if (device != null) {
                list.put(new JSONObject().put("did", dids.getString(i)).put("model", device.accessory.optString("modelName"))
                        .put("mac", device.accessory.optString("mac")).put("name", device.deviceName).put("isOnline", true));
            } else if (smartHomeDevices.containsKey(dids.getString(i))) {
                list.put(smartHomeDevices.get(dids.getString(i)));
            }
        }
        if (dids == null) {
            smartHomeDevices.values().forEach(list::put);
        }
        return new JSONObject().put("list", list).put("has_more", false);
    }

    // Add device: the smart-home SDK binds a device it registered over Bluetooth (its did, model,
    // product id, MAC and token); the smart-home cloud keeps it, with its model's spec type, and lists it
    // among the devices (all of them when no did is asked). A did already bound is refused.
    private final Map<String, JSONObject> smartHomeDevices = new LinkedHashMap<>();

    {
        route("/findapp/v2/device/bind", r -> {
            JSONObject data = new JSONObject(r.param("data"));
            String did = data.getString("did");
            if (smartHomeDevices.containsKey(did)) {
                throw new ApiError(-6, "device already bound");
            }
            smartHomeDevices.put(did, new JSONObject().put("did", did).put("model", data.getString("model"))
                    .put("pid", data.getInt("pid")).put("mac", data.getString("mac")).put("token", data.getString("token"))
                    .put("spec_type", "urn:miot-spec-v2:device:" + data.getString("model")).put("isOnline", true));
            return new JSONObject().put("did", did);
        });
    }

    private Object latestFirmware(Request request) throws Exception {
        Device device = accessoryByDid(new JSONObject(request.param("data")).getString("did"));
        String model = device == null ? null : device.accessory.optString("modelName");
        if (model == null || !latestFirmware.containsKey(model)) {
            throw new ApiError(-2, "no firmware for this device");
        }
        return new JSONObject().put("version", latestFirmware.get(model)).put("curr", device.component("0").optString("firmwareVersion"))
                .put("url", "https://" + request.host + "/firmware/" + model + "/" + latestFirmware.get(model));
    }

    private Object updateFirmwareVersion(Request request) throws Exception {
        Device device = owned(request, request.param("cloudsp_targetFid"));
        JSONArray versions = new JSONArray(request.param("cloudsp_versions"));
        for (int i = 0; i < versions.length(); i++) {
            device.component(versions.getJSONObject(i).getString("componentId")).put("firmwareVersion",
                    versions.getJSONObject(i).getString("firmwareVersion"));
        }
        return new JSONObject();
    }
}
