package com.android.vending.billing;

import android.os.Bundle;

/**
 * The in-app billing calls that BillingStub answers. Response codes follow the billing API: 0 ok,
 * 3 billing unavailable, 5 developer error, 6 error.
 */
interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    /** extras holds the skus under ITEM_ID_LIST; the answer lists their details under DETAILS_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle extras);

    /** The answer holds the purchase screen's PendingIntent under BUY_INTENT. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
