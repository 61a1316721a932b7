// Stand-in for the app's backend: the server's state (users, grants, likes, uploads, reports,
// orders...) as named JSON collections in memory, written to a state file after each call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class JsonStore {

    private final File file;
    private final JsonObject root;

    public JsonStore(File file) throws IOException {
        this.file = file;
        root = file.isFile()
                ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
    }

    /** A keyed collection, e.g. "users" (by deviceId) or "grants" (by user id). */
    public JsonObject map(String name) {
        if (!root.has(name)) root.add(name, new JsonObject());
        return root.getAsJsonObject(name);
    }

    /** A list collection, e.g. "reports". */
    public JsonArray list(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    /** A list under one key of a keyed collection, e.g. the "works" of a user id; made on first use. */
    public JsonArray list(String name, String key) {
        JsonObject map = map(name);
        if (!map.has(key)) map.add(key, new JsonArray());
        return map.getAsJsonArray(key);
    }

    /** The next number of a sequence, starting at start. */
    public long nextId(String sequence, long start) {
        JsonObject seq = map("sequences");
        JsonElement last = seq.get(sequence);
        long id = last == null ? start : last.getAsLong() + 1;
        seq.addProperty(sequence, id);
        return id;
    }

    public void save() {
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), Api.GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("state not saved: " + e);
        }
    }
}
