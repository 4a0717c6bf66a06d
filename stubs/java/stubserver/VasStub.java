/*
 * Stand-in for the VAS 3G sign-in and subscription server: takes the app's encrypted actions on
 * POST /sdp/resource/mtni/3g/action, checks X-Token, and answers from its own state: activations,
 * the banner, and the invite program (scores, invited friends, rewards claimed, invitation codes).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    /** The banner message served; a test may replace it. */
    public String banner;
    /**
     * The phone whose line the requests come over, which the operator's network tells the real
     * server (getRewardList names no user): the last activated one, or a test's.
     */
    public String line;
    private final Map<String, Participant> participants = new HashMap<>();
    /** Invitation codes and the phones they invite to. */
    private final Map<String, String> codes = new HashMap<>();

    /** A user's standing in the invite program. */
    static class Participant {
        int score, total;
        boolean referred;
        String code;
        final List<String> invited = new ArrayList<>();
        final Set<String> claimed = new HashSet<>();
    }

    VasStub(String token) {
        this.token = token;
        data = gson.fromJson(new InputStreamReader(
                VasStub.class.getResourceAsStream("/stubs/vas.json"), StandardCharsets.UTF_8), JsonObject.class);
        forceUpdate = data.getAsJsonObject("forceUpdate");
        banner = data.get("banner").getAsString();
    }

    void handle(HttpExchange exchange) throws IOException {
        if (!token.equals(exchange.getRequestHeaders().getFirst("X-Token"))) {
            LocalServer.send(exchange, HttpURLConnection.HTTP_FORBIDDEN, result(false, "Invalid token").toString());
            return;
        }
        JsonObject request;
        try {
            String form = new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8);
            request = gson.fromJson(decrypt(LocalServer.parseForm(form).get("data")), JsonObject.class);
        } catch (Exception e) {
            LocalServer.send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, result(false, "Bad data").toString());
            return;
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(request.get("action").getAsString(), request.getAsJsonObject("data"));
        }
        LocalServer.send(exchange, HttpURLConnection.HTTP_OK, answer.toString());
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
                activated.put(param(params, "deviceId"), line = param(params, "phoneNumber"));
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
                return result(true, banner);
            case "checkInvite":
                return activated.containsValue(param(params, "phoneNumber"))
                        ? result(true, "Invite open") : result(false, "Not a subscriber");
            case "getRewardList":
                return line == null ? result(false, "Unknown line") : rewardList(line);
            case "claimReward":
                return claim(param(params, "phoneNumber"), param(params, "rewardCode"));
            case "get-invitation-link": {
                String phone = param(params, "phoneNumber");
                if (!activated.containsValue(phone)) {
                    return result(false, "Not a subscriber");
                }
                Participant participant = participant(phone);
                if (participant.code == null) {
                    participant.code = String.valueOf(1001 + codes.size());
                    codes.put(participant.code, phone);
                }
                return result(true, String.format(data.get("inviteLink").getAsString(), participant.code));
            }
            case "save-invite": {
                String phone = activated.get(param(params, "deviceId"));
                String inviter = codes.get(param(params, "referralCode"));
                if (phone == null) {
                    return result(false, "Not subscribed");
                }
                if (inviter == null || inviter.equals(phone)) {
                    return result(false, "Invalid code");
                }
                if (participant(phone).referred) {
                    return result(false, "A code is already saved");
                }
                participant(phone).referred = true;
                Participant friend = participant(inviter);
                friend.invited.add(phone);
                friend.score += data.get("inviteScore").getAsInt();
                friend.total += data.get("inviteScore").getAsInt();
                return result(true, "Code saved");
            }
            default:
                return result(false, "Unknown action");
        }
    }

    private Participant participant(String phone) {
        return participants.computeIfAbsent(phone, p -> new Participant());
    }

    /** 1 plus the number of users with a higher total. */
    private int rank(Participant participant) {
        int rank = 1;
        for (Participant other : participants.values()) {
            if (other.total > participant.total) {
                rank++;
            }
        }
        return rank;
    }

    private boolean reached(Participant participant, JsonObject reward) {
        int goal = reward.get("goal").getAsInt();
        switch (reward.get("kind").getAsString()) {
            case "friends":
                return participant.invited.size() >= goal;
            case "rank":
                return participant.total > 0 && rank(participant) <= goal;
            default:
                return participant.score >= goal;
        }
    }

    /** The standing and the rewards not yet claimed. */
    private JsonObject rewardList(String phone) {
        Participant participant = participant(phone);
        JsonArray rewards = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("rewards")) {
            JsonObject reward = element.getAsJsonObject().deepCopy();
            if (!participant.claimed.contains(reward.get("code").getAsString())) {
                reward.addProperty("reached", reached(participant, reward));
                rewards.add(reward);
            }
        }
        JsonObject answer = result(true, null);
        answer.addProperty("currentScore", participant.score);
        answer.addProperty("totalScore", participant.total);
        answer.addProperty("rank", rank(participant));
        answer.addProperty("invitedFriends", participant.invited.size());
        answer.add("rewards", rewards);
        return answer;
    }

    /** A reached reward is claimed once; a score reward spends its points. */
    private JsonObject claim(String phone, String code) {
        Participant participant = participant(phone);
        for (JsonElement element : data.getAsJsonArray("rewards")) {
            JsonObject reward = element.getAsJsonObject();
            if (reward.get("code").getAsString().equals(code)) {
                if (participant.claimed.contains(code)) {
                    return result(false, "Already claimed");
                }
                if (!reached(participant, reward)) {
                    return result(false, "Not reached yet");
                }
                if (reward.get("kind").getAsString().equals("score")) {
                    participant.score -= reward.get("goal").getAsInt();
                }
                participant.claimed.add(code);
                return result(true, "Claimed: " + reward.get("title").getAsString());
            }
        }
        return result(false, "Unknown reward");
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
