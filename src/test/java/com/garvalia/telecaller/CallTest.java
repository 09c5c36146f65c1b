/*
 * Robolectric tests of HomeActivity's calling flow, run against the test WebService and the app's
 * SQLite database. Each test resets WebService and logs in caller "1" with an idle time of 5 and a
 * pause time of 20. The helpers open home with permissions, start MyCallReceiver by hand, and
 * simulate a call by moving the TelephonyManager state from off hook to idle across a clock
 * advance. The tests then drive the remark dialog and check the uploaded call logs, the outbox,
 * the local rows and the recentusername preference.
 */
package com.garvalia.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.sip.SipException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvalia.telecaller.Activity.HomeActivity;
import com.garvalia.telecaller.Classes.MyCallReceiver;
import com.garvalia.telecaller.Classes.SQLiteDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Calling by phone and by SIP, the end of a call, the remark dialog, the upload and the pause. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * The activity under test, set by openHome or directly by a test.
     */
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        WebService.reset();
        // The idle time of 5 and pause time of 20 are the seconds that later tests advance past.
        Caller.logIn("1", 5, 20);
    }

    void openHome() throws Exception {
        home = Robolectric.setupActivity(HomeActivity.class);
        // Tests wait until the start button is enabled, because home only then has its contacts
        // ready.
        WebService.waitFor(() -> home.findViewById(R.id.btnstart).isEnabled());
    }

    /** Opens home with the overlay permission and the call permission granted, and starts the call watcher. */
    void openHomeReadyToCall() throws Exception {
        // With overlays already allowed, home doesn't open the overlay settings screen first.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Caller.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        openHome();
        // Robolectric only records the service home started, so the receiver is created here from
        // that intent to start listening for call states.
        Robolectric.buildService(MyCallReceiver.class, shadowOf(home).getNextStartedService()).create();
    }

    void phoneCall(int seconds) throws InterruptedException {
        TelephonyManager telephony = (TelephonyManager) Caller.app().getSystemService(Context.TELEPHONY_SERVICE);
        // MyCallReceiver records the off-hook moment, and going idle afterwards counts as the
        // call's end.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The clock advances between the two states, so the reported duration equals these
        // seconds, truncated to whole seconds.
        WebService.advance(seconds);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** Presses Play/Start and lets the phone call that it dials last the given seconds; returns the remark dialog. */
    Dialog callAndHangUp(int seconds) throws InterruptedException {
        home.findViewById(R.id.btnstart).performClick();
        phoneCall(seconds);
        // The remark dialog is the latest dialog once the idle state has been handled.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Spinner positions index the status and notify lists. As the tests below show, status 1 is
     * "Interested", status 2 is "Follow Up", and notify 3 is sent as type "Both".
     */
    void choose(Dialog remark, int status, int notify, String text) {
        ((Spinner) remark.findViewById(R.id.spstatus)).setSelection(status);
        ((Spinner) remark.findViewById(R.id.spnotify)).setSelection(notify);
        ((EditText) remark.findViewById(R.id.etdgremark)).setText(text);
    }

    JSONObject loggedCall() throws Exception {
        // Waits until the service has stored at least one log, then returns the first one.
        WebService.waitFor(() -> WebService.count("calllogs") > 0);
        return WebService.state().getJSONArray("calllogs").getJSONObject(0);
    }

    String recent() {
        // Returns an empty string until home has stored a recent contact name.
        return PreferenceManager.getDefaultSharedPreferences(home).getString("recentusername", "");
    }

    @Test
    public void playDialsTheNextLeadFirstOnceCallPermissionIsGranted() throws Exception {
        // Two waiting rows go in; the second is marked leadby 'lead'.
        new SQLiteDB(Caller.app()).getWritableDatabase().execSQL(
                "insert into telecalleruser(name, number, iscall, assignrecord_srno, contact_email, call_type, leadby) values"
                        + " ('Meena Joshi', '9811100001', '0', '101', '', 'normal', 'normal'),"
                        + " ('Nisha Rao', '9811100003', '0', '103', '', 'normal', 'lead')");
        home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.btnstart).performClick();
        // Without CALL_PHONE, pressing start only asks for the permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Home makes one content-resolver insert per waiting row, and the lead row comes first.
        assertEquals(2, shadowOf(home.getContentResolver()).getInsertStatements().size());
        assertEquals("Nisha Rao", shadowOf(home.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("name"));

        // Empty arrays must neither dial nor fail.
        home.onRequestPermissionsResult(1, new String[0], new int[0]); // the request was cancelled
        shadowOf(Caller.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(home).getNextStartedActivity();
        // Skips any other activities home started until it reaches the dial intent.
        while (!Intent.ACTION_CALL.equals(dial.getAction())) {
            dial = shadowOf(home).getNextStartedActivity();
        }
        // The lead row is dialed first, although it was inserted second.
        assertEquals("tel:9811100003", dial.getDataString());
    }

    @Test
    public void theEndOfAPhoneCallOpensTheRemarkDialog() throws Exception {
        shadowOf(Caller.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        openHome();
        // Without the overlay permission, home first asks for the overlay settings screen for a
        // result.
        Intent overlay = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(overlay, Activity.RESULT_OK, null);
        // The call watcher starts only after the overlay result comes back.
        Robolectric.buildService(MyCallReceiver.class, shadowOf(home).getNextStartedService()).create();

        // A 42 s call opens the remark dialog for the first waiting contact.
        Dialog remark = callAndHangUp(42);
        assertTrue(remark.isShowing());
        assertEquals("Meena Joshi", ((TextView) remark.findViewById(R.id.etdgname)).getText().toString());
        choose(remark, 1, 2, "");
        remark.findViewById(R.id.btndigsubmit).performClick();
        // The logged duration is the whole seconds that MyCallReceiver measured.
        assertEquals("42", loggedCall().getString("callduration"));
    }

    @Test
    public void sipContactIsCalledThroughTheRegisteredProfile() throws Exception {
        // Both SIP features must be present for home to call over SIP.
        shadowOf(Caller.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP, true);
        shadowOf(Caller.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SIP_VOIP, true);
        WebService.post("getcontacts.php", "emp_srno", "2");
        openHomeReadyToCall();
        // Start is pressed only after the registration toast, when the profile is ready.
        WebService.waitFor(() -> "Sip Manager Registered Successfully".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.btnstart).performClick();
        WebService.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvsipcallnumber) != null);
        // Checked as a whole string against the SIP call home made.
        assertEquals("sip:796349811100004@203.0.113.47:5060", home.call.getPeerUri());
        Dialog inCall = ShadowDialog.getLatestDialog();
        assertEquals("9811100004", ((TextView) inCall.findViewById(R.id.tvsipcallnumber)).getText().toString());
        inCall.findViewById(R.id.btnsipcallend).performClick();

        WebService.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etdgname) != null);
        Dialog remark = ShadowDialog.getLatestDialog();
        // The remark dialog is a new dialog, and the in-call dialog has been dismissed.
        assertTrue(remark.isShowing() && remark != inCall && !inCall.isShowing());
        assertEquals("Vijay Desai", ((TextView) remark.findViewById(R.id.etdgname)).getText().toString());
        assertThrows(SipException.class, home.call::endCall); // End hung the call up
    }

    @Test
    public void submitSavesNotifiesUploadsAndCallsTheNextAfterIdleTime() throws Exception {
        openHomeReadyToCall();
        Dialog remark = callAndHangUp(30);
        // Status 2 with notify 3 and a remark.
        choose(remark, 2, 3, "call on monday");
        remark.findViewById(R.id.btndigsubmit).performClick();

        JSONObject log = loggedCall();
        // Fields joined in this order: name, number, duration, status, remark, connect status,
        // caller srno and lead source.
        assertEquals("Meena Joshi|9811100001|30|Follow Up|call on monday|c|1|normal", log.getString("name") + "|"
                + log.getString("number") + "|" + log.getString("callduration") + "|" + log.getString("callstatus") + "|"
                + log.getString("remark") + "|" + log.getString("connectstatus") + "|" + log.getString("emp_srno") + "|"
                + log.getString("leadby"));
        JSONObject sms = WebService.state().getJSONArray("outbox").getJSONObject(0);
        // Notify choice 3 reaches the outbox as type "Both", with the contact's number and e-mail.
        assertEquals("Both 9811100001 meena@example.com", sms.getString("type") + " " + sms.getString("usernumber") + " "
                + sms.getString("useremail"));
        WebService.waitFor(() -> "1".equals(Caller.row("select count(*) from telecallercontactdetails")));
        // Once the upload is accepted, no local row is left marked iscall='1'.
        assertNull(Caller.row("select * from telecalleruser where iscall='1'"));

        // With an idle time of 5, the next contact isn't reached after 4 s but is after the fifth
        // second.
        WebService.advance(4);
        assertEquals("Meena Joshi", recent());
        WebService.advance(1);
        assertEquals("Karan Mehta", recent());
    }

    @Test
    public void refusedUploadKeepsTheCallForTheNextOne() throws Exception {
        Caller.logIn("7", 5, 20); // a caller the service doesn't know: it refuses their call logs
        openHomeReadyToCall();
        Dialog remark = callAndHangUp(10);
        choose(remark, 1, 1, "");
        remark.findViewById(R.id.btndigsubmit).performClick();
        // The outbox entry is still written although the upload is refused.
        WebService.waitFor(() -> WebService.count("outbox") == 1);
        WebService.settle();
        // The row keeps its name and 10 s duration, marked iscall='1', so it can be uploaded
        // later.
        assertEquals("Meena Joshi|10", Caller.row("select name, callduration from telecalleruser where iscall='1'"));
        assertEquals(0, WebService.count("calllogs"));
    }

    @Test
    public void untouchedDialogIsSavedAsNotResponding() throws Exception {
        openHomeReadyToCall();
        callAndHangUp(10);
        // After 30 s with no input, the dialog saves itself with this fixed status.
        WebService.advance(30);
        assertEquals("Not respond to dialog", loggedCall().getString("callstatus"));
        // The idle time of 5 s then leads to the next contact.
        WebService.advance(5);
        assertEquals("Karan Mehta", recent());
    }

    @Test
    public void submitWithoutStatusOrNotifySavesNothing() throws Exception {
        openHomeReadyToCall();
        Dialog remark = callAndHangUp(10);
        // Position 0 means nothing chosen. Status is checked before notify, so each submit shows
        // one toast.
        choose(remark, 0, 1, "");
        remark.findViewById(R.id.btndigsubmit).performClick();
        assertEquals("Select call status..", ShadowToast.getTextOfLatestToast());
        choose(remark, 1, 0, "");
        remark.findViewById(R.id.btndigsubmit).performClick();
        assertEquals("Select notify status..", ShadowToast.getTextOfLatestToast());
        // The dialog stays open, and nothing is stored or uploaded.
        assertTrue(remark.isShowing());
        assertNull(Caller.row("select * from telecalleruser where iscall='1'"));
        assertEquals(0, WebService.count("calllogs"));
    }

    @Test
    public void closingTheDialogPausesUntilTheNextStart() throws Exception {
        openHomeReadyToCall();
        Dialog remark = callAndHangUp(10);
        // Notify is left at position 0, yet closing still logs the chosen status.
        choose(remark, 1, 0, "");
        remark.findViewById(R.id.ivdigclose).performClick();
        assertEquals("Interested", loggedCall().getString("callstatus"));
        // 21 s is past the pause time of 20, so a pause start is stored.
        WebService.advance(21);
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(home).getString("pausestarttime", null));

        // Pressing start again ends the pause. It posts one pause of at least 20 s for the caller
        // and moves on to the next contact.
        home.findViewById(R.id.btnstart).performClick();
        WebService.waitFor(() -> WebService.count("pauses") == 1);
        JSONObject pause = WebService.state().getJSONArray("pauses").getJSONObject(0);
        assertEquals("1", pause.getString("emp_srno"));
        assertTrue(pause.getInt("timeinsec") >= 20);
        assertEquals("Karan Mehta", recent());
    }
}
