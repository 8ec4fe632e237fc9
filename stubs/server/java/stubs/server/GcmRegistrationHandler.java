// Stand-in for the bbwa push-registration server (not available to this project): keeps the
// device tokens it is sent.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /bbwa/gcm/registration with {"operation":"register"|"unregister","serviceToken",...}:
 * 200 when done, 400 for a body without a token or with another operation.
 */
public class GcmRegistrationHandler implements HttpHandler {
    public static final String PATH = "/bbwa/gcm/registration";

    private final Set<String> registeredTokens = ConcurrentHashMap.newKeySet();

    public static GcmRegistrationHandler install(StandInServer server) {
        GcmRegistrationHandler handler = new GcmRegistrationHandler();
        server.addHandler(PATH, handler);
        return handler;
    }

    /** The tokens registered and not unregistered since. */
    public Set<String> getRegisteredTokens() {
        return registeredTokens;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                body = new Gson().fromJson(StandInServer.readBody(exchange), JsonObject.class);
            } catch (RuntimeException e) {
                body = null;
            }
        }
        String token = (body != null && body.has("serviceToken")) ? body.get("serviceToken").getAsString() : "";
        String operation = (body != null && body.has("operation")) ? body.get("operation").getAsString() : "";
        if (token.isEmpty()) {
            StandInServer.sendJson(exchange, 400, "{\"error\":\"serviceToken is required\"}");
        } else if ("register".equals(operation)) {
            registeredTokens.add(token);
            StandInServer.sendJson(exchange, 200, "{}");
        } else if ("unregister".equals(operation)) {
            registeredTokens.remove(token);
            StandInServer.sendJson(exchange, 200, "{}");
        } else {
            StandInServer.sendJson(exchange, 400, "{\"error\":\"unknown operation\"}");
        }
    }
}
