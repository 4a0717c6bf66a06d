/*
 * Sends each service request asynchronously through one shared Retrofit client. Every public
 * method follows the same sequence: read the token from the app's manifest meta-data, fill a map
 * with the method's own arguments plus a fresh requestId and requestTime, pass the map with an
 * action name to buildRequestData to get the encrypted payload, then enqueue the matching Vas3gApi
 * call with the caller's callback. The methods return at once and the outcome reaches the callback
 * later. Failure to read the token is the only error raised synchronously, as Vas3gException. The
 * static fields are built once when the class loads and are shared by all calls.
 */
package com.zalsavik.vas3gapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalsavik.vas3gapi.callback.ActivateCallback;
import com.zalsavik.vas3gapi.callback.CheckInviteCallback;
import com.zalsavik.vas3gapi.callback.ForceUpdateCallback;
import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.callback.ResultCallback;
import com.zalsavik.vas3gapi.callback.RewardListCallback;
import com.zalsavik.vas3gapi.exception.Vas3gException;
import com.zalsavik.vas3gapi.util.CryptoConfig;
import com.zalsavik.vas3gapi.util.Encryptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Vas3gApiServices {

    // HTTP client with 60 second timeouts
    static OkHttpClient httpClient = new OkHttpClient()
            .newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Default Gson with no custom settings; the response converter uses it, so entity fields are
     * matched to JSON keys by Gson's default rules.
     */
    static Gson gson = new GsonBuilder()
            .create();

    /**
     * Static fields initialize in textual order, so this must stay below httpClient and gson,
     * which it uses. The base URL is read from the vas3g.baseUrl system property once, at class
     * load, so setting the property later has no effect. The endpoint paths in Vas3gApi begin with
     * a slash, so Retrofit resolves them against the host root and drops any path in the base URL.
     */
    static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("vas3g.baseUrl", "http://service.example:8080"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build();

    /**
     * Created once and reused by every method below.
     */
    static Vas3gApi apiService = retrofit.create(Vas3gApi.class);



    /**
     * Asks whether the app must update for the given platform. The callback receives an
     * ApplicationForceUpdate, and on Android Retrofit delivers the result on the main thread.
     */
    public static void isForceUpdateAsync(
            Context context,
            String platform,
            ForceUpdateCallback callback
    ) throws Vas3gException {

        try {
            Log.e("Vas3gAPIServices", "isForceUpdateAsync.request: platform<"+platform+">");

            // The token comes from a meta-data entry named token in the app's manifest. If the app
            // has no meta-data at all, metaData is null and this dereference throws
            // NullPointerException, which the catch below turns into Vas3gException, as it does a
            // failed package lookup.
            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            // Each request carries a new random requestId and the current time as milliseconds
            // since the epoch in decimal, so two calls with the same arguments still produce
            // different payloads.
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("platform", platform);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            // The action string selects the server operation and is the only thing that tells this
            // request apart from the others sharing the endpoint.
            String data = buildRequestData("isForceUpdate", parameters);

            // enqueue returns immediately; the response or a network failure goes to the callback,
            // never to this method's caller.
            apiService.isForceUpdate(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            // Both caught failures get the same message, and the original cause is not attached.
            throw new Vas3gException("Token not found.");
        }
    }


    /**
     * Authenticates the device by deviceId. The response type is Vas3gService, so ResultCallback
     * must be a callback for that type; signOutAsync uses it the same way.
     */
    public static void authenticateAsync(
            Context context,
            String deviceId,
            ResultCallback callback
            ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "authenticateAsync.request: deviceId<"+deviceId+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("deviceId", deviceId);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("authenticate", parameters);
            Log.e("Vas3gAPIServices", "authenticateAsync: data<"+data+">");

            apiService.authenticate(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }


    public static void signOutAsync(
            Context context,
            String deviceId,
            ResultCallback callback
            ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "signOutAsync: deviceId<"+deviceId+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("deviceId", deviceId);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("signOut", parameters);

            apiService.signOut(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }


    /**
     * The phone number goes into the map under the key phoneNumber, not under the parameter name
     * phoneNo.
     */
    public static void activateByPhoneAsync(
            Context context,
            String phoneNo,
            String deviceId,
            ActivateCallback callback
    ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "activateByPhoneAsync.request: phoneNumber<"+phoneNo+"> deviceId<"+deviceId+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("deviceId", deviceId);
            parameters.put("phoneNumber", phoneNo);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("activateByPhone", parameters);

            apiService.activateByPhone(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }


    /**
     * getMessage and the four later methods that take a MessageCallback all return Call<Result>,
     * so one callback type covers them.
     */
    public static void getMessageAsync(
            Context context,
            String messageCode,
            MessageCallback callback
    ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "getMessageAsync.request: messageCode<"+messageCode+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("messageCode", messageCode);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("getMessage", parameters);

            apiService.getMessage(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }


    public static void getBannerAsync(
            Context context,
            MessageCallback callback
    ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "getBannerAsync.request: <>");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<String, String>();
            // This request has no caller arguments, so a fixed entry whose key and value are both
            // params goes in beside requestId and requestTime; getRewardListAsync does the same.
            parameters.put("params", "params");
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("getBanner", parameters);

            apiService.getBanner(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }


    public static void checkInviteAsync(
            Context context,
            String phoneNumber,
            CheckInviteCallback callback
            ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "checkInviteAsync.request: phoneNumber<"+phoneNumber+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("phoneNumber", phoneNumber);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("checkInvite", parameters);

            apiService.checkInvite(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }


    public static void getRewardListAsync(
            Context context,
            RewardListCallback callback
            ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "getRewardListAsync.request: <>");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("params", "params");
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("getRewardList", parameters);

            apiService.getRewardList(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }


    /**
     * A null phoneNumber or rewardCode is still put into the map, and Gson's default serialization
     * then leaves that key out of the JSON.
     */
    public static void claimRewardAsync(
            Context context,
            String phoneNumber,
            String rewardCode,
            MessageCallback callback
            ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "claimRewardAsync.request: phoneNumber<"+phoneNumber+"> rewardCode<"+rewardCode+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("phoneNumber", phoneNumber);
            parameters.put("rewardCode", rewardCode);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("claimReward", parameters);

            apiService.claimReward(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }



    public static void getInvitationLinkAsync(
            Context context,
            String phoneNumber,
            MessageCallback callback
    ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "getInvitationLinkAsync.request: phoneNumber<"+phoneNumber+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("phoneNumber", phoneNumber);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            // This action name is hyphenated, unlike the camelCase names above, and is sent
            // exactly as written; save-invite below follows the same form.
            String data = buildRequestData("get-invitation-link", parameters);

            apiService.getInvitationLink(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }



    public static void saveInviteAsync(
            Context context,
            String deviceId,
            String referralCode,
            MessageCallback callback
            ) throws Vas3gException{

        try {
            Log.e("Vas3gAPIServices", "saveInviteAsync.request: deviceId<"+deviceId+"> referralCode<"+referralCode+">");

            String token = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData.getString("token");

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("deviceId", deviceId);
            parameters.put("referralCode", referralCode);
            parameters.put("requestId", String.valueOf(UUID.randomUUID()));
            parameters.put("requestTime", String.valueOf(System.currentTimeMillis()));

            String data = buildRequestData("save-invite", parameters);
            Log.e("Vas3gAPIServices", "saveInviteAsync: data<"+data+">");

            apiService.saveInvite(token, data).enqueue(callback);

        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            throw new Vas3gException("Token not found.");
        }
    }




    // Wraps the action and its parameters as JSON and encrypts it; returns null on failure.
    private static String buildRequestData(
            String action,
            HashMap<String, String> dataMap
            ) {

        String Json ;
        // Starts null and is replaced only when encryption finishes, so any exception leaves null
        // as the result.
        String encodedString = null;

        try {

            // The envelope is built by concatenation: only the map goes through Gson, which
            // escapes its values, while action is inserted raw and so must hold no quote or
            // backslash. For getBanner this gives {"action":"getBanner", "data":{...}} with the
            // three entries in HashMap iteration order, which is unspecified.
            Json = "{\"action\":\"" + action + "\", " +
                            "\"data\":" + new Gson().toJson(dataMap) +
                    "}";

            // A new Encryptor is built with the key from CryptoConfig on every call, and the whole
            // JSON text is encrypted, so the action and parameters travel only inside the
            // encrypted string.
            Encryptor encryptor = new Encryptor(CryptoConfig.getKey());
            encodedString = encryptor.encrypt(Json);

        } catch (Exception e1) {
            // Any exception from Gson, the key lookup or encryption ends here, and the caller then
            // passes null as the data argument.
            encodedString = null;
        }

        return encodedString;
    }



}
