/*
 * Stand-in for the in-app store's web services: answers the ws/ paths StoreService posts (the
 * multipart field "param"; headers ticket, stan, sign, callerId). It registers phone numbers with
 * an SMS code a test can read, verifies them into tickets, checks each ticketed request's
 * signature against the key the account verified with, and keeps accounts, the items of
 * stubs/data/store.json, factors, purchases and consumption. It answers unpaid: the operator
 * never confirms a factor's payment, so only a test's own markPaid call makes an item paid.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StoreStub {
    private final Gson gson = new Gson();
    private final JsonObject items;
    private final Random random = new Random();
    /** Signs purchase data; its public half is given to no one. */
    private final KeyPair storeKey;
    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    private final Map<Long, JsonObject> factors = new HashMap<>();
    private long nextId = 1;

    static class Account {
        final String phone;
        String userName, publicKey;
        boolean verified;
        final List<JsonObject> purchases = new ArrayList<>();

        Account(String phone) {
            this.phone = phone;
        }
    }

    StoreStub() throws IOException {
        items = gson.fromJson(new InputStreamReader(
                StoreStub.class.getResourceAsStream("/stubs/store.json"), StandardCharsets.UTF_8), JsonObject.class);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        String param = formField(new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8),
                headers.getFirst("Content-Type"), "param");
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring(1), param,
                    param != null ? gson.fromJson(param, JsonObject.class) : new JsonObject(), headers);
        }
        LocalServer.send(exchange, HttpURLConnection.HTTP_OK, answer.toString());
    }

    /** Marks an item paid for the account of a phone number: a test's own call, nothing else does. */
    public synchronized void markPaid(String phone, String packageName, String sku) {
        JsonObject data = new JsonObject();
        data.addProperty("orderId", String.valueOf(nextId++));
        data.addProperty("packageName", packageName);
        data.addProperty("productId", sku);
        data.addProperty("purchaseTime", System.currentTimeMillis());
        data.addProperty("purchaseState", 0);
        data.addProperty("purchaseToken", UUID.randomUUID().toString());
        data.addProperty("phone", phone);
        accounts.computeIfAbsent(phone, Account::new).purchases.add(data);
    }

    JsonObject answer(String path, String param, JsonObject request, Headers headers) {
        String packageName = text(request, "packageName");
        if (packageName != null && !packageName.equals(headers.getFirst("callerId"))) {
            return error(255, "The package is not the caller");
        }
        switch (path) {
            case "ws/account/msisdn":
                // The operator's number is not known here, so none is offered.
                return new JsonObject();
            case "ws/inApp2/skuDetails": {
                JsonObject answer = new JsonObject();
                JsonArray skus = new JsonArray();
                for (JsonElement sku : gson.fromJson(text(request, "skuList"), JsonArray.class)) {
                    JsonObject item = item(packageName, sku.getAsString());
                    if (item != null && item.get("type").getAsString().equals(text(request, "type"))) {
                        JsonObject details = new JsonObject();
                        details.addProperty("productId", sku.getAsString());
                        details.add("type", item.get("type"));
                        details.addProperty("price", item.get("cost").getAsLong() / 10 + " Toman");
                        details.add("title", item.get("title"));
                        details.add("description", item.get("description"));
                        skus.add(details.toString());
                    }
                }
                answer.add("skus", skus);
                return answer;
            }
            case "ws/mtn/regsign": {
                if (!signed(param, null, headers, text(request, "publicKey"))) {
                    return error(401, "Bad signature");
                }
                String phone = text(request, "mtnNum");
                if (phone == null || !phone.matches("09\\d{9}")) {
                    return error(256, "Invalid mobile number");
                }
                Account account = accounts.computeIfAbsent(phone, Account::new);
                smsCodes.put(phone, String.format("%05d", random.nextInt(100000)));
                JsonObject answer = new JsonObject();
                answer.addProperty("userName", account.userName);
                return answer;
            }
            case "ws/mtn/verifysign": {
                String phone = text(request, "mtnNum");
                Account account = accounts.get(phone);
                if (!signed(param, null, headers, text(request, "publicKey"))) {
                    return error(401, "Bad signature");
                }
                if (account == null || !smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(text(request, "mtnCode"))
                        || (account.userName != null && !account.userName.equals(text(request, "username")))) {
                    return error(256, "Wrong verification code");
                }
                smsCodes.remove(phone);
                account.verified = true;
                account.publicKey = text(request, "publicKey");
                if (account.userName == null) {
                    account.userName = "user" + nextId++;
                }
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, account);
                JsonObject answer = new JsonObject();
                answer.addProperty("ticket", ticket);
                return answer;
            }
        }
        String ticket = headers.getFirst("ticket");
        Account account = ticket != null ? tickets.get(ticket) : null;
        if ((ticket != null || !path.equals("ws/inApp2/query"))
                && (account == null || !signed(param, ticket, headers, account.publicKey))) {
            return error(401, "Not signed in");
        }
        switch (path) {
            case "ws/inApp2/query": {
                JsonObject item = item(packageName, text(request, "sku"));
                if (item == null || !item.get("type").getAsString().equals(text(request, "type"))) {
                    return error(254, "No such item");
                }
                JsonObject answer = new JsonObject();
                for (String key : new String[]{"articleId", "title", "renewable", "producerTitle", "description", "cost"}) {
                    answer.add(key, item.get(key));
                }
                answer.add("type", item.get("contentType"));
                JsonObject purchase = account != null ? purchase(account, packageName, text(request, "sku"), null) : null;
                answer.addProperty("paid", purchase != null);
                if (purchase != null) {
                    answer.addProperty("shortDesc", purchase.toString());
                    answer.addProperty("author", storeSignature(purchase.toString()));
                }
                return answer;
            }
            case "ws/account/query": {
                JsonObject answer = new JsonObject();
                answer.addProperty("mtnNum", account.phone);
                answer.addProperty("mtnVerify", account.verified);
                answer.addProperty("userCode", account.userName);
                return answer;
            }
            case "ws/factor/make": {
                long articleId = request.get("articleId").getAsLong();
                for (Map.Entry<String, JsonElement> app : items.entrySet()) {
                    for (Map.Entry<String, JsonElement> item : app.getValue().getAsJsonObject().entrySet()) {
                        if (item.getValue().getAsJsonObject().get("articleId").getAsLong() == articleId) {
                            JsonObject factor = request.deepCopy();
                            factor.addProperty("phone", account.phone);
                            long factorId = nextId++;
                            factors.put(factorId, factor);
                            JsonObject answer = new JsonObject();
                            answer.addProperty("factorId", factorId);
                            return answer;
                        }
                    }
                }
                return error(254, "No such item");
            }
            case "ws/factor/payByMtn": {
                JsonObject factor = factors.get(request.get("factorId").getAsLong());
                if (factor == null || !factor.get("phone").getAsString().equals(account.phone)) {
                    return error(254, "No such factor");
                }
                return error(256, "The operator did not confirm the payment.");
            }
            case "ws/inApp2/purchases": {
                JsonArray skus = new JsonArray(), purchases = new JsonArray(), signatures = new JsonArray();
                for (JsonObject purchase : account.purchases) {
                    JsonObject item = item(packageName, purchase.get("productId").getAsString());
                    if (purchase.get("packageName").getAsString().equals(packageName) && item != null
                            && item.get("type").getAsString().equals(text(request, "type"))) {
                        skus.add(purchase.get("productId"));
                        purchases.add(purchase.toString());
                        signatures.add(storeSignature(purchase.toString()));
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("skus", skus);
                answer.add("purchases", purchases);
                answer.add("signatures", signatures);
                return answer;
            }
            case "ws/inApp2/consumePurchase": {
                JsonObject purchase = purchase(account, packageName, null, text(request, "purchaseToken"));
                if (purchase == null) {
                    return error(258, "Not owned");
                }
                account.purchases.remove(purchase);
                return new JsonObject();
            }
        }
        return error(404, "No such service");
    }

    private JsonObject item(String packageName, String sku) {
        JsonObject app = packageName != null ? items.getAsJsonObject(packageName) : null;
        return app != null && sku != null ? app.getAsJsonObject(sku) : null;
    }

    private static JsonObject purchase(Account account, String packageName, String sku, String token) {
        for (JsonObject purchase : account.purchases) {
            if (purchase.get("packageName").getAsString().equals(packageName)
                    && (sku == null || purchase.get("productId").getAsString().equals(sku))
                    && (token == null || purchase.get("purchaseToken").getAsString().equals(token))) {
                return purchase;
            }
        }
        return null;
    }

    /** Checks the sign header: SHA256withRSA over param, ticket and stan, as the client signs. */
    private static boolean signed(String param, String ticket, Headers headers, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            for (String part : new String[]{param, ticket, headers.getFirst("stan")}) {
                if (part != null) {
                    verifier.update(part.getBytes(StandardCharsets.UTF_8));
                }
            }
            return verifier.verify(Base64.getDecoder().decode(headers.getFirst("sign")));
        } catch (Exception e) {
            return false;
        }
    }

    private String storeSignature(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(storeKey.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(int code, String detail) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorDetail", detail);
        return answer;
    }

    /** The value of one field of a multipart/form-data body, or null. */
    static String formField(String body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : body.split(boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                return part.substring(start + 4, part.lastIndexOf("\r\n"));
            }
        }
        return null;
    }
}
