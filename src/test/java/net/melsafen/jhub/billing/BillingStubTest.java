/*
 * Drives InAppBillingService2 through its AIDL interface, as a billing client would, against the
 * stub store. It covers package and API version checks, SKU details, the buy intent, purchases
 * that need a store login, consumption, and that no worker thread outlives a call. setUp starts
 * the SDK afresh and binds a newly created service for each test.
 */
package net.melsafen.jhub.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonParser;

import net.melsafen.jhub.JHubTestSupport;
import net.melsafen.jhub.jstore.activity.InAppFacadeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingStubTest {
    private Application app;
    private String own;
    private IInAppBillingService billing;

    @Before
    public void setUp() {
        app = JHubTestSupport.initialize();
        own = app.getPackageName();
        // Creates the service, binds it with an empty Intent and wraps the returned binder with
        // Stub.asInterface to get the client view.
        billing = IInAppBillingService.Stub.asInterface(
                Robolectric.buildService(InAppBillingService2.class).create().get().onBind(new Intent()));
    }

    @Test
    public void answersOnlyItsOwnPackageFromApiVersionThree() throws Exception {
        // The test expects 0 for its own package at API version 3. Another package or version 2
        // gets 3, and Bundle-returning calls give null for another package.
        assertEquals(0, billing.isBillingSupported(3, own, "subs"));
        assertEquals(3, billing.isBillingSupported(3, "other.app", "subs"));
        assertEquals(3, billing.isBillingSupported(2, own, "subs"));
        assertNull(billing.getSkuDetails(3, "other.app", "subs", new Bundle()));
        assertNull(billing.getBuyIntent(3, "other.app", "sanseakhar_month", "subs", ""));
        // Below version 3, getPurchases still returns a Bundle and reports 3 in RESPONSE_CODE.
        assertEquals(3, billing.getPurchases(2, own, "subs", null).getInt("RESPONSE_CODE"));
        assertEquals(3, billing.consumePurchase(3, "other.app", "token"));
    }

    @Test
    public void skuDetailsComeFromTheStore() throws Exception {
        Bundle extras = new Bundle();
        // One known SKU and one unknown. Only the known one appears in DETAILS_LIST, as a JSON
        // string carrying its price.
        extras.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList("sanseakhar_month", "no_such_sku")));
        Bundle details = billing.getSkuDetails(3, own, "subs", extras);
        assertEquals(0, details.getInt("RESPONSE_CODE"));
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        assertEquals(1, list.size());
        assertEquals("15000 Toman", JsonParser.parseString(list.get(0)).getAsJsonObject().get("price").getAsString());
        // Without an extras Bundle the response code is 5.
        assertEquals(5, billing.getSkuDetails(3, own, "subs", null).getInt("RESPONSE_CODE"));
    }

    @Test
    public void buyIntentOpensThePurchaseScreen() throws Exception {
        PendingIntent pending = billing.getBuyIntent(3, own, "sanseakhar_month", "subs", "payload").getParcelable("BUY_INTENT");
        // The saved intent resolves to InAppFacadeActivity and carries the SKU and payload as
        // extras; a null SKU gives 5.
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(InAppFacadeActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertEquals("sanseakhar_month", intent.getStringExtra("sku"));
        assertEquals("payload", intent.getStringExtra("developerPayload"));
        assertEquals(5, billing.getBuyIntent(3, own, null, "subs", "").getInt("RESPONSE_CODE"));
    }

    @Test
    public void purchasesNeedALoginAndStoreCodesLoseTheirOffset() throws Exception {
        // Before any store sign-in, both purchase calls report 6.
        assertEquals(6, billing.getPurchases(3, own, "subs", null).getInt("RESPONSE_CODE"));
        assertEquals(6, billing.consumePurchase(3, own, "token"));

        JHubTestSupport.signIn("09120000011");
        // Signed in but with nothing paid, the item list is empty; markPaid makes the SKU appear.
        assertTrue(billing.getPurchases(3, own, "subs", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        TestServer.get().store.markPaid("09120000011", own, "sanseakhar_month");
        Bundle purchases = billing.getPurchases(3, own, "subs", null);
        assertEquals(Arrays.asList("sanseakhar_month"), purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        // The token for consuming is read from the purchase data JSON.
        String token = JsonParser.parseString(purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0))
                .getAsJsonObject().get("purchaseToken").getAsString();

        // The first consume returns 0. The second finds the item no longer owned: the store's 258
        // comes back as 8, with the offset of 250 removed.
        assertEquals(0, billing.consumePurchase(3, own, token));
        // The store answers 258 for an item no longer owned.
        assertEquals(8, billing.consumePurchase(3, own, token));
    }

    @Test
    public void noWorkerThreadOutlivesItsCall() throws Exception {
        // Snapshots the threads alive before the calls. The wait passes once no new thread whose
        // name starts with "pool-", the default Executors naming, is still alive.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        billing.getSkuDetails(3, own, "subs", new Bundle());
        billing.getPurchases(3, own, "subs", null);
        billing.consumePurchase(3, own, "token");
        TestServer.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }
}
