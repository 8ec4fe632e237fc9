// Stand-in for the core2 print-subscriber status server (not available to this project): it knows
// only the subscriber records shipped in the data folder.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * POST /FEED/printsub/subscriber_status with {"subscriber_data":{..., "login_type":"1".."6"},
 * "combo":true, "brand_id":...}, for each data folder FEED that holds a printsubs.json:
 * [{"subscriber_data":{...}, "title", "description", "start_date", "end_date", "active"}, ...]
 * (dates MM/dd/yyyy). A request whose subscriber_data holds every field of a record's, with the
 * same values (case and outer spaces aside), gets that record's {title, description, start_date,
 * end_date, active}; any other gets the refusal with empty dates and active false.
 */
public class PrintSubHandler implements HttpHandler {
    static final String REFUSAL = "{\"title\":\"Subscriber not found\",\"description\":"
            + "\"We could not find a print subscription for these details.\",\"start_date\":\"\","
            + "\"end_date\":\"\",\"active\":false}";

    private final Gson gson = new Gson();
    private final JsonArray records;

    private PrintSubHandler(JsonArray records) {
        this.records = records;
    }

    /** Adds a handler for each data folder that ships a printsubs.json. */
    public static void install(StandInServer server) throws IOException {
        for (Map.Entry<String, JsonArray> feed : server.readArrayPerFolder("printsubs.json").entrySet()) {
            server.addHandler("/" + feed.getKey() + "/printsub/subscriber_status", new PrintSubHandler(feed.getValue()));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.sendJson(exchange, 405, "{\"error\":\"Method not allowed\"}");
            return;
        }
        String body = StandInServer.readBody(exchange);
        JsonObject request = body.isEmpty() ? null : gson.fromJson(body, JsonObject.class);
        JsonObject data = request != null && request.has("subscriber_data") && request.get("subscriber_data").isJsonObject()
                ? request.getAsJsonObject("subscriber_data") : null;
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            if (data != null && matches(record.getAsJsonObject("subscriber_data"), data)) {
                JsonObject answer = record.deepCopy();
                answer.remove("subscriber_data");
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
