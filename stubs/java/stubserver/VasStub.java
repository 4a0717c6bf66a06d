/*
 * Stand-in for the VAS 3G sign-in and subscription server: takes the app's encrypted actions on
 * POST /sdp/resource/mtni/3g/action, checks X-Token, and answers from its own state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VasStub {
    private static final byte[] KEY = "vas3g-data-key16".getBytes(StandardCharsets.UTF_8);

    /** The X-Token it accepts; a test may change it to see requests refused. */
    public String token;
    private final Gson gson = new Gson();
    private final JsonObject data;
    /** Activated device ids (purchase tokens) and their phone numbers. */
    public final Map<String, String> activated = new HashMap<>();
    /** The answer to isForceUpdate; a test may replace it. */
    public JsonObject forceUpdate;

    VasStub(String token) {
        this.token = token;
        data = gson.fromJson(new InputStreamReader(
                VasStub.class.getResourceAsStream("/stubs/vas.json"), StandardCharsets.UTF_8), JsonObject.class);
        forceUpdate = data.getAsJsonObject("forceUpdate");
    }

    void handle(HttpExchange exchange) throws IOException {
        if (!token.equals(exchange.getRequestHeaders().getFirst("X-Token"))) {
            LocalServer.send(exchange, 403, result(false, "Invalid token").toString());
            return;
        }
        JsonObject request;
        try {
            String form = new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8);
            request = gson.fromJson(decrypt(LocalServer.parseForm(form).get("data")), JsonObject.class);
        } catch (Exception e) {
            LocalServer.send(exchange, 400, result(false, "Bad data").toString());
            return;
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(request.get("action").getAsString(), request.getAsJsonObject("data"));
        }
        LocalServer.send(exchange, 200, answer.toString());
    }

    JsonObject answer(String action, JsonObject params) {
        switch (action) {
            case "isForceUpdate":
                return forceUpdate;
            case "authenticate": {
                JsonObject answer = result(true, null);
                answer.addProperty("authenticated", activated.containsKey(param(params, "deviceId")));
                return answer;
            }
            case "activateByPhone":
                activated.put(param(params, "deviceId"), param(params, "phoneNumber"));
                return result(true, "Activated");
            case "signOut":
                return activated.remove(param(params, "deviceId")) != null
                        ? result(true, "Signed out") : result(false, "Not signed in");
            case "getMessage": {
                JsonObject messages = data.getAsJsonObject("messages");
                String code = param(params, "messageCode");
                return messages.has(code) ? result(true, messages.get(code).getAsString())
                        : result(false, "Unknown message");
            }
            case "getBanner":
                return result(true, data.get("banner").getAsString());
            default:
                return result(false, "Unknown action");
        }
    }

    static String param(JsonObject params, String name) {
        return params != null && params.has(name) ? params.get(name).getAsString() : null;
    }

    static JsonObject result(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        return result;
    }

    static String decrypt(String data) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                new IvParameterSpec(Arrays.copyOf(bytes, 16)));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }
}
