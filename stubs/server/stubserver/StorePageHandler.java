/*
 * Stub of the app store's details page that VersionChecker reads, played under /store/apps/details?id=.
 * The page lists the app's details, each value in an element of class "htlgb" (as VersionChecker
 * selects them), the current version among them. Versions per package id come from the file
 * stubs/server/app-versions.properties; an unknown or missing id answers 404.
 * Setting: story24.storeUrl = <base URL>/store/apps/details.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public final class StorePageHandler implements HttpHandler {
    private final Properties versions = new Properties();

    public void register(StubServer s) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/app-versions.properties"), StandardCharsets.UTF_8)) {
            versions.load(in);
        }
        s.http().createContext("/store/apps/details", this);
        System.setProperty("story24.storeUrl", s.baseUrl() + "/store/apps/details");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String id = StubServer.params(ex, null).get("id");
        String version = id == null ? null : versions.getProperty(id);
        if (version == null) {
            StubServer.send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found: " + id + "</body></html>");
            return;
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + id + "</title></head><body>"
                + "<h1>" + id + "</h1><div class=\"details\">"
                + row("Updated", "March 2, 2026") + row("Installs", "100,000+")
                + row("Current Version", version) + row("Requires Android", "5.0 and up")
                + "</div></body></html>");
    }

    private static String row(String name, String value) {
        return "<div class=\"row\"><div class=\"name\">" + name + "</div><span class=\"htlgb\">" + value + "</span></div>";
    }
}
