package app.json.parser;

import com.google.gson.Gson;

/**
 * JSON text to and from objects (their fields) and maps, on Gson.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /** null for null text. */
    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
