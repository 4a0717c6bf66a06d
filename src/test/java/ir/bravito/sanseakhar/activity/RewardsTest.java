/*
 * Tests the VAS reward features: the main banner, the invite check, the reward screen, the invite
 * and referral part, and AboutFragment's texts. Each test edits the shared local server's state
 * (its banner string, activated tokens, line and token) and opens activities through Screens.
 * Screens.close in tearDown stops those activities, so their late answers cannot reach the next
 * test, and tearDown also restores the banner string. Results the app keeps in Dora under
 * mainBanner and inviteInfo are read back to check what was stored. vas() turns an asynchronous
 * API call into one that blocks until its body arrives.
 */
package ir.bravito.sanseakhar.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.entity.CheckInvite;
import com.zalsavik.vas3gapi.entity.Result;

import ir.bravito.sanseakhar.fragment.AboutFragment;
import ir.bravito.sanseakhar.model.VasBanner;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.storage.Dora;
import ir.rentarex.Recorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Response;
import stubserver.LocalServer;
import stubserver.TestServer;

import static ir.bravito.sanseakhar.activity.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Collects the activities a test opens so that tearDown can stop all of them.
     */
    private final Screens screens = new Screens();
    private final LocalServer server = TestServer.get();
    /**
     * JUnit creates a new instance for every test, so this holds the server's banner as it was
     * before the test, ready for tearDown to restore.
     */
    private final String banner = server.vas.banner;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        screens.close();
        server.vas.banner = banner;
    }

    private MainActivity launch(String phone) {
        Recorder.signIn(phone);
        return screens.open(MainActivity.class, null);
    }

    /** Activates the phone on the VAS server, as the login does. */
    private void subscribe(String... phones) {
        // Each phone gets the token "token" + phone, the same form the referral test later passes
        // to saveInviteAsync.
        for (String phone : phones) {
            server.vas.activated.put("token" + phone, phone);
        }
    }

    /**
     * Lets a test pass any Vas3gApiServices call that reports through a MessageCallback; it
     * declares Exception so the lambdas can wrap calls that throw checked exceptions.
     */
    interface VasCall {
        void run(MessageCallback callback) throws Exception;
    }

    /**
     * Runs the call, then waits until the callback has filled the one-slot array with the response
     * body; a transport failure is rethrown from the callback as an AssertionError.
     */
    private static Result vas(VasCall call) throws Exception {
        // An array is used because the anonymous callback can only capture effectively final
        // locals, yet it must hand a value back.
        Result[] answer = new Result[1];
        call.run(new MessageCallback() {
            @Override
            public void onResponse(Call<Result> c, Response<Result> response) {
                answer[0] = response.body();
            }

            @Override
            public void onFailure(Call<Result> c, Throwable t) {
                throw new AssertionError(t);
            }
        });
        TestServer.await(() -> answer[0] != null);
        return answer[0];
    }

    private static void awaitToast(String text) {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * rewardAction selects the part shown: these tests use 2 for the standings and rewards and 1
     * for the invite part, in which the reward root is hidden.
     */
    private RewardActivity rewards(int action) {
        return screens.open(RewardActivity.class, new Intent(app, RewardActivity.class).putExtra("rewardAction", action));
    }

    @Test
    public void bannerIsShownAndKeptOpensItsTargetAndGoesOnAnInvalidAnswer() {
        // The banner message holds two braced values, the image URL first and then the click
        // target.
        server.vas.banner = "{http://127.0.0.1/b.png}{http://app.example/invite}";
        MainActivity main = launch("09126000001");
        TestServer.await(() -> main.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        // The parsed banner is kept in Dora under mainBanner, and a click on this target opens the
        // Invite fragment inside the launcher.
        assertEquals("http://app.example/invite", ((VasBanner) Dora.get("mainBanner")).targetUrl);
        click(main, R.id.banner);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Invite"));

        String film = "http://example.org/film";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the film URL so that the web target has something to
        // resolve; the click then starts a chooser wrapping the VIEW intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(film)), browser);
        server.vas.banner = "{http://127.0.0.1/b.png}{" + film + "}";
        MainActivity other = launch("09126000001");
        TestServer.await(() -> film.equals(((VasBanner) Dora.get("mainBanner")).targetUrl));
        click(other, R.id.banner);
        Intent chooser = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(film, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // A message without the braced form is invalid: the stored banner is removed and the
        // banner view is hidden.
        server.vas.banner = "no banner";
        MainActivity third = launch("09126000001");
        TestServer.await(() -> Dora.get("mainBanner") == null);
        assertEquals(View.GONE, third.findViewById(R.id.banner).getVisibility());
    }

    private static VasBanner banner(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", message);
        // Builds a VasBanner from a Result carrying the given success flag and message, parsed the
        // same way as a server answer.
        return new VasBanner(new Gson().fromJson(result, Result.class));
    }

    @Test
    public void vasBannerReadsTwoBracedValuesWithOneAsNoTarget() {
        VasBanner plain = banner(true, "{http://x/b.png}{1}");
        assertTrue(plain.valid);
        assertEquals("http://x/b.png", plain.bannerUrl);
        assertNull(plain.targetUrl);
        assertEquals("http://t/", banner(true, "{b}{http://t/}").targetUrl);
        for (VasBanner invalid : new VasBanner[]{banner(false, "{b}{1}"), banner(true, null), banner(true, "{b}"), banner(true, "b")}) {
            assertFalse(invalid.valid);
        }
    }

    @Test
    public void inviteCheckShowsTheButtonsToASubscriberAndIsKeptTillItFails() {
        // A subscribed phone gets a successful invite check, which shows the invite buttons and is
        // stored under inviteInfo.
        subscribe("09126000002");
        MainActivity main = launch("09126000002");
        TestServer.await(() -> main.findViewById(R.id.inviteButtonsRoot).getVisibility() == View.VISIBLE);
        assertTrue(((CheckInvite) Dora.get("inviteInfo")).isSuccess());
        click(main, R.id.btnReward);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("rewardAction", 0));

        // Read back when a grid is created: a check the server refuses to answer leaves it shown.
        screens.close();
        // With the token changed, the server refuses the check; the new grid reads the stored
        // result instead, so the buttons are visible without any wait.
        server.vas.token = "another-token";
        try {
            MainActivity stored = launch("09126000002");
            assertEquals(View.VISIBLE, stored.findViewById(R.id.inviteButtonsRoot).getVisibility());
        } finally {
            server.vas.token = "sanseakhar-vas-token";
        }
        // For a phone that was never activated, the check clears the stored inviteInfo and hides
        // the buttons.
        MainActivity other = launch("09126000003");
        TestServer.await(() -> other.findViewById(R.id.inviteButtonsRoot).getVisibility() == View.GONE);
        assertNull(Dora.get("inviteInfo"));
    }

    @Test
    public void rewardScreenShowsTheStandingAndClaimsOnlyAReachedReward() throws Exception {
        String user = "09126000010";
        subscribe(user, "09126000011", "09126000012");
        // Gets the user's invitation link from the server; both friends then save the code that
        // follows "code=", which gives the user two invites.
        String link = vas(callback -> Vas3gApiServices.getInvitationLinkAsync(app, user, callback)).getMessage();
        for (String friend : new String[]{"09126000011", "09126000012"}) {
            // indexOf plus 5 skips the five characters of "code=", leaving only the code value.
            vas(callback -> Vas3gApiServices.saveInviteAsync(app, "token" + friend, link.substring(link.indexOf("code=") + 5), callback));
        }
        Recorder.signIn(user);
        server.vas.line = user;
        RewardActivity reward = rewards(2);
        TestServer.await(() -> reward.statsRoot.getVisibility() == View.VISIBLE);
        assertEquals("Points: 100", reward.currentScore.getText().toString());
        assertEquals("Total points: 100", reward.totalScore.getText().toString());
        assertEquals("Rank: 1", reward.rank.getText().toString());
        assertEquals("Friends invited: 2", reward.invited.getText().toString());
        // For this standing, the assertions expect the friends indicator untinted and the rank and
        // score indicators tinted.
        assertNull(reward.friendsIndicator.getColorFilter());
        assertNotNull(reward.rankIndicator.getColorFilter());
        assertNotNull(reward.scoreIndicator.getColorFilter());
        // Three rewards are offered; the one shown first cannot be claimed yet, while the one at
        // index 2 can.
        assertEquals(3, reward.pager.getAdapter().getCount());
        assertEquals(View.GONE, reward.btnInviteFriends.getVisibility());

        // click idles the main looper after the tap, but the toast follows the server's answer,
        // hence awaitToast.
        click(reward, R.id.btnGoReward);
        awaitToast("Not reached yet");
        reward.pager.setCurrentItem(2);
        click(reward, R.id.btnGoReward);
        awaitToast("Claimed: A film of your choice for 100 points");
        // Claiming spends the 100 current points and removes the claimed reward from the pager,
        // while total points stay at 100.
        TestServer.await(() -> reward.currentScore.getText().toString().equals("Points: 0"));
        assertEquals(2, reward.pager.getAdapter().getCount());
        assertEquals("Total points: 100", reward.totalScore.getText().toString());
    }

    @Test
    public void invitePartSharesTheLinkAndTheReferralCodeGetsEitherAnswer() {
        String user = "09126000020";
        subscribe(user, "09126000021");
        Recorder.signIn(user);
        RewardActivity invite = rewards(1);
        assertEquals(View.GONE, invite.rewardRoot.getVisibility());
        click(invite, R.id.btnInviteFriends);
        // The share goes through a chooser; the actual share intent is its EXTRA_INTENT, whose
        // text is the link.
        TestServer.await(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent shared = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = shared.getStringExtra(Intent.EXTRA_TEXT);
        // Same "code=" offset as above: the code is everything after those five characters.
        String code = link.substring(link.indexOf("code=") + 5);

        // One's own code is refused; the view stays, its buttons back.
        ((EditText) invite.findViewById(R.id.charlo_input_code)).setText(code);
        click(invite, R.id.charlo_btnVerify);
        awaitToast("Invalid code");
        assertEquals(View.VISIBLE, invite.findViewById(R.id.charlo_buttonsRoot).getVisibility());
        // Cancel hides the referral view.
        click(invite, R.id.charlo_btnCancel);
        assertEquals(View.GONE, invite.referView.getVisibility());
        screens.close();

        // The friend, subscribed above, enters the same code; this time it is saved and the
        // referral view hides itself.
        Recorder.signIn("09126000021");
        RewardActivity friend = rewards(1);
        ((EditText) friend.findViewById(R.id.charlo_input_code)).setText(code);
        click(friend, R.id.charlo_btnVerify);
        awaitToast("Code saved");
        assertEquals(View.GONE, friend.referView.getVisibility());
    }

    @Test
    public void aboutShowsTheTextOfItsModeAndTheRetryOnFailure() {
        MainActivity main = launch("09126000030");
        FragmentManager fragments = main.getSupportFragmentManager();
        // Expected texts for modes 1 to 3, indexed by mode - 1; only mode 3 shows the action
        // button.
        String[] texts = {"Sanseakhar: films and series, streamed to your phone.",
                "Your subscription renews daily. Send OFF to cancel.",
                "Invite your friends and earn points for every one who joins."};
        for (int mode = 1; mode <= 3; mode++) {
            fragments.beginTransaction().replace(R.id.container, AboutFragment.newInstance(mode)).commitNow();
            View about = fragments.findFragmentById(R.id.container).getView();
            String text = texts[mode - 1];
            TestServer.await(() -> text.equals(((TextView) about.findViewById(R.id.notice)).getText().toString()));
            assertEquals(mode == 3 ? View.VISIBLE : View.GONE, about.findViewById(R.id.btnAction).getVisibility());
        }
        // A refused request makes the fragment show its reload footer; tapping loadingRoot after
        // restoring the token loads mode 1's text again.
        server.vas.token = "another-token";
        fragments.beginTransaction().replace(R.id.container, AboutFragment.newInstance(1)).commitNow();
        View about = fragments.findFragmentById(R.id.container).getView();
        TestServer.await(() -> about.findViewById(R.id.footerReloadNotice).getVisibility() == View.VISIBLE);
        server.vas.token = "sanseakhar-vas-token";
        about.findViewById(R.id.loadingRoot).performClick();
        TestServer.await(() -> texts[0].equals(((TextView) about.findViewById(R.id.notice)).getText().toString()));

        // A text that arrives while the view is gone is dropped; the view made again asks anew.
        AboutFragment later = AboutFragment.newInstance(2);
        fragments.beginTransaction().replace(R.id.container, later).commitNow();
        fragments.beginTransaction().detach(later).commitNow();
        // Delivered by hand while the fragment has no view; had it been kept, the notice would
        // read late instead of mode 2's text.
        later.onResponse(null, Response.success(new Gson().fromJson("{\"success\":true,\"message\":\"late\"}", Result.class)));
        fragments.beginTransaction().attach(later).commitNow();
        TestServer.await(() -> texts[1].equals(((TextView) later.getView().findViewById(R.id.notice)).getText().toString()));
    }
}
