/*
 * Stub server: a stand-in for every outside server the code calls and that can't be reached here.
 * It uses the JDK's com.sun.net.httpserver, keeps its state in memory and computes its answers from
 * the requests. One handler class per server it plays; start() binds a free loopback port and points
 * the code at it by setting the JVM system properties that the code reads for its base URLs.
 * Run it alone with: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Handlers: one per server played. Each adds its contexts and system properties.
        new ShareApiHandler().register(this);
        new StorePageHandler().register(this);
        new CremaSyncHandler().register(this);
        new DrmLicenceHandler().register(this);
        new PmsHandler().register(this);
        new FilesHandler().register(this);
        new ShopApiHandler().register(this);
        server.start();
    }

    /** Starts on a free loopback port and sets the system properties that point the code here. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public HttpServer http() {
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- helpers shared by the handlers -------------------------------------------------------

    public static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Query string and, for form posts, the body's fields. */
    public static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String raw, Map<String, String> map) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("stub server at " + s.baseUrl());
        System.getProperties().forEach((k, v) -> {
            if (k.toString().startsWith("story24.") || k.toString().startsWith("crema.")
                    || k.toString().startsWith("drataro.") || k.toString().startsWith("undrm.")) {
                System.out.println("-D" + k + "=" + v);
            }
        });
        Thread.currentThread().join();
    }
}
