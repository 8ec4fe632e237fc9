// Stand-in for the bbwa update-info server (not available to this project): tells the app whether
// a newer version than the one it runs exists.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GET /bbwa/update.json?version=V answers data/bbwa/update.json with updateExists true only when
 * V is older than its latestVersion (compared number by number, e.g. 2.10 is newer than 2.9).
 */
public class UpdateHandler implements HttpHandler {
    public static final String PATH = "/bbwa/update.json";

    private final File updateFile;

    private UpdateHandler(File updateFile) {
        this.updateFile = updateFile;
    }

    public static UpdateHandler install(StandInServer server) {
        UpdateHandler handler = new UpdateHandler(new File(server.getDataDir(), PATH));
        server.addHandler(PATH, handler);
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String version = "";
        for (String param : (query == null) ? new String[0] : query.split("&")) {
            if (param.startsWith("version=")) {
                version = param.substring("version=".length());
            }
        }
        JsonObject info = new Gson().fromJson(new String(Files.readAllBytes(updateFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        info.addProperty("updateExists", compare(version, info.get("latestVersion").getAsString()) < 0);
        StandInServer.sendJson(exchange, 200, info.toString());
    }

    /** Negative when a is older than b; a part that is missing or not a number counts as 0. */
    static int compare(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Integer.compare(number(as, i), number(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return (i < parts.length) ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
