// Stand-in for the bbwa account server (not available to this project): a plain sign-in stand-in
// that accepts only the accounts it created itself with login/create.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /bbwa/login/{create,email,user,reset,facebook,twitter} with JSON bodies. Answers as the app
 * reads them: {"result":{"userId","userKey","valid"}} for create and email, {"result":{"id","email",
 * "firstName","lastName","socialId","canComment"}} for user; 400 for a wrong email or password,
 * 401 for social tokens (it knows none), 409 for an email already registered, 404 for an unknown
 * email to reset.
 */
public class LoginHandler implements HttpHandler {
    private static final String PREFIX = "/bbwa/login/";
    private static final String[] PATHS = {"create", "email", "user", "reset", "facebook", "twitter"};

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> accountsByEmail = new ConcurrentHashMap<String, JsonObject>();
    private final Map<String, JsonObject> accountsById = new ConcurrentHashMap<String, JsonObject>();

    /** Adds a new handler, with no accounts, for every login path of the server. */
    public static LoginHandler install(StandInServer server) {
        LoginHandler handler = new LoginHandler();
        for (String path : PATHS) {
            server.addHandler(PREFIX + path, handler);
        }
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        String call = exchange.getRequestURI().getPath().substring(PREFIX.length());
        JsonObject body;
        try {
            body = gson.fromJson(StandInServer.readBody(exchange), JsonObject.class);
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            StandInServer.sendJson(exchange, 400, "{\"error\":\"bad request\"}");
            return;
        }
        if ("create".equals(call)) {
            create(exchange, body);
        } else if ("email".equals(call)) {
            JsonObject account = accountsByEmail.get(text(body, "email"));
            if (account == null || !text(account, "password").equals(text(body, "password"))) {
                StandInServer.sendJson(exchange, 400, "{\"error\":\"Invalid email or password\"}");
            } else {
                sendUserId(exchange, account);
            }
        } else if ("user".equals(call)) {
            JsonObject account = accountsById.get(text(body, "userId"));
            if (account == null || !text(account, "userKey").equals(text(body, "userKey"))) {
                StandInServer.sendJson(exchange, 401, "{\"error\":\"Unknown user\"}");
            } else {
                JsonObject result = new JsonObject();
                result.addProperty("id", text(account, "userId"));
                result.addProperty("email", text(account, "email"));
                result.addProperty("firstName", text(account, "firstName"));
                result.addProperty("lastName", text(account, "lastName"));
                result.addProperty("canComment", true);
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                StandInServer.sendJson(exchange, 200, answer.toString());
            }
        } else if ("reset".equals(call)) {
            boolean known = accountsByEmail.containsKey(text(body, "email"));
            StandInServer.sendJson(exchange, known ? 200 : 404, known ? "{}" : "{\"error\":\"Unknown email\"}");
        } else {
            StandInServer.sendJson(exchange, 401, "{\"error\":\"Token not accepted\"}");
        }
    }

    private void create(HttpExchange exchange, JsonObject body) throws IOException {
        String email = text(body, "email");
        if (email.isEmpty() || text(body, "password").isEmpty()) {
            StandInServer.sendJson(exchange, 400, "{\"error\":\"Email and password are required\"}");
            return;
        }
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("password", text(body, "password"));
        account.addProperty("firstName", text(body, "firstName"));
        account.addProperty("lastName", text(body, "lastName"));
        account.addProperty("userId", UUID.randomUUID().toString());
        account.addProperty("userKey", UUID.randomUUID().toString());
        if (accountsByEmail.putIfAbsent(email, account) != null) {
            StandInServer.sendJson(exchange, 409, "{\"error\":\"Email already registered\"}");
            return;
        }
        accountsById.put(text(account, "userId"), account);
        sendUserId(exchange, account);
    }

    private static void sendUserId(HttpExchange exchange, JsonObject account) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("userId", text(account, "userId"));
        result.addProperty("userKey", text(account, "userKey"));
        result.addProperty("valid", true);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        StandInServer.sendJson(exchange, 200, answer.toString());
    }

    private static String text(JsonObject object, String name) {
        return (object.has(name) && !object.get(name).isJsonNull()) ? object.get(name).getAsString() : "";
    }
}
