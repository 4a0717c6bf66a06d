/*
 * Checks RequestManager's delivery rules. A result reaches both the request's own handler and the
 * handler registered for its id. A result with no registered handler waits for deliverPending.
 * Error codes arrive as ResponseCodeException. A signed-out refusal logs the user out and opens
 * the login, and a cancelled call reaches no handler. Each test uses its own request id so its
 * handlers don't catch another test's answers.
 */
package ir.rentarex;

import android.app.Application;
import android.content.Intent;

import ir.bravito.sanseakhar.activity.LoginActivity;
import ir.bravito.sanseakhar.api.ApiClient;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.model.GenreList;
import ir.bravito.sanseakhar.model.VideoList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * own is attached to single requests through setHandler, while registered is registered under
     * each test's id.
     */
    private final Recorder own = new Recorder();
    private final Recorder registered = new Recorder();

    @Before
    public void setUp() {
        TestServer.get();
        // Signs in before every test so requests carry a phone the server accepts.
        Recorder.signIn("09120000001");
    }

    @Test
    public void resultReachesOwnAndRegisteredHandler() {
        RequestManager.registerHandler("Routed", registered);
        RequestBuilder<GenreList> request = RequestManager.newRequest("Routed", 2);
        request.setHandler(own).setExtra("extra");
        request.setCall(ApiClient.getApi().getGenres(null));

        // The test expects own to hold its copy by the time registered has its answer, and both to
        // hold the same result object.
        Object[] answer = registered.await(1);
        assertEquals("Routed", answer[0]);
        assertEquals(2, answer[1]);
        assertTrue(answer[2] instanceof GenreList);
        assertEquals("extra", answer[3]);
        assertSame(answer[2], own.got.get(0)[2]);
        // Delivered once: nothing is left pending.
        assertFalse(request.deliverPending());

        // Registering the same handler twice under one id throws a RuntimeException.
        try {
            RequestManager.registerHandler("Routed", registered);
            fail("registered twice");
        } catch (RuntimeException expected) {
        }
        RequestManager.unregisterHandler("Routed", registered);
    }

    @Test
    public void resultWithoutHandlerWaitsForDeliverPendingOnce() {
        RequestBuilder<GenreList> request = RequestManager.newRequest("Pending", 2);
        request.setHandler(own);
        request.setCall(ApiClient.getApi().getGenres(null));
        // Nothing is registered under "Pending", so only own gets the answer and the result stays
        // pending.
        own.await(1);

        RequestManager.registerHandler("Pending", registered);
        // After a handler registers, deliverPending hands it the same result and returns true. A
        // second call returns false and adds nothing.
        assertTrue(request.deliverPending());
        assertSame(own.got.get(0)[2], registered.got.get(0)[2]);
        assertFalse(request.deliverPending());
        assertEquals(1, registered.got.size());
        RequestManager.unregisterHandler("Pending", registered);
    }

    @Test
    public void errorCodeIsDeliveredAnd401LogsOut() {
        RequestManager.registerHandler("Failing", registered);
        RequestManager.<VideoList>newRequest("Failing", 1).setCall(ApiClient.getApi().getGenreVideos(999, "0", 10));
        // A genre id the server doesn't know gives 404, delivered as a ResponseCodeException that
        // carries the code.
        assertEquals(404, ((ResponseCodeException) registered.await(1)[2]).code);

        // A request the server refuses as signed out reaches no handler: the user is logged out
        // and the login opens.
        RequestManager.putHeader("phone", "");
        // Because the phone header is blank, this request goes out as signed out.
        RequestManager.newRequest("Failing", 2).setHandler(own).setCall(ApiClient.getApi().getGenres(null));
        Application app = RuntimeEnvironment.getApplication();
        // The login is started from the application rather than an activity, so it carries
        // FLAG_ACTIVITY_NEW_TASK.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(UserSession.getUser());
        // registered still holds only the 404, and own received nothing.
        assertEquals(1, registered.got.size());
        assertTrue(own.got.isEmpty());
        RequestManager.unregisterHandler("Failing", registered);
    }

    @Test
    public void cancelledRequestReachesNoHandler() {
        RequestManager.registerHandler("Cancelled", registered);
        RequestBuilder<GenreList> request = RequestManager.newRequest("Cancelled", 2);
        request.setHandler(own);
        request.setCall(ApiClient.getApi().getGenres(null));
        // Cancels right after the call is set, before an answer can arrive.
        RequestManager.cancel(request);

        // The call fails as cancelled: the error is kept, and no handler hears of it.
        Throwable[] error = new Throwable[1];
        // Polls takeError until it yields the error. The array lets the lambda keep what it took,
        // and the first check stops it from taking the error twice.
        TestServer.await(() -> error[0] != null || (error[0] = request.takeError()) != null);
        assertTrue(own.got.isEmpty());
        assertTrue(registered.got.isEmpty());
        RequestManager.unregisterHandler("Cancelled", registered);
    }
}
