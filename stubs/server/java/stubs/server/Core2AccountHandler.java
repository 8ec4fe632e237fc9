// Stand-in for the core2 user-sync account server (not available to this project): a plain sign-in
// stand-in that accepts only the accounts it registered itself and reports no purchases.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
 *
 * Saved items, kept per user in memory, newest first, for a token it gave out to that user (else
 * 401 {"error":"..."}); the items are those of the served data (its json files), by identifier:
 * POST /user_sync/api/v1/app_users/{user_id}/items/{id}/app_user_items {"platform","auth_token"}
 * saves one; GET .../{user_id}/app_user_items?platform=...&auth_token=... answers
 * {"success":true,"user_id","contents":[item...]}; DELETE .../{user_id}/app_user_items/{id}?auth_token=...
 * removes one and POST .../{user_id}/app_user_items/delete {"auth_token"} removes all, both
 * answering {"success":true,"user_id"}.
 * Meters, kept per user in memory for such a token: GET .../{user_id}/meters?auth_token=... and
 * POST .../{user_id}/meters {"auth_token","contents":[id...]} (which replaces them) answer
 * {"success":true,"user_id","contents":[id...]}, the identifiers of the items counted so far.
 */
public class Core2AccountHandler implements HttpHandler {
    private static final String USERS = "/user_sync/api/v2/app_users";
    private static final String SAVED_USERS = "/user_sync/api/v1/app_users";

    private final Gson gson = new Gson();
    private final StandInServer server;
    private final Map<String, JsonObject> accountsByEmail = new ConcurrentHashMap<String, JsonObject>();
    private final AtomicLong nextUserId = new AtomicLong(1);
    private final Map<String, String> emailsByToken = new ConcurrentHashMap<String, String>();
    private final Map<Long, List<String>> savedByUser = new ConcurrentHashMap<Long, List<String>>();
    private final Map<Long, JsonArray> metersByUser = new ConcurrentHashMap<Long, JsonArray>();
    private Map<String, JsonObject> servedItems;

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
        if (path.startsWith(SAVED_USERS + "/")) {
            handleSavedItems(exchange, path);
            return;
        }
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

    private String answer(JsonObject account, boolean alreadyExists) throws IOException {
        JsonObject answer = new JsonObject();
        String token = UUID.randomUUID().toString();
        emailsByToken.put(token, account.get("email").getAsString());
        addSavedItemPaths(account.get("user_id").getAsLong());
        answer.addProperty("auth_token", token);
        answer.addProperty("user_id", account.get("user_id").getAsLong());
        answer.addProperty("display_name", account.get("display_name").getAsString());
        answer.addProperty("already_exists", alreadyExists);
        answer.addProperty("success", true);
        answer.addProperty("unified_login", false);
        return gson.toJson(answer);
    }

    /** The saved-items paths of the user: the list, delete-all, and saving or removing each served item. */
    private void addSavedItemPaths(long userId) throws IOException {
        String user = SAVED_USERS + "/" + userId;
        server.addHandler(user + "/app_user_items", this);
        server.addHandler(user + "/app_user_items/delete", this);
        server.addHandler(user + "/meters", this);
        for (String id : servedItems().keySet()) {
            server.addHandler(user + "/items/" + id + "/app_user_items", this);
            server.addHandler(user + "/app_user_items/" + id, this);
        }
    }

    private void handleSavedItems(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.substring(SAVED_USERS.length() + 1).split("/");
        String method = exchange.getRequestMethod();
        String token = query(exchange, "auth_token");
        JsonObject posted = null;
        if ("POST".equals(method)) {
            String body = StandInServer.readBody(exchange);
            posted = body.isEmpty() ? null : gson.fromJson(body, JsonObject.class);
            token = string(posted, "auth_token");
        }
        long userId = Long.parseLong(parts[0]);
        String email = token == null ? null : emailsByToken.get(token);
        JsonObject account = email == null ? null : accountsByEmail.get(email.toLowerCase());
        if (account == null || account.get("user_id").getAsLong() != userId) {
            StandInServer.sendJson(exchange, 401, "{\"error\":\"You are not signed in.\"}");
            return;
        }
        List<String> saved = savedByUser.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<String>());
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("user_id", userId);
        if (parts.length == 2 && parts[1].equals("meters")) {
            // The meter of the user: the identifiers of the items counted so far.
            if (posted != null && posted.has("contents")) {
                metersByUser.put(userId, posted.getAsJsonArray("contents"));
            }
            answer.add("contents", metersByUser.getOrDefault(userId, new JsonArray()));
        } else if ("GET".equals(method) && parts.length == 2) {
            JsonArray contents = new JsonArray();
            for (String id : saved) {
                contents.add(servedItems().get(id));
            }
            answer.add("contents", contents);
        } else if ("POST".equals(method) && parts.length == 4 && parts[1].equals("items")) {
            saved.remove(parts[2]);
            saved.add(0, parts[2]);
        } else if ("DELETE".equals(method) && parts.length == 3) {
            saved.remove(parts[2]);
        } else if ("POST".equals(method) && parts.length == 3 && parts[2].equals("delete")) {
            saved.clear();
        } else {
            StandInServer.sendJson(exchange, 405, "{\"error\":\"Method not allowed\"}");
            return;
        }
        StandInServer.sendJson(exchange, 200, gson.toJson(answer));
    }

    /** Every item of the served core2 data (an object with an identifier and a type), by identifier. */
    private synchronized Map<String, JsonObject> servedItems() throws IOException {
        if (servedItems == null) {
            servedItems = new HashMap<String, JsonObject>();
            List<Path> files;
            try (Stream<Path> walk = Files.walk(new File(server.getDataDir(), "core2").toPath())) {
                files = walk.filter(file -> file.toString().endsWith(".json")).collect(Collectors.toList());
            }
            for (Path file : files) {
                String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(StandInServer.SERVER_MARKER, server.getAddress());
                collectItems(JsonParser.parseString(json));
            }
        }
        return servedItems;
    }

    private void collectItems(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectItems(child);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("identifier") && object.has("type")) {
                servedItems.put(object.get("identifier").getAsString(), object);
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                collectItems(entry.getValue());
            }
        }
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
