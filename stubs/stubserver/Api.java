// Stand-in for the app's backend: the path registry, request dispatch and reply envelope of the
// app <-> server protocol (POST base + path, JSON body, "token" header; reply {error, message, data}).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Api {

    /** One endpoint: returns the reply's data (null, "" or any JSON value). */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** Ends a call with a non-zero error code (401 = unknown token, -1 = failure). */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its JSON body, its token and the reply message. */
    public static class Call {
        public final JsonObject body;
        public final String token;
        public String message = "success";
        final Users users;

        Call(JsonObject body, String token, Users users) {
            this.body = body;
            this.token = token;
            this.users = users;
        }

        public String str(String key, String def) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? def : e.getAsString();
        }

        /** The caller's user; a missing or unknown token gives error 401. */
        public JsonObject user() throws ApiError {
            JsonObject u = token == null ? null : users.byToken(token);
            if (u == null) throw new ApiError(401, "token invalid");
            return u;
        }

        /** The caller's user, or null without a token; an unknown token still gives 401. */
        public JsonObject userIfAny() throws ApiError {
            return token == null || token.isEmpty() ? null : user();
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final JsonStore store;
    public final File dataDir;
    public final Users users;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, JsonObject> dataFiles = new HashMap<>();
    private String base = "";

    public Api(JsonStore store, File dataDir) {
        this.store = store;
        this.dataDir = dataDir;
        this.users = new Users(store);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /**
     * A JSON file of the data dir, read on first use; "{base}" in it becomes this server's address.
     * Each call gets its own copy, which the handler may change.
     */
    public JsonObject data(String name) throws ApiError {
        JsonObject data = dataFiles.get(name);
        if (data == null) {
            try {
                data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                        StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new ApiError(-1, "data file " + name + ": " + e.getMessage());
            }
            dataFiles.put(name, data);
        }
        return data.deepCopy();
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port + "/";
        server.createContext("/files/", this::serveFile);
        server.createContext("/", this::serveApi);
        server.start();
        return server;
    }

    private void serveApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Handler handler = handlers.get(path);
        if (handler == null) {
            send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        synchronized (store) {
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonElement body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                if (!body.isJsonObject()) throw new ApiError(-1, "body must be a JSON object");
                Call call = new Call(body.getAsJsonObject(), ex.getRequestHeaders().getFirst("token"), users);
                JsonElement data = GSON.toJsonTree(handler.handle(call));
                store.save();
                reply = envelope(0, call.message, data);
            } catch (ApiError e) {
                reply = envelope(e.code, e.getMessage(), JsonNull.INSTANCE);
            } catch (RuntimeException e) {
                reply = envelope(-1, "bad request: " + e.getMessage(), JsonNull.INSTANCE);
            }
        }
        System.out.println(path + " -> " + reply.get("error") + " " + reply.get("message").getAsString());
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The reply envelope; data is JsonNull for no data. */
    private static JsonObject envelope(int error, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File dir = new File(dataDir, "files");
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
