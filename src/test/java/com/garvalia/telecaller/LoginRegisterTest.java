/*
 * Tests LoginRegisterActivity's login and register tabs against the local web service, with both
 * the service and a fresh activity set up before each test. sendLogin and sendRegister fill in the
 * fragment found through Caller.tab and press its button. login and register then run the main
 * looper until a toast or a started activity shows that the answer has landed. Checks read shared
 * preferences, Robolectric's record of toasts and started intents, and the service's stored state
 * through WebService.state and WebService.count.
 */
package com.garvalia.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.garvalia.telecaller.Activity.InstructionActivity;
import com.garvalia.telecaller.Activity.LoginRegisterActivity;
import com.garvalia.telecaller.Classes.SessionManager;
import com.garvalia.telecaller.Firebase.MyFirebaseInstanceIDService;
import com.garvalia.telecaller.Fragment.LoginFragment;
import com.garvalia.telecaller.Fragment.RegisterFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Logging in (with the push token) and registering a company admin against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    /**
     * Set up afresh before each test. One test swaps in an activity from its own controller so the
     * helpers act on the screen it later destroys.
     */
    LoginRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        WebService.reset();
        activity = Robolectric.setupActivity(LoginRegisterActivity.class);
    }

    void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    void sendLogin(String mobileno, String password) {
        View form = Caller.tab(activity, LoginFragment.class);
        type(form, R.id.etmobileno, mobileno);
        type(form, R.id.etpassword, password);
        form.findViewById(R.id.btnlogin).performClick();
    }

    Intent login(String mobileno, String password) throws Exception {
        sendLogin(mobileno, password);
        // Peeks rather than takes the started intent, so the next line can still return it. The
        // next line returns null when only a toast appeared.
        WebService.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rightDetailsStoreTheCallerAndOpenInstructions() throws Exception {
        // The token is stored before logging in, so the login request carries it.
        new SessionManager(activity).setfirebaseid("token-1");
        Intent next = login("9000000002", "ravi123");

        assertEquals(InstructionActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("2", preferences.getString("usersrno", ""));
        assertEquals("Ravi Shah", preferences.getString("username", ""));
        // Idle and pause times come from caller 2's record in the service's answer.
        assertEquals(8, preferences.getInt("idletime", 0));
        assertEquals(30, preferences.getInt("pausetime", 0));
        // Index 1 of the service's callers is the caller who logged in, and it now holds the token
        // sent with the login.
        assertEquals("token-1", WebService.state().getJSONArray("callers").getJSONObject(1).getString("firebasetoken"));
    }

    @Test
    public void wrongDetailsShowTheToast() throws Exception {
        assertNull(login("9000000002", "wrong"));
        assertEquals("Please check login details..", ShadowToast.getTextOfLatestToast());
        // Nothing was saved, so the lookup falls back to its default "0".
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("usermobileno", "0"));
    }

    @Test
    public void emptyFieldIsRefusedWithoutARequest() throws Exception {
        View form = Caller.tab(activity, LoginFragment.class);
        type(form, R.id.etmobileno, "9000000001");
        form.findViewById(R.id.btnlogin).performClick();
        assertEquals("Please enter password...", ShadowToast.getTextOfLatestToast());
        // Gives any request that had slipped out time to reach the service before the checks
        // below.
        WebService.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first caller's token stays blank, so no login request reached the service.
        assertEquals("", WebService.state().getJSONArray("callers").getJSONObject(0).optString("firebasetoken"));
    }

    void sendRegister(String email, String mobileno) {
        // Clears earlier toasts so the wait in register ends only on a toast from this submit. The
        // second register in the admin test depends on this.
        ShadowToast.reset();
        View form = Caller.tab(activity, RegisterFragment.class);
        type(form, R.id.etname, "Garvalia Traders");
        type(form, R.id.etemail, email);
        type(form, R.id.etmobileno, mobileno);
        type(form, R.id.etpassword, "secret77");
        form.findViewById(R.id.btnsignup).performClick();
    }

    void register(String email, String mobileno) throws Exception {
        sendRegister(email, mobileno);
        WebService.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
        // Built through a controller so the test can destroy the screen while both requests are
        // still in flight.
        ActivityController<LoginRegisterActivity> screen = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        activity = screen.get();
        sendLogin("9000000001", "asha123");
        sendRegister("owner@example.com", "9876543210");
        screen.pause().stop().destroy();
        // The register request did reach the service before the checks run.
        WebService.waitFor(() -> WebService.count("admins") == 1);
        WebService.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither answer, arriving after destroy, started a screen or showed a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void newAdminIsRegisteredOnceOnly() throws Exception {
        register("owner@example.com", "9876543210");
        // Two toasts appear in turn, so both are checked with showedToast rather than only the
        // latest.
        assertTrue(ShadowToast.showedToast("We have send an email with panel and login details with configuration steps"));
        assertTrue(ShadowToast.showedToast("Comapany registered successfully..."));
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("owner@example.com", WebService.state().getJSONArray("admins").getJSONObject(0).getString("adminemail"));

        // Same email with a different mobile number is refused, and the test expects the duplicate
        // message.
        register("owner@example.com", "9876543211");
        assertEquals("Admin already created", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badRegisterFieldShowsTheValidatorsMessage() throws Exception {
        register("not-an-email", "9876543210");
        assertEquals("Please check email address...", ShadowToast.getTextOfLatestToast());
        // A bad email is caught by the form before any admin is stored.
        assertEquals(0, WebService.count("admins"));
    }

    @Test
    public void refreshedPushTokenIsSentWithTheNextLogin() throws Exception {
        // Starting the service with the token-refresh action makes it store the current token in
        // the session.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, new SessionManager(Caller.app()).getfirebaseid());

        login("9000000001", "asha123");
        assertNotNull(token);
        // The next login sends that refreshed token, which the service keeps on the first caller.
        assertEquals(token, WebService.state().getJSONArray("callers").getJSONObject(0).getString("firebasetoken"));
    }
}
