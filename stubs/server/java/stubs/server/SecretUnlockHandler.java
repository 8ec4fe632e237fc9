// Stand-in for the core2 secret-unlock server (not available to this project): it knows only the
// codes shipped in the data folder.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * POST /FEED/api/secret_unlock with {"code", "app_id", "app_type"}, for each data folder FEED that
 * holds a secretcodes.json (a JSON array of codes): a listed code gets {"success":true}, any other
 * {"success":false}.
 */
public class SecretUnlockHandler implements HttpHandler {
    private final Set<String> codes = new HashSet<String>();

    private SecretUnlockHandler(JsonArray codes) {
        for (JsonElement code : codes) {
            this.codes.add(code.getAsString());
        }
    }

    /** Adds a handler for each data folder that ships a secretcodes.json. */
    public static void install(StandInServer server) throws IOException {
        for (Map.Entry<String, JsonArray> feed : server.readArrayPerFolder("secretcodes.json").entrySet()) {
            server.addHandler("/" + feed.getKey() + "/api/secret_unlock", new SecretUnlockHandler(feed.getValue()));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.sendJson(exchange, 405, "{\"error\":\"Method not allowed\"}");
            return;
        }
        JsonObject request;
        try {
            request = new Gson().fromJson(StandInServer.readBody(exchange), JsonObject.class);
        } catch (RuntimeException e) {
            request = null;
        }
        boolean accepted = request != null && request.has("code") && request.get("code").isJsonPrimitive()
                && codes.contains(request.get("code").getAsString());
        StandInServer.sendJson(exchange, 200, "{\"success\":" + accepted + "}");
    }
}
