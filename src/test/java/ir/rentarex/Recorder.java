/*
 * Collects RequestManager answers so tests can wait on them, and fakes a signed-in user the way
 * the login would.
 */
package ir.rentarex;

import ir.bravito.charlo.util.SessionStore;
import ir.bravito.sanseakhar.MyApplication;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.model.User;
import ir.bravito.sanseakhar.storage.Dora;

import java.util.ArrayList;
import java.util.List;

import stubserver.TestServer;

/** A handler that records each answer as {id, code, result or error, extras}. */
public class Recorder implements ResultHandler {
    /**
     * Answers are kept in arrival order. Success and failure share one shape, so slot 2 is either
     * the result or the Throwable.
     */
    public final List<Object[]> got = new ArrayList<>();

    @Override
    public void onSuccess(String requestId, int requestCode, Object result, Object extras) {
        got.add(new Object[]{requestId, requestCode, result, extras});
    }

    @Override
    public void onFailure(String requestId, int requestCode, Throwable throwable, Object extras) {
        got.add(new Object[]{requestId, requestCode, throwable, extras});
    }

    /** Waits for the count-th answer and returns it. */
    public Object[] await(int count) {
        // Blocks through TestServer.await until at least count answers exist. The count starts at
        // 1, so await(1) returns the first answer.
        TestServer.await(() -> got.size() >= count);
        return got.get(count - 1);
    }

    /** Stores a user as signed in, as the login does, so requests carry its phone. */
    public static void signIn(String phone) {
        // Logging out first drops the previous user. The new user is then stored under "user", and
        // getUser is called so the session picks it up.
        UserSession.logout();
        User user = new User();
        user.phone = phone;
        Dora.put("user", user);
        UserSession.getUser();
        // The purchase the login keeps, as a subscribed device.
        SessionStore.getInstance(MyApplication.getInstance()).setPurchaseToken("token" + phone);
        // The phone is recorded in SessionStore as well as on the User.
        SessionStore.getInstance(MyApplication.getInstance()).setPhone(phone);
    }
}
