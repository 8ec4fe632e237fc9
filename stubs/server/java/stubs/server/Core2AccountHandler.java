// Stand-in for the core2 user-sync account server (not available to this project): a plain sign-in
// stand-in that accepts only the accounts it registered itself and reports no purchases.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * POST /user_sync/api/v2/app_users (register) and /user_sync/api/v2/app_users/sign_in, both with
 * {"app_user":{"email","password",...},...}; they answer {"auth_token","user_id","display_name",
 * "already_exists","success","unified_login"}. Registering an email again with its password
 * answers as a sign-in with already_exists; a wrong password or an unknown email answers 401
 * {"error":"..."}. POST /user_sync/api/v2/app_users/{user_id}/valid_purchases answers nothing
 * owned: {"content":[],"subscriptions":[]}. POST /user_sync/api/v2/app_users/password answers
 * {"success":true} for a registered email and 404 {"error":"..."} for any other.
 * DELETE /user_sync/api/v2/app_users/sign_out?auth_token=... ends the session of a token it gave
 * out ({"success":true}) and answers 401 {"error":"..."} for any other token.
 */
public class Core2AccountHandler implements HttpHandler {
    private static final String USERS = "/user_sync/api/v2/app_users";

    private final Gson gson = new Gson();
    private final StandInServer server;
    private final Map<String, JsonObject> accountsByEmail = new ConcurrentHashMap<String, JsonObject>();
    private final AtomicLong nextUserId = new AtomicLong(1);
    private final Map<String, String> emailsByToken = new ConcurrentHashMap<String, String>();

    private Core2AccountHandler(StandInServer server) {
        this.server = server;
    }

    /** Adds a new handler, with no accounts, for the register and sign-in paths of the server. */
    public static Core2AccountHandler install(StandInServer server) {
        Core2AccountHandler handler = new Core2AccountHandler(server);
        server.addHandler(USERS, handler);
        server.addHandler(USERS + "/sign_in", handler);
        server.addHandler(USERS + "/password", handler);
        server.addHandler(USERS + "/sign_out", handler);
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/sign_out") && "DELETE".equals(exchange.getRequestMethod())) {
            String token = query(exchange, "auth_token");
            if (token != null && emailsByToken.remove(token) != null) {
                StandInServer.sendJson(exchange, 200, "{\"success\":true}");
            } else {
                StandInServer.sendJson(exchange, 401, "{\"error\":\"You are not signed in.\"}");
            }
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.sendJson(exchange, 405, "{\"error\":\"Method not allowed\"}");
            return;
        }
        String body = StandInServer.readBody(exchange);
        if (path.endsWith("/valid_purchases")) {
            StandInServer.sendJson(exchange, 200, "{\"content\":[],\"subscriptions\":[]}");
            return;
        }
        JsonObject request = body.isEmpty() ? null : gson.fromJson(body, JsonObject.class);
        JsonObject user = request != null && request.has("app_user") ? request.getAsJsonObject("app_user") : null;
        String email = string(user, "email");
        String password = string(user, "password");
        if (email == null || password == null) {
            StandInServer.sendJson(exchange, 422, "{\"error\":\"Email and password are required.\"}");
            return;
        }
        JsonObject account = accountsByEmail.get(email.toLowerCase());
        if (path.endsWith("/password")) {
            if (account != null) {
                StandInServer.sendJson(exchange, 200, "{\"success\":true}");
            } else {
                StandInServer.sendJson(exchange, 404, "{\"error\":\"No account was found for this email.\"}");
            }
            return;
        }
        if (account == null && path.equals(USERS)) {
            account = new JsonObject();
            long userId = nextUserId.getAndIncrement();
            account.addProperty("user_id", userId);
            account.addProperty("email", email);
            account.addProperty("password", password);
            account.addProperty("display_name", email.substring(0, Math.max(0, email.indexOf('@'))));
            accountsByEmail.put(email.toLowerCase(), account);
            server.addHandler(USERS + "/" + userId + "/valid_purchases", this);
            StandInServer.sendJson(exchange, 200, answer(account, false));
        } else if (account == null || !password.equals(account.get("password").getAsString())) {
            StandInServer.sendJson(exchange, 401, "{\"error\":\"Invalid email or password.\"}");
        } else {
            StandInServer.sendJson(exchange, 200, answer(account, path.equals(USERS)));
        }
    }

    private String answer(JsonObject account, boolean alreadyExists) {
        JsonObject answer = new JsonObject();
        String token = UUID.randomUUID().toString();
        emailsByToken.put(token, account.get("email").getAsString());
        answer.addProperty("auth_token", token);
        answer.addProperty("user_id", account.get("user_id").getAsLong());
        answer.addProperty("display_name", account.get("display_name").getAsString());
        answer.addProperty("already_exists", alreadyExists);
        answer.addProperty("success", true);
        answer.addProperty("unified_login", false);
        return gson.toJson(answer);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null : object.get(name).getAsString();
    }
}
