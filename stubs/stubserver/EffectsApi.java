// Stand-in for the app's backend: text to speech (espeak-ng), the professional voice effects
// (sox), voice uploads and the works list, dub earnings and cash-outs, and the stamps reward check.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EffectsApi {

    static void register(Api api) {
        api.on("api/text_to_speech", c -> speech(api, c));
        api.on("api/professional_effect", c -> effect(api, c));
        api.on("api/upload", c -> upload(api, c));
        api.on("api/works", c -> userList(api, c, "works"));
        // dub earnings: the caller's total and cash-outs, as kept in the state
        api.on("api/dub_benefit", c -> {
            JsonObject benefit = new JsonObject();
            JsonElement total = api.store.map("benefits").get(c.user().get("userId").getAsString());
            benefit.addProperty("total", total == null ? "0" : total.getAsString());
            return benefit;
        });
        api.on("api/cash_out_history", c -> userList(api, c, "cash_outs"));
        api.on("api/luckdraw/check", c -> check(api, c));
    }

    /** The caller's list in a keyed collection; empty when none was kept. */
    static JsonArray userList(Api api, Api.Call c, String name) throws Api.ApiError {
        JsonArray list = api.store.map(name).getAsJsonArray(c.user().get("userId").getAsString());
        return list == null ? new JsonArray() : list;
    }

    /** {source, effectId, text}: the text read by the effect's voice, as 16 kHz mono WAV {"audio": base64}. */
    static Object speech(Api api, Api.Call c) throws Api.ApiError {
        JsonObject data = api.data("effects.json");
        String text = c.str("text", "").trim();
        if (text.isEmpty() || text.length() > data.get("maxTextLength").getAsInt()) throw new Api.ApiError(-1, "文字为空或太长");
        JsonObject voice = data.getAsJsonObject("tts").getAsJsonObject(c.str("effectId", "0"));
        if (voice == null) throw new Api.ApiError(-1, "没有这个声音");
        File raw = temp(".wav"), out = temp(".wav");
        try {
            run("espeak-ng", "-v", voice.get("voice").getAsString(), "-p", voice.get("pitch").getAsString(),
                    "-s", voice.get("speed").getAsString(), "-w", raw.getPath(), text);
            sox(raw, out, "professional".equals(c.str("source", "")) ? data.getAsJsonArray("professionalFinish") : new JsonArray());
            return audio(out);
        } finally {
            raw.delete();
            out.delete();
        }
    }

    /** {effectId, audio}: the clip through the effect's sox chain, {"audio": base64 16 kHz mono WAV}. */
    static Object effect(Api api, Api.Call c) throws Api.ApiError {
        JsonArray chain = api.data("effects.json").getAsJsonObject("effects").getAsJsonArray(c.str("effectId", ""));
        if (chain == null) throw new Api.ApiError(-1, "没有这个音效");
        File in = temp(".wav"), out = temp(".wav");
        try {
            Files.write(in.toPath(), Base64.getDecoder().decode(c.str("audio", "")));
            sox(in, out, chain);
            return audio(out);
        } catch (java.io.IOException | IllegalArgumentException e) {
            throw new Api.ApiError(-1, "音频无法处理");
        } finally {
            in.delete();
            out.delete();
        }
    }

    /** {vn: file, cn: category, pn: name}: kept as one of the caller's works. */
    static Object upload(Api api, Api.Call c) throws Api.ApiError {
        String id = c.user().get("userId").getAsString();
        String name = c.str("pn", "").trim(), category = c.str("cn", "").trim();
        if (name.isEmpty() || category.isEmpty()) throw new Api.ApiError(-1, "名称和分类不能为空");
        JsonObject w = new JsonObject();
        w.addProperty("name", name);
        w.addProperty("category", category);
        w.addProperty("voiceName", c.str("vn", ""));
        w.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        api.store.list("works", id).add(w);
        return "";
    }

    /**
     * {scret}: "adid,userId,millis" encrypted with the user's secret key (AES under its MD5, Base64,
     * URL-encoded). A fresh, unused ad id earns the user one draw.
     */
    static Object check(Api api, Api.Call c) throws Api.ApiError {
        String scret = c.str("scret", "");
        for (Map.Entry<String, JsonElement> e : api.store.map("users").entrySet()) {
            JsonObject user = e.getValue().getAsJsonObject();
            String[] parts = decrypt(scret, user.has("secretKey") ? user.get("secretKey").getAsString() : null);
            String id = user.get("userId").getAsString();
            if (parts == null || parts.length != 3 || !parts[1].equals(id)) continue;
            long age = System.currentTimeMillis() - Long.parseLong(parts[2]);
            JsonObject used = api.store.map("usedAdIds");
            if (age < 0 || age > 30 * 60 * 1000 || used.has(parts[0])) throw new Api.ApiError(-1, "校验失败");
            used.addProperty(parts[0], id);
            JsonObject draws = api.store.map("draws");
            draws.addProperty(id, (draws.has(id) ? draws.get(id).getAsInt() : 0) + 1);
            JsonObject r = new JsonObject();
            r.addProperty("draws", draws.get(id).getAsInt());
            return r;
        }
        throw new Api.ApiError(-1, "校验失败");
    }

    private static String[] decrypt(String scret, String key) {
        if (key == null || scret.isEmpty()) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(scret, "UTF-8")));
            return new String(plain, "UTF-8").split(",");
        } catch (Exception e) {
            return null;
        }
    }

    /** Converts in to 16 kHz mono 16-bit WAV at out, through the sox effects given. */
    private static void sox(File in, File out, JsonArray effects) throws Api.ApiError {
        List<String> sox = new ArrayList<>(Arrays.asList("sox", in.getPath(), "-r", "16000", "-c", "1", "-b", "16", out.getPath()));
        for (JsonElement e : effects) sox.add(e.getAsString());
        run(sox.toArray(new String[0]));
    }

    private static JsonObject audio(File wav) throws Api.ApiError {
        try {
            JsonObject r = new JsonObject();
            r.addProperty("audio", Base64.getEncoder().encodeToString(Files.readAllBytes(wav.toPath())));
            return r;
        } catch (java.io.IOException e) {
            throw new Api.ApiError(-1, "音频无法读取");
        }
    }

    private static File temp(String suffix) throws Api.ApiError {
        try {
            return File.createTempFile("stubserver", suffix);
        } catch (java.io.IOException e) {
            throw new Api.ApiError(-1, e.getMessage());
        }
    }

    private static void run(String... command) throws Api.ApiError {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new Api.ApiError(-1, command[0] + " failed: " + output.trim());
        } catch (java.io.IOException | InterruptedException e) {
            throw new Api.ApiError(-1, command[0] + " failed: " + e.getMessage());
        }
    }
}
