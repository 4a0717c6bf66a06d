package net.melsafen.jhub.jstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.melsafen.jhub.JHubTestSupport;
import net.melsafen.jhub.R;
import net.melsafen.jhub.sdk.AuthTokens;
import net.melsafen.jhub.sdk.DeviceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StoreStub;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppFacadeActivityTest {
    private Application app;
    private StoreStub store;
    private InAppFacadeActivity activity;

    @Before
    public void setUp() {
        app = JHubTestSupport.initialize();
        store = TestServer.get().store;
    }

    private void start() {
        // The purchase intent asks for a subscription SKU on behalf of this app's own package
        // name, with a fixed developer payload.
        Intent intent = new Intent("net.melsafen.jhub.inappsdk.jstore.activity.InAppFacadeActivity")
                .putExtra("sku", "sanseakhar_month").putExtra("type", "subs")
                .putExtra("packageName", app.getPackageName()).putExtra("developerPayload", "payload");
        // setup() drives the activity through create, start and resume, so its first network task
        // is already running on return; views that depend on the answer still need
        // TestServer.await.
        activity = Robolectric.buildActivity(InAppFacadeActivity.class, intent).setup().get();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Only this view's own visibility is checked, not whether a parent hides it.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void submit(String phone) {
        text(R.id.tellEditText).setText(phone);
        activity.findViewById(R.id.buttonOk).performClick();
    }

    /**
     * The -1 default tells a missing RESPONSE_CODE extra apart from the expected 1, so the check
     * also proves the extra was set.
     */
    private void assertCanceled() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }

    @Test
    public void phoneAndTypedCodeLeadToAPaymentThatStaysUnpaid() {
        start();
        // linearTell is the phone entry panel; it appears once the SKU details are loaded, and the
        // title check shows they came from the store.
        TestServer.await(() -> shown(R.id.linearTell));
        assertEquals("Sanseakhar monthly", text(R.id.contentTitle).getText().toString());

        // An empty number gives the field name and "is mandatory" joined by one space.
        submit("");
        assertEquals(activity.getString(R.string.CH_SDK_mobile_no) + " "
                + activity.getString(R.string.CH_SDK_is_mandatory), text(R.id.textError).getText().toString());
        // A four-digit number is refused, and the store holds no SMS code for it, so validation
        // happens before any request is sent.
        submit("0912");
        assertEquals(activity.getString(R.string.CH_SDK_invalid_mobile_no), text(R.id.textError).getText().toString());
        assertEquals(null, store.smsCodes.get("0912"));

        // The surrounding spaces are trimmed before the number is sent, since the code screen
        // later shows the bare number (in Persian digits).
        submit(" 09120000021 ");
        TestServer.await(() -> activity.currentTask.getStatus() == AsyncTask.Status.FINISHED);
        // The code screen waits 5 s for the SMS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shown(R.id.linearVerify));
        assertEquals(DeviceIds.toPersianDigits("09120000021"), text(R.id.verifyTextView).getText().toString().trim());

        // The code the store recorded for this number is typed in, just as a user would copy it
        // from the SMS.
        text(R.id.verifyEditText).setText(store.smsCodes.get("09120000021"));
        activity.findViewById(R.id.buttonOk).performClick();
        // Ticket, item, factor and payment: the operator never confirms, so the error dialog shows.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        // The token is set even though the payment fails, so sign-in and payment are separate
        // steps.
        assertNotNull(AuthTokens.getAuthToken());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The operator did not confirm the payment.",
                ((TextView) dialog.findViewById(R.id.dialogpal_message)).getText().toString());
        // button1 is the dialog's positive button; pressing it ends the activity as canceled.
        dialog.findViewById(android.R.id.button1).performClick();
        assertCanceled();
    }

    @Test
    public void smsBroadcastSubmitsTheCodeAndBackCancels() {
        start();
        TestServer.await(() -> shown(R.id.linearTell));
        submit("09120000022");
        TestServer.await(() -> activity.currentTask.getStatus() == AsyncTask.Status.FINISHED);
        // The code reaches the activity only through this broadcast, with nothing typed, and the
        // token appearing shows the activity submitted it itself.
        app.sendBroadcast(new Intent(InAppFacadeActivity.getVerifyCodeAction())
                .putExtra("verifyCode", store.smsCodes.get("09120000022")));
        TestServer.await(() -> AuthTokens.getAuthToken() != null);

        // Back after sign-in still cancels, because nothing has been paid.
        activity.onBackPressed();
        assertCanceled();
    }

    @Test
    public void aTicketWithAVerifiedNumberConfirmsAndAPaidItemReturnsAtOnce() {
        // With a verified number already signed in, the phone and code steps are skipped and the
        // confirm panel names that number.
        JHubTestSupport.signIn("09120000023");
        start();
        TestServer.await(() -> shown(R.id.linearBuyVerify));
        assertEquals(activity.getString(R.string.CH_SDK_will_be_pay_by_mtn, DeviceIds.toPersianDigits("09120000023")),
                text(R.id.verifyBuyTextView).getText().toString());

        // After the item is marked paid, a second start() replaces the activity field; that
        // activity finishes with RESULT_OK without any user step.
        store.markPaid("09120000023", app.getPackageName(), "sanseakhar_month");
        start();
        TestServer.await(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        // The purchase data is checked as JSON text holding the SKU, and the signature only for
        // being non-empty.
        assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("\"productId\":\"sanseakhar_month\""));
        assertTrue(result.getStringExtra("INAPP_DATA_SIGNATURE").length() > 0);
    }

    @Test
    public void aCancelledPermissionRequestLeavesTheScreenAsItIs() {
        start();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        // The empty arrays are what a cancelled permission dialog delivers; both request codes are
        // sent, and neither may trigger a new request or close the screen.
        activity.onRequestPermissionsResult(15454, new String[0], new int[0]);
        activity.onRequestPermissionsResult(64564, new String[0], new int[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }
}
