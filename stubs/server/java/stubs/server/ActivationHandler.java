// Stand-in for the bbwa print-subscriber activation server (not available to this project): it
// activates only the subscriber records shipped in the data folder.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * POST /bbwa/activation/{domestic/account,domestic/email,domestic/address,international/account,
 * international/email,anywhere} with the JSON body the app sends. data/bbwa/subscription/
 * print_subscribers.json lists records [{"logins":{PATH:{field:value,...}}, "result":{status,
 * startDate,endDate,token}}] (dates in epoch seconds). A request whose body holds every field of
 * a record's login for its path, with the same values (case and outer spaces aside), gets
 * {"result":...} of that record; any other gets {"error":{code,title,message}}, with status 200
 * as the app reads both from the body.
 */
public class ActivationHandler implements HttpHandler {
    private static final String PREFIX = "/bbwa/activation/";
    private static final String[] PATHS = {"domestic/account", "domestic/email", "domestic/address",
            "international/account", "international/email", "anywhere"};
    static final String REFUSAL = "{\"error\":{\"code\":404,\"title\":\"Subscription not found\","
            + "\"message\":\"We could not find a print subscription for these details.\"}}";

    private final Gson gson = new Gson();
    private final JsonArray records;

    private ActivationHandler(JsonArray records) {
        this.records = records;
    }

    /** Adds a handler for every activation path, over the shipped subscriber records. */
    public static ActivationHandler install(StandInServer server) throws IOException {
        File file = new File(server.getDataDir(), "bbwa/subscription/print_subscribers.json");
        JsonArray records = file.isFile()
                ? new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonArray.class)
                : new JsonArray();
        ActivationHandler handler = new ActivationHandler(records);
        for (String path : PATHS) {
            server.addHandler(PREFIX + path, handler);
        }
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.sendJson(exchange, 405, "{\"error\":\"Method not allowed\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        JsonObject body;
        try {
            body = gson.fromJson(StandInServer.readBody(exchange), JsonObject.class);
        } catch (RuntimeException e) {
            body = null;
        }
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            JsonObject logins = record.getAsJsonObject("logins");
            if (body != null && logins != null && logins.has(path) && matches(logins.getAsJsonObject(path), body)) {
                JsonObject answer = new JsonObject();
                answer.add("result", record.get("result").deepCopy());
                StandInServer.sendJson(exchange, 200, gson.toJson(answer));
                return;
            }
        }
        StandInServer.sendJson(exchange, 200, REFUSAL);
    }

    private static boolean matches(JsonObject wanted, JsonObject given) {
        for (Map.Entry<String, JsonElement> field : wanted.entrySet()) {
            JsonElement value = given.get(field.getKey());
            if (value == null || value.isJsonNull()
                    || !value.getAsString().trim().equalsIgnoreCase(field.getValue().getAsString().trim())) {
                return false;
            }
        }
        return true;
    }
}
