/*
 * Drives HomeActivity under Robolectric against the local web service that WebService starts and
 * reloads before each test, with a caller already logged in through Caller.logIn. Tests seed call
 * logs with Caller.logCall and open the screen through home(). They then read its views and the
 * app's SQLite tables through Caller.row. Answers from the service land on the main looper from
 * other threads, so every check polls with WebService.waitFor. The app's refresh timers are moved
 * on with WebService.advance. The tests cover fetching contacts, the dashboard and performer tabs
 * by day, timers stopping when the screen is left, stop, logout and fetching leads by status.
 */
package com.garvalia.telecaller;

import static com.garvalia.telecaller.Caller.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.garvalia.telecaller.Activity.HomeActivity;
import com.garvalia.telecaller.Activity.LoginRegisterActivity;
import com.garvalia.telecaller.Activity.StatusActivity;
import com.garvalia.telecaller.Classes.SQLiteDB;
import com.garvalia.telecaller.Fragment.FollowUpPerformanceFragment;
import com.garvalia.telecaller.Fragment.LeadsPerformanceFragment;
import com.garvalia.telecaller.Fragment.MyDashBoardFragment;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The home screen's contacts, counters, performers, stop, logout and leads by status. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Both stamps are built from today's date, so the seeded logs always fall on the day the test
     * runs and the day before it. Those are the two days the date arrows switch between.
     */
    static final String TODAY = LocalDate.now() + " 10:15", YESTERDAY = LocalDate.now().minusDays(1) + " 16:40";

    @Before
    public void setUp() throws Exception {
        // Reloads the service's seed data so each test starts from the same contacts, callers and
        // logs.
        WebService.reset();
        Caller.logIn("1", 5, 20);
        // Makes the overlay permission check report granted.
        ShadowSettings.setCanDrawOverlays(true);
    }

    HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Done once the start button no longer reads "Wait" or a toast has appeared. The toast
        // branch covers the case where the service has nothing left to assign and the button text
        // may never change.
        WebService.waitFor(() -> !"Wait".equals(((Button) home.findViewById(R.id.btnstart)).getText().toString())
                || ShadowToast.getLatestToast() != null);
        return home;
    }

    @Test
    public void startFetchesAssignedContactsUntilNoneIsLeft() throws Exception {
        Button start = home().findViewById(R.id.btnstart);
        assertTrue(start.isEnabled());
        assertEquals("Play/Start", start.getText().toString());
        // Caller.row joins a row's columns with "|". "3|3" means three contacts were stored, all
        // three marked normal and not yet called.
        assertEquals("3|3", Caller.row("select count(*), sum(leadby='normal' and iscall='0') from telecalleruser"));
        assertEquals("Meena Joshi|9811100001|101|normal",
                Caller.row("select name, number, assignrecord_srno, call_type from telecalleruser order by srno"));

        // Asks the service for contacts directly as emp_srno 2. The local database is then
        // deleted, so the next home screen starts with an empty table and must ask the service
        // again. The test expects that second request to return nothing to assign.
        WebService.post("getcontacts.php", "emp_srno", "2");
        Caller.app().deleteDatabase("telecaller.db");
        Button again = home().findViewById(R.id.btnstart);
        assertEquals("No more assign data for you", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isEnabled());
        assertNull(Caller.row("select * from telecalleruser"));
    }

    @Test
    public void dashboardAndPerformersCountTheShownDay() throws Exception {
        // Caller 1 today: three dials (101, 103, 105), two connected ("c"), one "Follow Up" and
        // one lead. Yesterday it has one connected "Call Back" lead. Caller 2 today: two connected
        // leads and two unconnected follow-ups ("Follow Up" and "Call Back").
        Caller.logCall("1", "101", TODAY, "Interested", "normal", "c");
        Caller.logCall("1", "103", TODAY, "Follow Up", "normal", "nc");
        Caller.logCall("1", "105", TODAY, "Interested", "lead", "c");
        Caller.logCall("2", "102", TODAY, "Interested", "lead", "c");
        Caller.logCall("2", "104", TODAY, "Interested", "lead", "c");
        Caller.logCall("1", "101", YESTERDAY, "Call Back", "lead", "c");
        Caller.logCall("2", "106", TODAY, "Follow Up", "normal", "nc");
        Caller.logCall("2", "107", TODAY, "Call Back", "normal", "nc");
        HomeActivity home = home();
        // Waits until all eight seeded logs have been copied from the service into the local
        // contact-details table that the tabs count from.
        WebService.waitFor(() -> "8".equals(Caller.row("select count(*) from telecallercontactdetails")));

        View dashboard = Caller.tab(home, MyDashBoardFragment.class);
        // Moves the clock on so the dashboard's timed refresh fires and recounts from the table.
        WebService.advance(10);
        WebService.waitFor(() -> text(dashboard, R.id.tvdial).equals("3"));
        // Today for caller 1: 3 dials, 2 connected, 1 follow-up (103) and 1 lead (105).
        assertEquals("3 2 1 1", text(dashboard, R.id.tvdial) + " " + text(dashboard, R.id.tvconnect) + " "
                + text(dashboard, R.id.tvfollowup) + " " + text(dashboard, R.id.tvlead));
        dashboard.findViewById(R.id.ivpreviousdate).performClick();
        WebService.waitFor(() -> text(dashboard, R.id.tvdial).equals("1"));
        // Yesterday's single call counts once in every box. The "Call Back" status therefore
        // counts as a follow-up.
        assertEquals("1 1 1 1", text(dashboard, R.id.tvdial) + " " + text(dashboard, R.id.tvconnect) + " "
                + text(dashboard, R.id.tvfollowup) + " " + text(dashboard, R.id.tvlead));

        View leads = Caller.tab(home, LeadsPerformanceFragment.class);
        // Stepping back and then forward again must land on today's figures, not stay on
        // yesterday's.
        leads.findViewById(R.id.ivpreviousdate).performClick();
        leads.findViewById(R.id.ivnextdate).performClick();
        // Today caller 2 has two leads (102, 104) and caller 1 has one (105). The larger count
        // fills the first slot.
        WebService.waitFor(() -> topTwo(leads, R.id.tvleaduser1, R.id.tvleaduser2).equals("Ravi Shah 2, Asha Patel 1"));
        leads.findViewById(R.id.ivpreviousdate).performClick();
        // Only caller 1 has a lead yesterday, so the second slot shows an empty name and 0.
        WebService.waitFor(() -> topTwo(leads, R.id.tvleaduser1, R.id.tvleaduser2).equals("Asha Patel 1,  0"));

        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        View followUps = Caller.tab(home, FollowUpPerformanceFragment.class);
        // Today caller 2 has two follow-ups ("Follow Up" 106 and "Call Back" 107) and caller 1 has
        // one (103).
        WebService.waitFor(() -> topTwo(followUps, R.id.tvfollowupuser1, R.id.tvfollowupuser2).equals("Ravi Shah 2, Asha Patel 1"));
        followUps.findViewById(R.id.ivpreviousdate).performClick();
        WebService.waitFor(() -> topTwo(followUps, R.id.tvfollowupuser1, R.id.tvfollowupuser2).equals("Asha Patel 1,  0"));
    }

    /** The first two slots of a performers tab, as "name count, name count". */
    static String topTwo(View tab, int count1, int count2) {
        // Joins the name and count views with single spaces. An empty slot therefore reads as a
        // blank name followed by " 0".
        return text(tab, R.id.tvusername1) + " " + text(tab, count1) + ", " + text(tab, R.id.tvusername2) + " " + text(tab, count2);
    }

    @Test
    public void leavingHomeStopsItsRefreshTimers() throws Exception {
        // One log is enough to prove the first sync ran before the screen is torn down.
        Caller.logCall("2", "102", TODAY, "Interested", "normal", "c");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        WebService.waitFor(() -> "1".equals(Caller.row("select count(*) from telecallercontactdetails")));
        View dashboard = Caller.tab(screen.get(), MyDashBoardFragment.class);
        // Runs the full teardown so any timers the activity cancels on its way out are cancelled.
        screen.pause().stop().destroy();
        // Writes a row straight into the local table with today's date for caller 1. A refresh
        // that still ran would either replace the table from the service or count this row as a
        // dial.
        new SQLiteDB(Caller.app()).getWritableDatabase().execSQL("insert into telecallercontactdetails"
                + "(contactdetail_srno, emp_srno, connect_date) values ('kept', '1', ?)", new Object[]{LocalDate.now().toString()});
        // Eleven seconds is past the ten that made the dashboard refresh in the dashboard test.
        WebService.advance(11);
        WebService.settle();
        // The text id "kept" sorts above the numeric ids, so it stays the maximum only while no
        // sync has rewritten the table.
        assertEquals("kept", Caller.row("select max(contactdetail_srno) from telecallercontactdetails"));
        // The detached dashboard keeps its unrefreshed count; the inserted row for today did not
        // raise it.
        assertEquals("0", text(dashboard, R.id.tvdial));
    }

    @Test
    public void stopClosesTheApp() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.btnstop).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutClearsTheCallerAndGoesBackToLogin() throws Exception {
        HomeActivity home = home();
        Caller.menu(home, R.id.itlogout);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).contains("usersrno"));
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void statusLeadsAreFetchedIntoTheCallList() throws Exception {
        // Two interested calls for caller 1 give the service leads to hand back under a status.
        Caller.logCall("1", "102", TODAY, "Interested", "normal", "c");
        Caller.logCall("1", "104", TODAY, "Interested", "normal", "c");
        HomeActivity home = home();
        Caller.menu(home, R.id.itstatuslead);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), intent.getComponent().getClassName());

        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();
        GridView grid = status.findViewById(R.id.gvstatus);
        WebService.waitFor(() -> grid.getAdapter() != null);
        // The status grid lists six statuses.
        assertEquals(6, grid.getAdapter().getCount());
        View notInterested = grid.getAdapter().getView(3, null, grid);
        assertEquals("Not Interested Lead", text(notInterested, R.id.tvstatus));
        notInterested.findViewById(R.id.tvstatus).performClick();
        WebService.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Nothing is assigned under "Not Interested", so the screen stays open and shows a toast.
        assertEquals("No more assign Not Interested lead for you", ShadowToast.getTextOfLatestToast());

        // Picking the first status fetches its leads, closes the status screen and reopens home.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvstatus).performClick();
        WebService.waitFor(status::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        // Both leads are stored as uncalled leads whose call type is "Sip".
        assertEquals("2|Sip", Caller.row("select count(*), max(call_type) from telecalleruser where leadby='lead' and iscall='0'"));

        Caller.menu(home, R.id.itstatuslead);
        // With uncalled leads still in the list, the menu refuses to open the status screen again
        // and shows a toast instead.
        assertEquals("You already have a leads to call..", ShadowToast.getTextOfLatestToast());
    }
}
