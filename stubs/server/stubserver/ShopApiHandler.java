/*
 * Stub of the shop's mobile XML API, the server under the app's ApiConstants.URL_PREFIX, played under
 * /shop. It answers in the XML form that ApiCommon.createMsgReturn and ApiXmlHelper.nodeListToMap read:
 * a root element whose child elements each hold a text, e.g.
 * <MsgReturn><ErrorCode>0</ErrorCode><Message>registered</Message></MsgReturn>.
 * Endpoints, dispatched by the path below /shop (add further ones to the switch in handle):
 *  - Member.svc/SetAppInstallation?memno=&apppid=&appver= : keeps the member's installation (pid and
 *    app version) in INSTALLATIONS; ErrorCode 0 with "registered" for a new member or "updated" for a
 *    known one, ErrorCode 1 when memno or appver is missing.
 *  - images/<name>?w=&h= : a PNG of w x h pixels (64 x 32 when not given) in a colour made from the
 *    name, for the push notification's big picture; GET only (405 otherwise), as a static file server.
 *  - Product.svc/NotiUsedSet and NotiUsedUnSet ?memno=&noticode= : add the code to / remove it from the
 *    member's set in NOTI_USED; ErrorCode 0 with "set" / "unset" (or "not set" when it was not set),
 *    ErrorCode 1 when memno or noticode is missing.
 *  - Product.svc/InsertProduct (form POST with the member's cookie) : keeps the form's fields as a new
 *    product in PRODUCTS with its id ("P" and a number) and status "WAIT"; JSON {Flag, Msg, Arg1 id,
 *    Arg2 status}; Flag false without a cookie or without the field "name".
 *  - Product.svc/GetStatus (form POST, field "id") : JSON {Flag, Msg status, Arg1 id, Arg2 name};
 *    Flag false for an unknown id.
 *  - Product.svc/SaveUploadFile (multipart POST, one file) : keeps the file's bytes in UPLOADS under its
 *    base name; answers "OK^<name>^<size>", or "ERR^<reason>" for no file or an empty one.
 *  - GetAppVersion.aspx?id= : the package's latest version as text, from stubs/server/app-versions.properties;
 *    404 for an unknown id.
 * Every request is kept in REQUESTS: "method", "path" (below /shop) and its parameters.
 * Setting: story24.shopApiUrl = <base URL>/shop.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class ShopApiHandler implements HttpHandler {
    public static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    /** memno -> {apppid, appver} of its last SetAppInstallation. */
    public static final Map<String, Map<String, String>> INSTALLATIONS = new ConcurrentHashMap<>();

    /** memno -> the notification codes set for it (NotiUsedSet / NotiUsedUnSet). */
    public static final Map<String, Set<String>> NOTI_USED = new ConcurrentHashMap<>();
    /** product id -> the fields it was inserted with, plus "status". */
    public static final Map<String, Map<String, String>> PRODUCTS = new ConcurrentHashMap<>();
    /** file name -> the bytes uploaded under it. */
    public static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private final Properties versions = new Properties();

    public void register(StubServer s) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/app-versions.properties"), StandardCharsets.UTF_8)) {
            versions.load(in);
        }
        s.http().createContext("/shop", this);
        System.setProperty("story24.shopApiUrl", s.baseUrl() + "/shop");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/shop".length());
        byte[] body = StubServer.body(ex);
        Map<String, String> params = StubServer.params(ex, body);
        Map<String, String> request = new LinkedHashMap<>(params);
        request.put("method", ex.getRequestMethod());
        request.put("path", path);
        REQUESTS.add(request);

        if (path.startsWith("/images/")) {
            image(ex, path.substring("/images/".length()), params);
            return;
        }
        switch (path) {
            case "/Member.svc/SetAppInstallation":
                setAppInstallation(ex, params);
                break;
            case "/Product.svc/NotiUsedSet":
            case "/Product.svc/NotiUsedUnSet":
                notiUsed(ex, params, path.endsWith("/NotiUsedSet"));
                break;
            case "/Product.svc/InsertProduct":
                insertProduct(ex, params, ex.getRequestHeaders().getFirst("Cookie"));
                break;
            case "/Product.svc/GetStatus":
                getStatus(ex, params);
                break;
            case "/Product.svc/SaveUploadFile":
                saveUploadFile(ex, body);
                break;
            case "/GetAppVersion.aspx":
                String version = versions.getProperty(params.getOrDefault("id", ""));
                StubServer.send(ex, version == null ? 404 : 200, "text/plain; charset=utf-8", version == null ? "no app " + params.get("id") : version);
                break;
            default:
                StubServer.send(ex, 404, "text/plain", "no endpoint " + path);
        }
    }

    private void setAppInstallation(HttpExchange ex, Map<String, String> params) throws IOException {
        String memNo = params.get("memno");
        String appVer = params.get("appver");
        if (memNo == null || memNo.isEmpty() || appVer == null || appVer.isEmpty()) {
            msgReturn(ex, "1", "memno and appver are required");
            return;
        }
        Map<String, String> installation = new LinkedHashMap<>();
        installation.put("apppid", params.getOrDefault("apppid", ""));
        installation.put("appver", appVer);
        boolean known = INSTALLATIONS.put(memNo, installation) != null;
        msgReturn(ex, "0", known ? "updated" : "registered");
    }

    private void notiUsed(HttpExchange ex, Map<String, String> params, boolean set) throws IOException {
        String memNo = params.get("memno");
        String code = params.get("noticode");
        if (memNo == null || memNo.isEmpty() || code == null || code.isEmpty()) {
            msgReturn(ex, "1", "memno and noticode are required");
            return;
        }
        Set<String> codes = NOTI_USED.computeIfAbsent(memNo, k -> ConcurrentHashMap.newKeySet());
        if (set) {
            codes.add(code);
            msgReturn(ex, "0", "set");
        } else {
            msgReturn(ex, "0", codes.remove(code) ? "unset" : "not set");
        }
    }

    private void insertProduct(HttpExchange ex, Map<String, String> params, String cookie) throws IOException {
        if (cookie == null || cookie.isEmpty()) {
            jsonMsg(ex, false, "login required", "", "");
        } else if (params.getOrDefault("name", "").isEmpty()) {
            jsonMsg(ex, false, "name is required", "", "");
        } else {
            String id = "P" + (PRODUCTS.size() + 1);
            Map<String, String> product = new LinkedHashMap<>(params);
            product.put("status", "WAIT");
            PRODUCTS.put(id, product);
            jsonMsg(ex, true, "inserted", id, "WAIT");
        }
    }

    private void getStatus(HttpExchange ex, Map<String, String> params) throws IOException {
        String id = params.getOrDefault("id", "");
        Map<String, String> product = PRODUCTS.get(id);
        if (product == null) {
            jsonMsg(ex, false, "no product " + id, id, "");
        } else {
            jsonMsg(ex, true, product.get("status"), id, product.get("name"));
        }
    }

    /** One file of a multipart/form-data body: its name from Content-Disposition, its bytes up to the closing boundary. */
    private void saveUploadFile(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        int start = text.indexOf("\r\n\r\n");
        int end = b < 0 ? -1 : text.lastIndexOf("\r\n--" + type.substring(b + "boundary=".length()));
        if (name < 0 || start < 0 || end < start) {
            StubServer.send(ex, 200, "text/plain", "ERR^no file");
            return;
        }
        String file = text.substring(name + 10, text.indexOf('"', name + 10));
        file = new String(file.substring(file.lastIndexOf('/') + 1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        byte[] data = Arrays.copyOfRange(body, start + 4, end);
        if (data.length == 0) {
            StubServer.send(ex, 200, "text/plain", "ERR^empty file " + file);
            return;
        }
        UPLOADS.put(file, data);
        StubServer.send(ex, 200, "text/plain; charset=utf-8", "OK^" + file + "^" + data.length);
    }

    private static void jsonMsg(HttpExchange ex, boolean flag, String msg, String arg1, String arg2) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("Flag", flag);
        json.addProperty("Msg", msg);
        json.addProperty("Arg1", arg1);
        json.addProperty("Arg2", arg2);
        StubServer.send(ex, 200, "application/json; charset=utf-8", json.toString());
    }

    private static void msgReturn(HttpExchange ex, String errorCode, String message) throws IOException {
        StubServer.send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<MsgReturn><ErrorCode>" + errorCode + "</ErrorCode><Message>" + escape(message) + "</Message></MsgReturn>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void image(HttpExchange ex, String name, Map<String, String> params) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Allow", "GET");
            StubServer.send(ex, 405, "text/plain", "GET only");
            return;
        }
        int w = Integer.parseInt(params.getOrDefault("w", "64"));
        int h = Integer.parseInt(params.getOrDefault("h", "32"));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StubServer.send(ex, 200, "image/png", out.toByteArray());
    }
}
