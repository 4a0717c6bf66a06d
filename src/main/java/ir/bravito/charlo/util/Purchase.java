/*
 * Parses the purchase JSON once in the constructor. It keeps the raw string and the signature,
 * which verification needs unchanged, next to the token and phone taken from the JSON.
 */
package ir.bravito.charlo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String token;
    private final String phone;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // optString with a null fallback gives null, not an empty string, when the key is absent.
        token = json.optString("purchaseToken", null);
        phone = json.optString("phone", null);
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
