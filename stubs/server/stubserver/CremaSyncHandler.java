/*
 * Stub of the e-book sync server that com.garvirio.crema calls (Const.SYNC_SERVICE_URL, setting
 * crema.syncUrl). Requests are POSTed as JSON to /crema/sync/<method>, every string value 3DES-CBC
 * encrypted with the library's key and IV; answers take the form of the library's response objects,
 * encrypted the same way. State is kept in memory per user (storeId + userNo): each book's reading
 * position, favourite and reading percent, and its bookmarks, highlights and memos.
 * RequestLastReadPageSync: statusCd "U" stores the sent position; "C" and "S" store it only when the
 * server has none. Every answer carries the server's position.
 * RequestEbookSync: stores favour, percent and date ("U", or a book the server does not have).
 * RequestScrapSync: annotations with statusCd "D" are removed, those with a known seq replaced, the
 * rest added under a new seq; the answer lists all of the book's annotations.
 * RequestDrmOrder stands in for a licence server: it is always refused. Other methods are refused.
 * GET /crema/files/<name>?size=N serves N bytes (byte i is i % 251), for downloads; no size: 404.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CremaSyncHandler implements HttpHandler {
    /** The library's 3DES key and IV (CremaJsonObject). */
    private static final byte[] KEY = Base64.getDecoder().decode("ldHQoiJTVucrBbXRjz0QA+NmAGViOfXB");
    private static final byte[] IV = Base64.getDecoder().decode("a3ZnIRCNQio=");
    private static final String[] KINDS = {"Bookmark", "Highlight", "Memo"};

    /** One book of one user. */
    private static final class Book {
        String seq = "0", favor = "0", lastReadPercent = "0", lastUpdateDate, statusCd = "C", regDt;
        JsonObject lastpage;
        int lastpageSeq;
        String lastpageDate;
        final Map<String, List<JsonObject>> annotations = new HashMap<>();
    }

    private final Map<String, Map<String, Book>> users = new HashMap<>();
    private final Map<String, Integer> userSeqs = new HashMap<>();
    private int annotationSeq;

    public void register(StubServer s) {
        s.http().createContext("/crema", this);
        System.setProperty("crema.syncUrl", s.baseUrl() + "/crema/sync");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = StubServer.body(ex);
        if (path.startsWith("/crema/files/")) {
            String size = StubServer.params(ex, null).get("size");
            if (size == null) {
                StubServer.send(ex, 404, "text/plain", "no such file");
                return;
            }
            byte[] data = new byte[Integer.parseInt(size)];
            for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
            StubServer.send(ex, 200, "application/octet-stream", data);
            return;
        }
        if (!path.startsWith("/crema/sync/") || !"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        JsonObject req;
        try {
            req = crypt(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)), Cipher.DECRYPT_MODE)
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, "text/plain", "unreadable request: " + e);
            return;
        }
        JsonObject res = answer(path.substring("/crema/sync/".length()), req);
        StubServer.send(ex, 200, "application/json; charset=utf-8", crypt(res, Cipher.ENCRYPT_MODE).toString());
    }

    private JsonObject answer(String method, JsonObject req) {
        String storeId = str(req, "storeId"), userNo = str(req, "userNo");
        if (method.equals("RequestDrmOrder")) return result("-1", "licence refused");
        if (!method.equals("RequestLastReadPageSync") && !method.equals("RequestEbookSync")
                && !method.equals("RequestScrapSync")) return result("-1", "unsupported method " + method);
        if (storeId.isEmpty() || userNo.isEmpty()) return result("-1", "storeId and userNo are required");
        String user = storeId + "/" + userNo;
        Map<String, Book> books = users.computeIfAbsent(user, k -> new HashMap<>());
        userSeqs.putIfAbsent(user, userSeqs.size() + 1);
        JsonObject res = result("1", "success");
        res.addProperty("storeId", storeId);
        res.addProperty("userNo", userNo);
        JsonArray list = new JsonArray();
        res.add("syncEbookList", list);
        JsonArray sent = req.has("syncEbookList") ? req.getAsJsonArray("syncEbookList") : new JsonArray();
        for (JsonElement element : sent) {
            JsonObject e = element.getAsJsonObject();
            String ebookId = str(e, "ebookId");
            boolean isNew = !books.containsKey(ebookId);
            Book b = books.computeIfAbsent(ebookId, k -> new Book());
            if (isNew) b.regDt = now();
            if (!str(e, "seq").isEmpty()) b.seq = str(e, "seq");
            JsonObject out;
            if (method.equals("RequestLastReadPageSync")) {
                JsonObject lp = e.has("syncLastpage") ? e.getAsJsonObject("syncLastpage") : new JsonObject();
                if (b.lastpage == null || "U".equals(str(lp, "statusCd"))) {
                    b.lastpage = new JsonObject();
                    for (String f : new String[] {"syncType", "chapterNo", "startPath", "startOffset", "statusCd"})
                        b.lastpage.addProperty(f, str(lp, f));
                    b.lastpage.addProperty("seq", String.valueOf(++b.lastpageSeq));
                    b.lastpage.addProperty("ebookSeq", b.seq);
                    b.lastpage.addProperty("regDt", b.lastpageDate = now());
                    b.lastUpdateDate = b.lastpageDate;
                }
                out = ebook(user, ebookId, b);
                out.add("syncLastpage", b.lastpage);
                JsonObject status = new JsonObject();
                status.addProperty("syncTypeCd", "0");
                status.addProperty("lastUpdateSeq", String.valueOf(b.lastpageSeq));
                status.addProperty("lastUpdateDate", b.lastpageDate);
                JsonArray statusList = new JsonArray();
                statusList.add(status);
                out.add("syncStatusList", statusList);
            } else if (method.equals("RequestEbookSync")) {
                if (isNew || "U".equals(str(e, "statusCd"))) {
                    b.favor = str(e, "favor");
                    b.lastReadPercent = str(e, "lastReadPercent");
                    b.lastUpdateDate = str(e, "lastUpdateDate");
                    b.statusCd = str(e, "statusCd");
                }
                out = ebook(user, ebookId, b);
            } else {
                out = ebook(user, ebookId, b);
                for (String kind : KINDS) {
                    List<JsonObject> kept = b.annotations.computeIfAbsent(kind, k -> new ArrayList<>());
                    JsonArray items = e.has("sync" + kind + "List") ? e.getAsJsonArray("sync" + kind + "List") : new JsonArray();
                    for (JsonElement it : items) merge(kept, it.getAsJsonObject());
                    JsonArray all = new JsonArray();
                    kept.forEach(all::add);
                    out.add("sync" + kind + "List", all);
                }
                out.add("syncStatusList", new JsonArray());
            }
            list.add(out);
        }
        return res;
    }

    /** "D" removes the item with that seq; a known seq replaces it; anything else is added with a new seq. */
    private void merge(List<JsonObject> kept, JsonObject item) {
        String seq = str(item, "seq");
        kept.removeIf(k -> !seq.isEmpty() && seq.equals(str(k, "seq")));
        if ("D".equals(str(item, "statusCd"))) return;
        JsonObject copy = new JsonObject();
        for (Entry<String, JsonElement> f : item.entrySet())
            if (f.getValue().isJsonPrimitive()) copy.add(f.getKey(), f.getValue());
        if (seq.isEmpty() || seq.equals("0")) copy.addProperty("seq", String.valueOf(++annotationSeq));
        if (str(copy, "regDt").isEmpty()) copy.addProperty("regDt", now());
        kept.add(copy);
    }

    private JsonObject ebook(String user, String ebookId, Book b) {
        JsonObject o = new JsonObject();
        o.addProperty("seq", b.seq);
        o.addProperty("storeUserSeq", String.valueOf(userSeqs.get(user)));
        o.addProperty("ebookId", ebookId);
        o.addProperty("favor", b.favor);
        o.addProperty("lastReadPercent", b.lastReadPercent);
        o.addProperty("lastUpdateDate", b.lastUpdateDate == null ? "" : b.lastUpdateDate);
        o.addProperty("statusCd", b.statusCd);
        o.addProperty("regDt", b.regDt);
        return o;
    }

    private static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMessage", message);
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Every string value of the tree encrypted or decrypted (3DES-CBC, PKCS5, Base64 of the bytes). */
    private static JsonElement crypt(JsonElement e, int mode) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) o.add(f.getKey(), crypt(f.getValue(), mode));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement it : e.getAsJsonArray()) a.add(crypt(it, mode));
            return a;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
            if (mode == Cipher.ENCRYPT_MODE)
                return new JsonPrimitive(Base64.getEncoder().encodeToString(cipher.doFinal(e.getAsString().getBytes(StandardCharsets.UTF_8))));
            return new JsonPrimitive(new String(cipher.doFinal(Base64.getMimeDecoder().decode(e.getAsString())), StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException x) {
            throw new IllegalArgumentException("cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt"), x);
        }
    }
}
