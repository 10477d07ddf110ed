/*
 * Stub of a web server's file downloads (PDFs, event images) under /files/<name>: a PUT stores the
 * body with its Content-Type in memory; a GET answers it with that type and
 * "Content-Disposition: attachment; filename="<name>"", or 404 when nothing was stored under the name.
 * The app takes these URLs from its pages (no fixed URL), so it sets no system property.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FilesHandler implements HttpHandler {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    public void register(StubServer s) {
        s.http().createContext("/files/", this);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        if ("PUT".equals(ex.getRequestMethod())) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            types.put(name, type == null ? "application/octet-stream" : type);
            files.put(name, StubServer.body(ex));
            StubServer.send(ex, 201, "text/plain", "stored");
            return;
        }
        byte[] data = files.get(name);
        if (data == null) {
            StubServer.send(ex, 404, "text/plain", "no file " + name);
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        StubServer.send(ex, 200, types.get(name), data);
    }
}
