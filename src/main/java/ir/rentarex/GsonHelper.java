package ir.rentarex;

import com.google.a.f_2;
import com.google.a.g_2;
import com.google.a.t;

import java.lang.reflect.Type;

/**
 * One converter is built once and shared by all calls.
 */
public class GsonHelper {

    private static f_2 gson
            = new g_2().a().b();

    /**
     * Returns null when gson.a throws t, so null can mean malformed input as well as a JSON null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.a(json, type);
        } catch (t e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.a(json, type);
        } catch (t e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.a(object);
    }
}
