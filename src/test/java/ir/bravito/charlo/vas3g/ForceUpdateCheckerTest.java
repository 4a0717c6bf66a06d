/*
 * Checks ForceUpdateChecker against the shared local server by swapping the server's forceUpdate
 * answer for an edited copy and calling the checker directly. A forced answer with a version code
 * above the installed one must start LoginActivity in state 4, carrying the message and URL. The
 * same answer lowered to the installed code must start nothing. The original answer is restored in
 * finally, so later tests see it unchanged.
 */
package ir.bravito.charlo.vas3g;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;

import ir.bravito.sanseakhar.MyApplication;
import ir.bravito.sanseakhar.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LocalServer;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateCheckerTest {

    @Test
    public void onlyAForcedHigherVersionOpensTheUpdate() throws Exception {
        LocalServer server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // Kept so the finally block can put it back; all edits go to a deep copy, so this object
        // is never changed.
        JsonObject saved = server.vas.forceUpdate;
        // Lets the app's own check at start get its (unforced) answer first.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            JsonObject higher = saved.deepCopy();
            higher.addProperty("force", true);
            higher.addProperty("versionCode", 2);
            higher.addProperty("notificationMessage", "A new version");
            higher.addProperty("url", "http://127.0.0.1/app.apk");
            server.vas.forceUpdate = higher;
            // The installed version code is 1.
            ForceUpdateChecker.checkForceUpdate(MyApplication.getCharloClient());
            // The checker answers asynchronously, so the test polls until a started activity shows
            // up instead of asserting at once.
            TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent login = shadowOf(app).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(4, login.getIntExtra("state", 1));
            assertEquals("A new version", login.getStringExtra("message"));
            assertEquals("http://127.0.0.1/app.apk", login.getStringExtra("url"));

            // The code now equals the installed 1 while force stays true, and the assertion below
            // expects no start, so only a strictly higher code opens the update.
            higher.addProperty("versionCode", 1);
            ForceUpdateChecker.checkForceUpdate(MyApplication.getCharloClient());
            // Waits and then drains the main looper, so any start would already be queued before
            // the null check.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.vas.forceUpdate = saved;
        }
    }
}
