/*
 * Stub of the story site's data API that IrequestDataApiInterface calls (Retrofit, JSON bodies),
 * played under /story-api/. Its data is the file stubs/server/share-data.json: per uid a "share"
 * object (the Share body: type, contents, buttons, price, social) and an "inAppPurchase" object
 * (the InAppPurchase body: data, a list of product id and price).
 *  - GET Share?uid=         : that uid's share body.
 *  - GET InAppPurchase?uid= : that uid's in-app products.
 * A missing uid answers 400, an unknown uid or endpoint 404 (as text).
 * Setting: story24.shareApiUrl = <base URL>/story-api/.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public final class ShareApiHandler implements HttpHandler {
    private JsonObject data;

    public void register(StubServer s) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/share-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        s.http().createContext("/story-api/", this);
        System.setProperty("story24.shareApiUrl", s.baseUrl() + "/story-api/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring("/story-api/".length());
        String key = "Share".equals(endpoint) ? "share" : "InAppPurchase".equals(endpoint) ? "inAppPurchase" : null;
        if (key == null || !"GET".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 404, "text/plain", "no endpoint " + ex.getRequestMethod() + " " + endpoint);
            return;
        }
        Map<String, String> params = StubServer.params(ex, null);
        String uid = params.get("uid");
        if (uid == null || uid.isEmpty()) {
            StubServer.send(ex, 400, "text/plain", "uid is required");
            return;
        }
        JsonElement entry = data.get(uid);
        if (entry == null || !entry.getAsJsonObject().has(key)) {
            StubServer.send(ex, 404, "text/plain", "no " + key + " for uid " + uid);
            return;
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", entry.getAsJsonObject().get(key).toString());
    }
}
