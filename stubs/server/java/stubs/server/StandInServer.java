// Stand-in for the app's content and account servers (not available to this project): serves the
// files of a data folder by path, and answers the POST calls that handlers are added for.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET /bbwa/issues.json answers the file data/bbwa/issues.json. In text files (json, xml, txt,
 * html) the marker {{server}} becomes the server's own address, e.g. http://localhost:8080, so
 * the data can name its images and media wherever the server runs.
 *
 * Other calls go to handlers added by exact path with {@link #addHandler}.
 *
 * Start: java stubs.server.StandInServer DATA_DIR PORT (port 0 takes any free port).
 */
public class StandInServer {
    public static final String SERVER_MARKER = "{{server}}";

    private final HttpServer server;
    private final File dataDir;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<String, HttpHandler>();

    private StandInServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.setExecutor(executor);
    }

    public static StandInServer start(File dataDir, int port) throws IOException {
        StandInServer standInServer = new StandInServer(dataDir, port);
        standInServer.server.start();
        return standInServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address of the server, e.g. http://localhost:8080.
     */
    public String getAddress() {
        return "http://localhost:" + getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /**
     * The JSON array in the named file of each data folder that ships one, by folder name.
     */
    public Map<String, JsonArray> readArrayPerFolder(String fileName) throws IOException {
        Map<String, JsonArray> arrays = new TreeMap<>();
        File[] folders = dataDir.listFiles();
        if (folders != null) {
            for (File folder : folders) {
                File file = new File(folder, fileName);
                if (file.isFile()) {
                    String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    arrays.put(folder.getName(), new Gson().fromJson(json, JsonArray.class));
                }
            }
        }
        return arrays;
    }

    /**
     * Answers every call to this exact path (e.g. "/bbwa/login/email") with the handler.
     */
    public void addHandler(String path, HttpHandler handler) {
        handlers.put(path, handler);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            HttpHandler handler = handlers.get(path);
            if (handler != null) {
                handler.handle(exchange);
            } else if ("GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
            } else {
                send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(dataDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(dataDir.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String contentType = contentType(file.getName());
        byte[] body = Files.readAllBytes(file.toPath());
        if (contentType.startsWith("text/") || contentType.startsWith("application/json")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String address = (host != null) ? "http://" + host : getAddress();
            body = new String(body, StandardCharsets.UTF_8).replace(SERVER_MARKER, address).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, 200, contentType, body);
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".zip") || lower.endsWith(".hpub")) return "application/zip";
        return "application/octet-stream";
    }

    /**
     * Sends a whole answer; a HEAD request gets the headers only.
     */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: StandInServer DATA_DIR PORT");
            System.exit(2);
        }
        StandInServer standInServer = start(new File(args[0]), Integer.parseInt(args[1]));
        LoginHandler.install(standInServer);
        GcmRegistrationHandler.install(standInServer);
        Core2AccountHandler.install(standInServer);
        PrintSubHandler.install(standInServer);
        SecretUnlockHandler.install(standInServer);
        ActivationHandler.install(standInServer);
        UpdateHandler.install(standInServer);
        System.out.println("Serving " + standInServer.getDataDir() + " at " + standInServer.getAddress());
    }
}
