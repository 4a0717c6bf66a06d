/*
 * Drives LoginActivity through its paths against the shared local server. A saved token the server
 * knows signs in and opens MainActivity, while an unknown or missing token leads to an in-app
 * purchase request whose result either activates a new token or finishes. setUp clears the
 * server's activations, signs out, initializes the billing library and binds the billing intent to
 * an in-process InAppBillingService2, so the purchase flow runs inside the test. Further tests
 * cover the sign-out and update states, a failed request with its retry, and AuthPresenter
 * delivering a kept result exactly once.
 */
package ir.bravito.sanseakhar.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsavik.vas3gapi.entity.Vas3gService;

import ir.bravito.charlo.R;
import ir.bravito.charlo.util.IabHelper;
import ir.bravito.charlo.util.IabResult;
import ir.bravito.charlo.util.Purchase;
import ir.bravito.charlo.util.SessionStore;
import ir.bravito.charlo.vas3g.AuthPresenter;
import ir.bravito.sanseakhar.MyApplication;
import ir.bravito.sanseakhar.api.UserSession;
import ir.rentarex.Recorder;

import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.billing.InAppBillingService2;
import net.melsafen.jhub.jstore.activity.InAppFacadeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.LocalServer;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The phone every test token is activated for; the sign-in checks compare the session user's
     * phone to it.
     */
    private static final String PHONE = "09121112233";
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // activated maps tokens to phones, and clearing it makes every test start with no known
        // token.
        server.vas.activated.clear();
        app = RuntimeEnvironment.getApplication();
        JHubApplication.initialize(app, app.getResources().getStringArray(ir.bravito.sanseakhar.namayesh.R.array.charkhooneh_mode));
        UserSession.logout();
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(app.getPackageName());
        // Registers the binder of a freshly created InAppBillingService2 as the answer to binding
        // the billing intent, so the purchase flow has a service to talk to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, InAppBillingService2.class),
                Robolectric.buildService(InAppBillingService2.class).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        // Some tests set a different token to make the server refuse requests; this puts back the
        // value under which requests succeed.
        server.vas.token = "sanseakhar-vas-token";
    }

    private LoginActivity start(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Both the token and the phone are stored before the activity is built, so they are already in
     * place when LoginActivity starts.
     */
    private LoginActivity startWithToken(String token) {
        SessionStore.getInstance(app).setPurchaseToken(token);
        SessionStore.getInstance(app).setPhone(PHONE);
        return start(new Intent(app, LoginActivity.class));
    }

    private void assertSignedInAndLauncherOpened(LoginActivity activity) {
        // Finishing marks the end of the asynchronous sign-in; only after that are the session
        // user and the started launcher checked.
        TestServer.await(activity::isFinishing);
        assertEquals(PHONE, UserSession.getUser().phone);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptedTokenSignsInAndOpensTheLauncher() {
        server.vas.activated.put("token-ok", PHONE);
        assertSignedInAndLauncherOpened(startWithToken("token-ok"));
    }

    @Test
    public void rejectedTokenStartsThePurchaseAtTheStore() {
        LoginActivity activity = startWithToken("token-unknown");
        ShadowActivity shadow = shadowOf(activity);
        // The purchase starts only after the server's answer refuses the token, hence the wait;
        // the same request code 2018 is used below to deliver purchase results.
        TestServer.await(() -> shadow.getLastIntentSenderRequest() != null);
        assertEquals(2018, shadow.getLastIntentSenderRequest().requestCode);
        Intent buy = shadow.getNextStartedActivity();
        // The buy intent is resolved through the package manager to confirm that it targets the
        // billing library's InAppFacadeActivity.
        assertEquals(InAppFacadeActivity.class.getName(), app.getPackageManager().resolveActivity(buy, 0).activityInfo.name);
        assertEquals("sanseakhar_subscription", buy.getStringExtra("sku"));
    }

    @Test
    public void withoutTokenTheIntroLeadsToThePurchase() {
        SessionStore.getInstance(app).setPurchaseToken(null);
        LoginActivity activity = start(new Intent(app, LoginActivity.class));
        // With no token, nothing should be requested at start; idling first ensures a request that
        // was merely pending would also be caught.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        // Two taps move through the intro, first the right control and then the center one;
        // afterwards the intro pager is gone and the purchase has been requested.
        activity.findViewById(R.id.charlo_rightControl).performClick();
        activity.findViewById(R.id.charlo_centerControl).performClick();
        assertNull(activity.findViewById(R.id.charlo_introPager));
        assertEquals(2018, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void unpaidOrUnverifiedPurchaseFinishesWithoutActivation() throws Exception {
        LoginActivity activity = startWithToken("token-unknown");
        TestServer.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // The store answers unpaid.
        shadowOf(activity).callOnActivityResult(2018, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertTrue(activity.isFinishing());

        // A paid answer whose signature the app's key does not verify is refused too.
        LoginActivity second = startWithToken("token-unknown");
        TestServer.await(() -> shadowOf(second).getLastIntentSenderRequest() != null);
        // The extras have the shape of a paid purchase, yet the activity still finishes and the
        // server's activated map stays empty.
        shadowOf(second).callOnActivityResult(2018, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", IabHelper.BILLING_RESPONSE_RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"token-new\",\"phone\":\"" + PHONE + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertTrue(second.isFinishing());
        assertTrue(server.vas.activated.isEmpty());
    }

    @Test
    public void successfulPurchaseActivatesThroughTheVasServer() throws Exception {
        LoginActivity activity = startWithToken("token-unknown");
        TestServer.await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // Calls the purchase listener directly with a Purchase built in the test; the server then
        // maps token-new to the phone, and SessionStore keeps the new token.
        activity.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "paid"),
                new Purchase("{\"purchaseToken\":\"token-new\",\"phone\":\"" + PHONE + "\"}", "signature"));
        assertSignedInAndLauncherOpened(activity);
        assertEquals(PHONE, server.vas.activated.get("token-new"));
        assertEquals("token-new", SessionStore.getInstance(app).getPurchaseToken());
    }

    @Test
    public void signOutStateClearsTheTokenAndTheLauncherStartsTheLogin() {
        server.vas.activated.put("token-ok", PHONE);
        Recorder.signIn(PHONE);
        SessionStore.getInstance(app).setPurchaseToken("token-ok");
        // startSignOut queues an activity start, which is read back and built as LoginActivity;
        // once it finishes, the saved token is gone, the server no longer knows it, and the
        // success toast has been shown.
        MyApplication.getCharloClient().startSignOut();
        LoginActivity activity = start(shadowOf(app).getNextStartedActivity());
        TestServer.await(activity::isFinishing);
        assertNull(SessionStore.getInstance(app).getPurchaseToken());
        assertFalse(server.vas.activated.containsKey("token-ok"));
        assertEquals(app.getString(R.string.charlo_unsubscribeSuccessful), ShadowToast.getTextOfLatestToast());

        // With the token cleared, a new launcher finishes right away and sends the user back to
        // LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateStateOpensTheUrlOrSaysNothingCanOpenIt() {
        // startWithError queues a LoginActivity start carrying the message and URL, and the test
        // builds that intent.
        MyApplication.getCharloClient().startWithError("Please update", "http://127.0.0.1/app.apk");
        LoginActivity activity = start(shadowOf(app).getNextStartedActivity());
        assertEquals("Please update", ((TextView) activity.findViewById(R.id.charlo_notice)).getText().toString());

        // Nothing resolves the VIEW intent yet, so the tap only shows the no-browser toast.
        activity.findViewById(R.id.charlo_btnLogin).performClick();
        assertEquals(app.getString(R.string.charlo_noBrowserInstall), ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/app.apk"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "a.browser.Main";
        // Once a browser entry is registered for exactly this intent, the same tap starts a VIEW
        // for the update URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        activity.findViewById(R.id.charlo_btnLogin).performClick();
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void failedRequestShowsTheErrorAndATapRetries() {
        server.vas.activated.put("token-ok", PHONE);
        // The server now expects another token, so the app's request fails and the notice shows
        // the general error.
        server.vas.token = "another-token";
        LoginActivity activity = startWithToken("token-ok");
        TextView notice = activity.findViewById(R.id.charlo_notice);
        TestServer.await(() -> notice.getText().toString().equals(app.getString(R.string.charlo_generalError)));

        server.vas.token = "sanseakhar-vas-token";
        // A tap on the loading root retries, and with the token restored the retry signs in.
        activity.findViewById(ir.bravito.sanseakhar.namayesh.R.id.loadingRoot).performClick();
        assertSignedInAndLauncherOpened(activity);
    }

    @Test
    public void aResultKeptWhileTheActivityFinishesIsDeliveredOnce() {
        // Started in state 4 and then finished, so the presenter's first attached activity is
        // already going away when the sign-out result arrives.
        LoginActivity finishing = start(new Intent(app, LoginActivity.class).putExtra("state", 4));
        finishing.finish();
        // Delivers a sign-out result while the attached activity is finishing, so the presenter
        // has to keep the result rather than show it.
        AuthPresenter presenter = new AuthPresenter() {{
            onAttach(finishing);
            onSignedOut(new Gson().fromJson("{\"message\":\"Not signed in\"}", Vas3gService.class));
        }};
        // Attaching a live activity makes the kept result deliverable; two onFinish calls must
        // produce only one toast, carrying the result's message.
        presenter.onAttach(start(new Intent(app, LoginActivity.class).putExtra("state", 4)));
        int toasts = ShadowToast.shownToastCount();
        presenter.onFinish();
        presenter.onFinish();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Not signed in", ShadowToast.getTextOfLatestToast());
    }
}
