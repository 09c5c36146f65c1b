/*
 * Robolectric tests of the follow-up users screen, the reminder that AlarmReceiver posts, and the
 * timed logout. Before each test, WebService is reset, caller "1" is logged in and overlays are
 * allowed. The first test logs calls through the service, opens the follow-up screen from home's
 * menu, and checks the rows, the alarms set, the dial and the called-back flag. The others send
 * the reminder broadcast directly, and fire the logout alarm that the login screen schedules.
 */
package com.garvalia.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.garvalia.telecaller.Activity.FollowUpUsersActivity;
import com.garvalia.telecaller.Activity.HomeActivity;
import com.garvalia.telecaller.Activity.LoginRegisterActivity;
import com.garvalia.telecaller.Classes.AlarmReceiver;
import com.garvalia.telecaller.Classes.LogoutReceiver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/** Follow-up users, the follow-up reminder, and the timed logout. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpTest {

    @Before
    public void setUp() throws Exception {
        WebService.reset();
        Caller.logIn("1", 5, 20);
        ShadowSettings.setCanDrawOverlays(true);
    }

    ShadowAlarmManager alarms() {
        // Alarms are read from Robolectric's shadow of the application's AlarmManager.
        return shadowOf((AlarmManager) Caller.app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void followUpUsersAreListedRemindedAndCalledBack() throws Exception {
        DateTimeFormatter minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        LocalDateTime called = LocalDateTime.now();
        String now = called.format(minutes);
        // Four calls are logged: three by caller 1 with different statuses and times, and one by
        // caller 2.
        Caller.logCall("1", "101", now, "Follow Up", "normal", "c");
        Caller.logCall("1", "103", LocalDate.now().minusDays(2) + " 11:00", "Call Back", "normal", "c");
        Caller.logCall("1", "105", now, "Interested", "normal", "c");
        Caller.logCall("2", "102", now, "Follow Up", "normal", "c");
        shadowOf(Caller.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Caller.menu(home, R.id.itfollowupusers);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the intent the menu started, so the screen is built from that
        // intent.
        FollowUpUsersActivity followUps = Robolectric.buildActivity(FollowUpUsersActivity.class, intent).setup().get();
        GridView list = followUps.findViewById(R.id.gvstatus);
        // The adapter appears only after the response is read, so this wait marks the end of
        // loading.
        WebService.waitFor(() -> list.getAdapter() != null);

        // Two of the four logged calls are listed.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The listed time is the call's minute plus one day, with ":00" seconds. That matches the
        // yyyy-MM-dd HH:mm:ss pattern that setfollowupalarm parses.
        assertEquals("Contact 101\n98111101\n" + called.plusDays(1).format(minutes) + ":00",
                Caller.text(first, R.id.tvstatus));
        // Exactly one alarm is set, because setfollowupalarm skips any listed time that is not
        // ahead of now.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // CALL_PHONE was granted, so the tap dials at once and then posts the update.
        first.findViewById(R.id.tvstatus).performClick();
        assertEquals("tel:98111101", shadowOf(followUps).getNextStartedActivity().getDataString());
        // The row leaves the grid only after the server reports success.
        WebService.waitFor(() -> list.getAdapter().getCount() == 1);
        JSONObject log = WebService.state().getJSONArray("calllogs").getJSONObject(0);
        // The server marks the matching call log as called back.
        assertEquals(true, log.optBoolean("calledback"));
    }

    @Test
    public void reminderNotificationOpensFollowUpUsers() {
        Caller.app().sendBroadcast(new Intent(Caller.app(), AlarmReceiver.class));
        // Idling the main looper lets the receiver run before the notification is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) Caller.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Followup user call time..", shadowOf(notification).getContentText().toString());
        // Tapping the reminder opens the follow-up users screen.
        assertEquals(FollowUpUsersActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void timedLogoutEndsTheSessionAndDropsWaitingContacts() throws Exception {
        Robolectric.setupActivity(HomeActivity.class);
        // Home must have stored three waiting contacts before the logout can be shown to drop
        // them.
        WebService.waitFor(() -> "3".equals(Caller.row("select count(*) from telecalleruser")));
        TimeZone zone = TimeZone.getDefault();
        try { // the login screen opens at noon, when this morning's 08:00 logout is past
            // The offset is 12 minus the current UTC hour, which makes local time noon. For
            // example, UTC hour 3 gives "GMT+9" and UTC hour 18 gives "GMT-6".
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
            Robolectric.setupActivity(LoginRegisterActivity.class);
        } finally {
            // Restored even if setup fails, so other tests see the real zone.
            TimeZone.setDefault(zone);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(LogoutReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The logout alarm repeats every half day.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        // Because this morning's time has passed, the next trigger lies ahead of now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Sending once doesn't cancel the repeating alarm.
        assertFalse(shadowOf(alarm.operation).isCanceled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Caller.app()).getBoolean("LoggedIn", false));
        // Logging out deletes every waiting contact row.
        assertEquals("0", Caller.row("select count(*) from telecalleruser"));
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(Caller.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
