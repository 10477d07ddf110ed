/*
 * Stub of the PMS server that the push-messaging SDK (com.drataro.sdk) calls, under /pms/<api>.m, in
 * the form the SDK's APIManager writes: a form POST with "id" (app user id, "" before deviceCert.m)
 * and "data" (the parameters' JSON, AES/ECB/PKCS5 with the device's encKey, or the default key
 * "YOUR_16B_ENC_KEY" for a device not yet known, then Base64); the answer is JSON {code, msg, d}
 * with d the result JSON encrypted with the same key. Codes as text: "000" success, "100" missing
 * parameter, "103" undecryptable, "104" unreadable entry, "105" unknown app user id, "109" unknown API.
 * Keeps devices, customers, flags, messages per user (the customer id when logged in, else the app
 * user id) and read/click/log reports in memory and answers from them.
 * Licence stand-in: deviceCert.m carries the SDK's licence state and never grants it: it always
 * answers "P" (pending).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PmsHandler implements HttpHandler {
    private static final String DEFAULT_KEY = "YOUR_16B_ENC_KEY";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_USER = new AtomicInteger(1);

    private static final class Device {
        String appUserId, encKey, pushToken, custId = "", appVer, osVer, device;
        String msgFlag = "Y", notiFlag = "Y", mktFlag = "Y";
        final List<JsonObject> reads = new ArrayList<>(), clicks = new ArrayList<>(), logs = new ArrayList<>();
    }

    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();          // app user id
    private static final Map<String, Device> DEVICES_BY_UUID = new ConcurrentHashMap<>();  // appKey/uuid
    private static final Map<String, JsonElement> CUSTOMERS = new ConcurrentHashMap<>();   // cust id -> userData
    private static final Map<String, List<JsonObject>> MESSAGES = new ConcurrentHashMap<>();
    private static final Map<String, String[]> SIGN_KEYS = new ConcurrentHashMap<>();      // appKey -> key, pass

    public void register(StubServer s) {
        s.http().createContext("/pms", this);
        System.setProperty("drataro.apiUrl", s.baseUrl() + "/pms/");
    }

    /** Puts a message (newMsg.m's form: userMsgId, msgId, msgGrpCd, msgType, regDate, expireDate...) into a user's inbox. */
    public static void addMsg(String user, String msgJson) {
        MESSAGES.computeIfAbsent(user, k -> new ArrayList<>()).add(GSON.fromJson(msgJson, JsonObject.class));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = StubServer.body(ex);
        Map<String, String> p = StubServer.params(ex, body);
        String path = ex.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1);
        String id = p.getOrDefault("id", "");
        Device dev = id.isEmpty() ? null : DEVICES.get(id);
        if (!id.isEmpty() && dev == null) {
            answer(ex, "105", "unknown app user id", null, null);
            return;
        }
        String key = dev == null ? DEFAULT_KEY : dev.encKey;
        JsonObject req;
        try {
            req = GSON.fromJson(crypt(Cipher.DECRYPT_MODE, key, p.getOrDefault("data", "")), JsonObject.class);
        } catch (Exception e) {
            answer(ex, "103", "cannot decrypt", null, null);
            return;
        }
        if (dev == null && !"deviceCert.m".equals(api)) {
            answer(ex, "105", "deviceCert.m first", null, null);
            return;
        }
        JsonObject out = new JsonObject();
        String code = "000";
        synchronized (PmsHandler.class) {
            switch (api) {
                case "deviceCert.m": {
                    String appKey = str(req, "appKey"), uuid = str(req, "uuid");
                    if (appKey.isEmpty() || uuid.isEmpty()) { code = "100"; break; }
                    Device d = DEVICES_BY_UUID.get(appKey + "/" + uuid);
                    if (d == null) {
                        d = new Device();
                        d.appUserId = "U" + NEXT_USER.getAndIncrement();
                        d.encKey = random(16);
                        DEVICES_BY_UUID.put(appKey + "/" + uuid, d);
                        DEVICES.put(d.appUserId, d);
                    }
                    d.pushToken = str(req, "pushToken");
                    d.appVer = str(req, "appVer");
                    d.osVer = str(req, "osVer");
                    d.device = str(req, "device");
                    if (!str(req, "custId").isEmpty()) d.custId = str(req, "custId");
                    out.addProperty("appUserId", d.appUserId);
                    out.addProperty("encKey", d.encKey);
                    out.addProperty("license", "P");
                    out.addProperty("sdkHalt", "N");
                    out.addProperty("collectApiLogFlag", "Y");
                    out.addProperty("collectPrivateLogFlag", "N");
                    flags(d, out);
                    out.addProperty("privateFlag", "Y");
                    out.addProperty("privateProtocol", "T");
                    break;
                }
                case "loginPms.m":
                    if (str(req, "custId").isEmpty()) { code = "100"; break; }
                    dev.custId = str(req, "custId");
                    CUSTOMERS.put(dev.custId, req.has("userData") ? req.get("userData") : new JsonObject());
                    flags(dev, out);
                    break;
                case "logoutPms.m":
                    dev.custId = "";
                    flags(dev, out);
                    break;
                case "setConfig.m":
                    if (req.has("msgFlag")) dev.msgFlag = str(req, "msgFlag");
                    if (req.has("notiFlag")) dev.notiFlag = str(req, "notiFlag");
                    if (req.has("mktFlag")) dev.mktFlag = str(req, "mktFlag");
                    flags(dev, out);
                    break;
                case "newMsg.m":
                    code = newMsg(dev, req, out);
                    break;
                case "readMsg.m":
                    code = reports(req, "reads", dev.reads);
                    break;
                case "clickMsg.m":
                    code = reports(req, "clicks", dev.clicks);
                    break;
                case "collectLog.m":
                    if (str(req, "date").isEmpty()) { code = "100"; break; }
                    dev.logs.add(req);
                    break;
                case "getSignKey.m": {
                    String appKey = str(req, "appKey");
                    if (appKey.isEmpty()) { code = "100"; break; }
                    try {
                        String[] sign = SIGN_KEYS.get(appKey);
                        if (sign == null) SIGN_KEYS.put(appKey, sign = makeSignKey());
                        out.addProperty("signKey", sign[0]);
                        out.addProperty("signPw", sign[1]);
                    } catch (Exception e) {
                        answer(ex, "200", "sign key: " + e.getMessage(), null, null);
                        return;
                    }
                    break;
                }
                default:
                    code = "109";
            }
        }
        answer(ex, code, "000".equals(code) ? "success" : "refused", "000".equals(code) ? out : null, key);
    }

    private static String newMsg(Device dev, JsonObject req, JsonObject out) {
        String user = dev.custId.isEmpty() ? dev.appUserId : dev.custId;
        List<JsonObject> all = new ArrayList<>(MESSAGES.getOrDefault(user, new ArrayList<>()));
        long max = -1;
        for (JsonObject m : all) max = Math.max(max, Long.parseLong(str(m, "userMsgId")));
        JsonObject pageInfo = req.has("pageInfo") ? req.getAsJsonObject("pageInfo") : new JsonObject();
        int page, row;
        long from;
        try {
            page = Integer.parseInt(str(pageInfo, "page"));
            row = Integer.parseInt(str(pageInfo, "row"));
            from = str(req, "reqUserMsgId").isEmpty() ? -1 : Long.parseLong(str(req, "reqUserMsgId"));
        } catch (NumberFormatException e) {
            return "102";
        }
        boolean prev = "P".equals(str(req, "type"));
        String group = str(req, "msgGrpCd");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : all) {
            long u = Long.parseLong(str(m, "userMsgId"));
            if ((prev ? (from < 0 || u < from) : u > from) && (group.isEmpty() || group.equals(str(m, "msgGrpCd")))) {
                hits.add(m);
            }
        }
        Comparator<JsonObject> byId = Comparator.comparingLong(m -> Long.parseLong(str(m, "userMsgId")));
        hits.sort(prev ? byId.reversed() : byId);
        JsonArray msgs = new JsonArray();
        for (int i = (page - 1) * row; i >= 0 && i < hits.size() && i < page * row; i++) msgs.add(hits.get(i));
        out.addProperty("maxUserMsgId", String.valueOf(max));
        out.add("msgs", msgs);
        return "000";
    }

    /** Read/click reports: each entry must be a report object; a bare id is an unreadable entry. */
    private static String reports(JsonObject req, String name, List<JsonObject> store) {
        if (!req.has(name) || !req.get(name).isJsonArray()) return "100";
        List<JsonObject> got = new ArrayList<>();
        for (JsonElement e : req.getAsJsonArray(name)) {
            if (!e.isJsonObject()) return "104";
            got.add(e.getAsJsonObject());
        }
        store.addAll(got);
        return "000";
    }

    private static void flags(Device d, JsonObject out) {
        out.addProperty("msgFlag", d.msgFlag);
        out.addProperty("notiFlag", d.notiFlag);
        out.addProperty("mktFlag", d.mktFlag);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static void answer(HttpExchange ex, String code, String msg, JsonObject result, String key) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("msg", msg);
        if (result != null) {
            try {
                res.addProperty("d", crypt(Cipher.ENCRYPT_MODE, key, result.toString()));
            } catch (Exception e) {
                res.addProperty("code", "200");
            }
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", res.toString());
    }

    private static String crypt(int mode, String key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String random(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    /**
     * A self-signed certificate for the MQTT server (the JDK's keytool makes it), handed out as the
     * SDK's sign key: a Base64 PKCS#12 store holding only the certificate, and its password.
     */
    private static String[] makeSignKey() throws Exception {
        String pass = random(12);
        Path dir = Files.createTempDirectory("pms-sign");
        Path server = dir.resolve("server.p12");
        try {
            Process pr = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "mqtt", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", server.toString(),
                    "-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
            pr.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (pr.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore full = KeyStore.getInstance("PKCS12");
            full.load(new ByteArrayInputStream(Files.readAllBytes(server)), pass.toCharArray());
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("mqtt", full.getCertificate("mqtt"));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            trust.store(buf, pass.toCharArray());
            return new String[] { Base64.getEncoder().encodeToString(buf.toByteArray()), pass };
        } finally {
            Files.deleteIfExists(server);
            Files.deleteIfExists(dir);
        }
    }
}
