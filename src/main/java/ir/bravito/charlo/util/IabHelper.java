/*
 * startSetup binds the billing service and reports isBillingSupported to its listener.
 * launchPurchaseFlow needs that connection: it asks for a buy intent and starts it for a result.
 * The host activity must forward onActivityResult to handleActivityResult, which checks the
 * signature and reports the Purchase. dispose unbinds. service, requestCode, purchaseListener and
 * asyncInProgress are the state shared across these calls, and only one purchase can be pending at
 * a time.
 */
package ir.bravito.charlo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * In-app billing helper: binds the billing service, checks that billing is supported, starts the
 * purchase flow and verifies the purchase it returns against the app's RSA public key.
 */
public class IabHelper {
    /**
     * 0 is the billing service's success code; the negative codes are made by this helper for its
     * own failure cases.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String BIND_ACTION = "net.melsafen.jhub.billing.InAppBillingService.BIND";
    /**
     * The item type passed to every billing call here, so only one-time in-app items go through
     * this helper.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String signatureBase64;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Set when a buy intent is started and cleared by handleActivityResult or a send failure;
     * while it is set, new purchases throw.
     */
    private boolean asyncInProgress;
    /**
     * The request code of the pending purchase, compared against incoming activity results.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the binding never holds an activity beyond its life.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // 3 is the billing API version, also passed to getBuyIntent; the service's
                    // code goes straight into IabResult, so 0 means supported.
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing setup failed"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        // Only a service in this app's own package can answer; naming the package also makes the
        // intent explicit, which bindService requires on recent Android.
        intent.setPackage(context.getPackageName());
        // A failed bind brings no connection callback, so the listener is told at once; the
        // nonzero code makes isSuccess false.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // Checked before the service is used, so a second call during a flow throws instead of
        // overwriting requestCode and the listener.
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("A purchase is in progress");
        }
        try {
            // Precondition: startSetup must already have connected, since service is used directly
            // here.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            // A missing RESPONSE_CODE key reads as 0, which counts as success.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Recorded before the intent is sent, because handleActivityResult relies on these to
            // claim the result.
            this.requestCode = requestCode;
            purchaseListener = listener;
            asyncInProgress = true;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Undoes the flag set just above, so a later purchase can start.
            asyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        } catch (RemoteException e) {
            // A RemoteException can come only from getBuyIntent, before any state was set, so
            // there is nothing to reset.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception"), null);
        }
    }

    /**
     * Completes the purchase flow with the result of its activity; other results are not ours.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with a different request code, or results arriving with no pending flow, are
        // left to the caller by returning false.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // State is cleared before the listener runs, so the listener can start another purchase
        // from inside its callback.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;

        // Null data counts as a bad response; a missing RESPONSE_CODE extra reads as 0.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        // For example, backing out gives RESULT_CANCELED, which is reported as
        // IABHELPER_USER_CANCELLED (-1005) whatever the response; RESULT_OK with response 1
        // reports 1.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(
                    resultCode == Activity.RESULT_OK ? response : IABHELPER_USER_CANCELLED, "Purchase failed"), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // Parsing runs first, so data that JSONObject rejects is reported as
            // IABHELPER_BAD_RESPONSE with no purchase, while a failed signature check still passes
            // the parsed purchase along.
            Purchase purchase = new Purchase(purchaseData, signature);
            if (!verifyPurchase(signatureBase64, purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
        }
        return true;
    }

    /**
     * SHA1withRSA check of the purchase data against the Base64 X.509 public key.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any failure, such as a malformed key, undecodable Base64 or a null argument, returns
        // false instead of throwing.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact JSON string as received, so the check runs on those
            // bytes and not on a re-serialized copy.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unbinds only if setup bound; clearing the connection makes a repeated call skip the unbind.
     */
    public void dispose() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
        purchaseListener = null;
    }
}
