/*
 * Implements the in-app billing AIDL interface for callers inside this same app, answering each
 * call with the integer or Bundle that interface expects. Every public method first checks through
 * isOwnPackage that packageName equals this application's own package name. Every method except
 * isBillingSupported then reuses isBillingSupported to require apiVersion 3 or higher.
 * getSkuDetails, getPurchases and consumePurchase run their StoreService call on a new one-thread
 * executor while the binder thread blocks on the Future until the store reply is mapped to a
 * RESPONSE_CODE. getBuyIntent makes no network call; it returns a one-shot PendingIntent created
 * from the bound service.
 */
package net.melsafen.jhub.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.json.SonPurchaseList;
import net.melsafen.jhub.json.SonSkuDetails;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.sdk.AuthTokens;
import net.melsafen.jhub.webapi.StoreService;

public class BillingStub extends IInAppBillingService.Stub {

    /**
     * The Service that bound this stub; getBuyIntent uses it as the Context that creates the
     * PendingIntent.
     */
    private InAppBillingService2 service;

    public BillingStub(InAppBillingService2 inAppBillingService2) {
        service = inAppBillingService2;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
            throws RemoteException {
        // Starts at 3, so a foreign package and an API version below 3 both get this code; only
        // the own package with apiVersion 3 or more reaches 0. The type argument is never read,
        // which is why consumePurchase can pass null.
        int responseCode = 3;
        if (isOwnPackage(packageName)) {
            if (apiVersion >= 3) {
                responseCode = 0;
            } else {
                Log.e(JHubApplication.logTag, "IInAppBillingServiceImp2#"
                        + "Billing not supported for api version: " + apiVersion);
            }
        }
        return responseCode;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, final String packageName,
                                final String type, final Bundle extras) throws RemoteException {
        // Stays null when packageName is not this app's own, so a foreign caller gets a null
        // Bundle rather than an error code.
        Bundle result = null;
        if (isOwnPackage(packageName)) {
            // Re-running the support check gives code 3 for old API versions; its package check
            // always passes at this point.
            if (isBillingSupported(apiVersion, packageName, type) != 0) {
                result = new Bundle();
                result.putInt("RESPONSE_CODE", 3);
            } else if (extras != null) {
                // Final and created outside the Callable so the worker thread can fill it and
                // return it.
                final Bundle skuDetailsBundle = new Bundle();

                // This local shadows the service field for the rest of the branch; the bound
                // Service is still reachable as this.service.
                ExecutorService service = Executors.newFixedThreadPool(1);

                Future<Bundle> future = service.submit(new Callable<Bundle>() {
                    @Override
                    public Bundle call() throws Exception {
                        // A request without ITEM_ID_LIST is sent as an empty JSON array, [],
                        // rather than null.
                        ArrayList<String> list = extras
                                .getStringArrayList("ITEM_ID_LIST");
                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        // The SKU list goes out as a JSON string, for example ["a","b"], and the
                        // details query is sent with no auth token.
                        SonSkuDetails sonSkuDetails = StoreService
                                .getInstance().querySkuDetails(new Gson().toJson(list), type, packageName);
                        // A null error code counts as success, the same as 0.
                        if (sonSkuDetails.getErrorCode() != null
                                && sonSkuDetails.getErrorCode() != 0) {
                            Log.e(JHubApplication.logTag,
                                    "IInAppBillingServiceImp2#query skuDetails returned error code "
                                            + sonSkuDetails.getErrorCode());
                            // 500 maps straight to 6; any other non-zero code goes through the
                            // offset in the else branch, so 255 would become 5.
                            if (sonSkuDetails.getErrorCode() == 500) {
                                skuDetailsBundle.putInt("RESPONSE_CODE", 6);
                            } else {
                                // server error codes are billing response codes offset by 250
                                skuDetailsBundle.putInt(
                                        "RESPONSE_CODE",
                                        sonSkuDetails.getErrorCode()
                                                - 250);

                            }
                        } else {
                            // The cast fails if getSkus returns some other List type; the catch
                            // turns that, or any other Throwable, into code 6.
                            try {
                                skuDetailsBundle.putStringArrayList(
                                        "DETAILS_LIST",
                                        (ArrayList<String>) sonSkuDetails.getSkus());
                                skuDetailsBundle.putInt("RESPONSE_CODE", 0);
                            } catch (Throwable e) {
                                skuDetailsBundle.putInt("RESPONSE_CODE", 6);
                                Log.e(JHubApplication.logTag,
                                        "IInAppBillingServiceImp2#failed parsing result", e);
                            }

                        }

                        return skuDetailsBundle;
                    }
                });
                // The pool's one thread ends once the call is done.
                service.shutdown();

                try {
                    // Blocks the binder thread until call() returns; anything thrown inside call()
                    // arrives here wrapped in ExecutionException and becomes code 6.
                    result = future.get();
                } catch (Throwable e) {
                    e.printStackTrace();
                    result = new Bundle();
                    result.putInt("RESPONSE_CODE", 6);
                }

            } else {
                Log.e(JHubApplication.logTag,
                        "IInAppBillingServiceImp2#null bundle sent to getSkuDetails");
                result = new Bundle();
                result.putInt("RESPONSE_CODE", 5);
            }

        }
        // Null only for a foreign package; each path for the own package assigns a Bundle.
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, final String packageName,
                                 final String type, final String continuationToken) throws RemoteException {

        // As in getSkuDetails, a foreign package leaves this null.
        Bundle result = null;
        if (isOwnPackage(packageName)) {
            if (isBillingSupported(apiVersion, packageName, type) != 0) {
                result = new Bundle();
                result.putInt("RESPONSE_CODE", 3);
                // Returns early so no executor is created for an unsupported API version.
                return result;
            }
            ExecutorService service = Executors.newFixedThreadPool(1);
            Future<Bundle> future = service.submit((new Callable<Bundle>() {
                @Override
                public Bundle call() throws Exception {
                    Bundle result2;
                    try {
                        result2 = new Bundle();
                        // Purchases need a signed-in user; the token is read on the worker thread
                        // just before the request that needs it.
                        String token = AuthTokens
                                .getAuthToken();
                        if (token != null) {
                            // continuationToken is forwarded as given, null included.
                            SonPurchaseList res = StoreService
                                    .getInstance().queryPurchases(token, type, packageName, continuationToken);
                            // Same mapping as getSkuDetails: null or 0 is success, 500 becomes 6,
                            // other codes are lowered by 250.
                            if (res.getErrorCode() != null
                                    && res.getErrorCode() != 0) {
                                if (res.getErrorCode() == 500) {
                                    Log.e(JHubApplication.logTag,
                                            "IInAppBillingServiceImp2#Server Error");
                                    result2.putInt("RESPONSE_CODE",
                                            6);
                                } else {
                                    result2.putInt("RESPONSE_CODE",
                                            res.getErrorCode()
                                                    - 250);
                                }
                            } else {
                                try {
                                    // If a later cast fails, the lists already put stay in this
                                    // Bundle, but RESPONSE_CODE is set to 6.
                                    result2.putStringArrayList(
                                            "INAPP_PURCHASE_ITEM_LIST",
                                            (ArrayList<String>) res.getSkus());
                                    result2.putStringArrayList(
                                            "INAPP_PURCHASE_DATA_LIST",
                                            (ArrayList<String>) res.getPurchases());
                                    result2.putStringArrayList(
                                            "INAPP_DATA_SIGNATURE_LIST",
                                            (ArrayList<String>) res.getSignatures());

                                    result2.putInt("RESPONSE_CODE", 0);
                                } catch (Exception e) {
                                    Log.e(JHubApplication.logTag,
                                            "IInAppBillingServiceImp2#failed",
                                            e);
                                    result2.putInt("RESPONSE_CODE", 6);
                                }
                            }
                        } else {
                            Log.e(JHubApplication.logTag,
                                    "IInAppBillingServiceImp2#no login to query purchases.");
                            result2.putInt("RESPONSE_CODE", 6);
                        }
                    } catch (Exception e) {
                        Log.e(JHubApplication.logTag, "IInAppBillingServiceImp2#failed querying purchases",
                                e);
                        // A fresh Bundle drops any lists put before the exception.
                        result2 = new Bundle();
                        result2.putInt("RESPONSE_CODE", 6);
                    }
                    return result2;
                }
            }));
            service.shutdown();

            try {
                // call() already catches Exception, so this catch sees an Error thrown inside
                // call(), wrapped in ExecutionException, or an interrupted wait.
                result = future.get();
            } catch (Throwable e) {
                Log.e(JHubApplication.logTag, "IInAppBillingServiceImp2#failed querying purchases", e);
                result = new Bundle();
                result.putInt("RESPONSE_CODE", 6);
            }
        }
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                 String developerPayload) throws RemoteException {
        // Null for a foreign package.
        Bundle result = null;
        if (isOwnPackage(packageName)) {
            if (isBillingSupported(apiVersion, packageName, type) != 0) {
                result = new Bundle();
                result.putInt("RESPONSE_CODE", 3);
            } else if (sku != null && packageName != null && type != null) {
                // setPackage limits resolution to packageName, which is this app itself, so only
                // an activity in this app that declares the action can receive it.
                Intent purchaseIntent = new Intent(
                        "net.melsafen.jhub.inappsdk.jstore.activity.InAppFacadeActivity");
                purchaseIntent.setPackage(packageName);
                // These extras carry the purchase parameters to the target activity;
                // developerPayload is not checked and may be null.
                purchaseIntent.putExtra("sku", sku);
                purchaseIntent.putExtra("developerPayload", developerPayload);
                purchaseIntent.putExtra("type", type);
                purchaseIntent.putExtra("packageName", packageName);

                // To distinguish between multiple pending intents for
                // purchase
                // of same product.
                int requestCode = new Random(System.currentTimeMillis()).nextInt();

                // this.service is the bound Service, so the PendingIntent is created from its
                // Context; FLAG_ONE_SHOT allows it to be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.service,
                        requestCode, purchaseIntent, PendingIntent.FLAG_ONE_SHOT);

                result = new Bundle();
                result.putParcelable("BUY_INTENT",
                        pendingIntent);
                result.putInt("RESPONSE_CODE", 0);
            } else {
                result = new Bundle();
                // A null sku or type gets code 5 without building an intent.
                result.putInt("RESPONSE_CODE", 5);
            }
        }
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, final String packageName, final String purchaseToken)
            throws RemoteException {
        // Returned unchanged for a foreign package or an API version below 3, so unlike the Bundle
        // methods a foreign package gets 3, not null.
        int responseCode = 3;
        if (isOwnPackage(packageName)
                && isBillingSupported(apiVersion, packageName, null) == 0) {
            ExecutorService service = Executors.newFixedThreadPool(1);
            Future<Bundle> future = service.submit(new Callable<Bundle>() {
                @Override
                public Bundle call() throws Exception {
                    // Each branch below assigns a Bundle with RESPONSE_CODE before it is returned.
                    Bundle result = null;
                    try {
                        String token = AuthTokens
                                .getAuthToken();
                        if (token != null) {
                            result = new Bundle();
                            // The purchase token is sent together with the user's auth token and
                            // packageName.
                            SonSuccess res = StoreService
                                    .getInstance().consumePurchase(
                                            token, purchaseToken, packageName);
                            // Same error mapping as the other calls: 500 gives 6, and a code such
                            // as 258 would give 8.
                            if (res.getErrorCode() != null
                                    && res.getErrorCode() != 0) {
                                if (res.getErrorCode() == 500) {
                                    Log.e(JHubApplication.logTag,
                                            "IInAppBillingServiceImp2#Server Error");
                                    result.putInt("RESPONSE_CODE",
                                            6);
                                } else {
                                    result.putInt(
                                            "RESPONSE_CODE",
                                            res.getErrorCode()
                                                    - 250);
                                }
                            } else {
                                result.putInt("RESPONSE_CODE", 0);
                            }
                        } else {
                            Log.e(JHubApplication.logTag,
                                    "IInAppBillingServiceImp2#failed consuming purchase: no login");
                            result = new Bundle();
                            result.putInt("RESPONSE_CODE", 6);

                        }
                    } catch (Throwable e) {
                        Log.e(JHubApplication.logTag,
                                "IInAppBillingServiceImp2#failed consuming purchase", e);
                        result = new Bundle();
                        result.putInt("RESPONSE_CODE", 6);
                    }
                    return result;
                }
            });
            service.shutdown();

            Bundle result = null;
            try {
                // Only RESPONSE_CODE is read from the worker's Bundle; getInt would give 0 for a
                // missing key, but every branch of call() sets it.
                result = future.get();
                responseCode = result.getInt("RESPONSE_CODE");
            } catch (Throwable e) {
                Log.e(JHubApplication.logTag,
                        "IInAppBillingServiceImp2#failed consuming purchase", e);
                responseCode = 6;
            }

        }
        return responseCode;
    }

    /**
     * Compares with the running application's package name; a null packageName gives false because
     * equals(null) is false.
     */
    private boolean isOwnPackage(String packageName) {
        return JHubApplication.getContext().getPackageName()
                .equals(packageName);
    }
}
