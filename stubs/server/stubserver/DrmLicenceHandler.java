/*
 * Stand-in for the DRM licence server that com.lanbevia.UnDrmHelper's native client (the stand-in
 * stubs/native/undrmclient.c) asks at the helper's auth URL. It ALWAYS refuses: every request gets
 * 403 with a text naming the book and device asked for, and no licence or key is ever given. It
 * records what it was asked (method, path and fields) in REQUESTS. The property undrm.authUrl holds
 * the URL to pass to UnDrmHelper.setAuthUrl.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DrmLicenceHandler implements HttpHandler {
    /** Each request asked: "method", "path" and the request's fields. */
    public static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    public void register(StubServer s) {
        s.http().createContext("/drm", this);
        System.setProperty("undrm.authUrl", s.baseUrl() + "/drm/licence");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> asked = new LinkedHashMap<>();
        asked.put("method", ex.getRequestMethod());
        asked.put("path", ex.getRequestURI().getPath());
        asked.putAll(StubServer.params(ex, StubServer.body(ex)));
        REQUESTS.add(asked);
        StubServer.send(ex, 403, "text/plain; charset=utf-8",
                "no licence for book " + asked.get("uuid") + " on device " + asked.get("deviceId"));
    }
}
