/*
 * Runs the Vas3gApiServices calls against TestServer under Robolectric and checks the entities
 * they return. Each call gets a Recorder subclass that implements the matching SDK callback. The
 * Recorder appends the answer body or the failure to the shared answers list. next waits for the
 * list to grow past its earlier size and returns the new entry. Each call is followed by next
 * before the following call, so answers line up with calls.
 */
package com.zalsavik.vas3gapi;

import android.content.Context;
import android.content.ContextWrapper;


import com.zalsavik.vas3gapi.callback.ActivateCallback;
import com.zalsavik.vas3gapi.callback.CheckInviteCallback;
import com.zalsavik.vas3gapi.callback.ForceUpdateCallback;
import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.callback.ResultCallback;
import com.zalsavik.vas3gapi.callback.RewardListCallback;
import com.zalsavik.vas3gapi.entity.ApplicationForceUpdate;
import com.zalsavik.vas3gapi.entity.CheckInvite;
import com.zalsavik.vas3gapi.entity.ParticipantActivation;
import com.zalsavik.vas3gapi.entity.Result;
import com.zalsavik.vas3gapi.entity.RewardList;
import com.zalsavik.vas3gapi.entity.Vas3gService;
import com.zalsavik.vas3gapi.exception.Vas3gException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class Vas3gApiServicesTest {
    private Context context;
    /**
     * Shared by every Recorder. Entries follow arrival order, which matches call order because the
     * tests wait after every call.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // TestServer is touched before the first call; the value it returns is not kept.
        TestServer.get();
        context = RuntimeEnvironment.getApplication();
    }

    /** Records each answer's body, or the failure, so a test can wait for it. */
    class Recorder<T> implements retrofit2.Callback<T> {
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A null body is recorded as well, so next still returns and the test's own assertion
            // fails.
            answers.add(response.body());
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // A failure is stored as its Throwable, so casting it to the expected entity throws
            // instead of the test hanging.
            answers.add(t);
        }
    }

    /**
     * One class per SDK callback type, each recording its entity through Recorder.
     */
    class Service extends Recorder<Vas3gService> implements ResultCallback {}
    class Activate extends Recorder<ParticipantActivation> implements ActivateCallback {}
    class Message extends Recorder<Result> implements MessageCallback {}
    class ForceUpdate extends Recorder<ApplicationForceUpdate> implements ForceUpdateCallback {}
    class Invite extends Recorder<CheckInvite> implements CheckInviteCallback {}
    class Rewards extends Recorder<RewardList> implements RewardListCallback {}

    @SuppressWarnings("unchecked")
    private <T> T next() {
        // The size before waiting is the index this call's answer will take.
        int index = answers.size();
        // Waits until at least one more answer has been recorded.
        TestServer.await(() -> answers.size() > index);
        return (T) answers.get(index);
    }

    @Test
    public void activationDecidesAuthentication() throws Exception {
        // The device before activation: the call succeeds but reports the device as not
        // authenticated.
        Vas3gApiServices.authenticateAsync(context, "device-1", new Service());
        Vas3gService unknown = next();
        assertTrue(unknown.isSuccess());
        assertFalse(unknown.isAuthenticated());

        // Activating by phone for device-1 is what makes the next authenticate report true.
        Vas3gApiServices.activateByPhoneAsync(context, "09120000001", "device-1", new Activate());
        ParticipantActivation activation = next();
        assertTrue(activation.isSuccess());

        Vas3gApiServices.authenticateAsync(context, "device-1", new Service());
        assertTrue(((Vas3gService) next()).isAuthenticated());

        // Signing out reverses the activation, so authentication is false again.
        Vas3gApiServices.signOutAsync(context, "device-1", new Service());
        assertTrue(((Vas3gService) next()).isSuccess());
        Vas3gApiServices.authenticateAsync(context, "device-1", new Service());
        assertFalse(((Vas3gService) next()).isAuthenticated());
    }

    @Test
    public void messagesBannerAndForceUpdateComeFromTheServer() throws Exception {
        Vas3gApiServices.getMessageAsync(context, "ABOUT", new Message());
        Result about = next();
        assertTrue(about.isSuccess());
        assertTrue(about.getMessage().startsWith("Sanseakhar"));

        // An unknown message code comes back as a Result with success false, not as a failure.
        Vas3gApiServices.getMessageAsync(context, "NO_SUCH_CODE", new Message());
        assertFalse(((Result) next()).isSuccess());

        Vas3gApiServices.getBannerAsync(context, new Message());
        // Checks the banner only by its opening brace, as JSON text.
        assertTrue(((Result) next()).getMessage().startsWith("{"));

        Vas3gApiServices.isForceUpdateAsync(context, "android", new ForceUpdate());
        ApplicationForceUpdate update = next();
        assertTrue(update.isSuccess());
        assertEquals(1, update.getVersionCode());
    }

    @Test
    public void everyOtherCallIsAnsweredWithItsEntity() throws Exception {
        // These calls only check that an answer of the expected type, or any non-null answer,
        // arrives; contents are not checked.
        Vas3gApiServices.checkInviteAsync(context, "09120000001", new Invite());
        assertTrue(next() instanceof CheckInvite);
        Vas3gApiServices.getRewardListAsync(context, new Rewards());
        assertTrue(next() instanceof RewardList);
        Vas3gApiServices.claimRewardAsync(context, "09120000001", "R1", new Message());
        assertNotNull(next());
        Vas3gApiServices.getInvitationLinkAsync(context, "09120000001", new Message());
        assertNotNull(next());
        Vas3gApiServices.saveInviteAsync(context, "device-1", "CODE", new Message());
        assertNotNull(next());
    }

    @Test
    public void missingTokenThrows() {
        // Differs from the app context only by package name, which is enough for the SDK to find
        // no token.
        Context other = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        try {
            // The exception is thrown synchronously from the call, before any callback runs.
            Vas3gApiServices.authenticateAsync(other, "device-1", new Service());
            // Reached only if the call returned without throwing.
            fail();
        } catch (Vas3gException expected) {
            assertEquals("Token not found.", expected.getMessage());
        }
    }
}
