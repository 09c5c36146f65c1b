/*
 * Checks the first screens under Robolectric, with the web service reset before each test. The
 * launcher shows Login and Register tabs. A caller already marked as logged in in preferences is
 * sent on to the instructions, and the launcher finishes. The instructions' next button opens
 * HomeActivity with three tabs and a pager of three pages.
 */
package com.garvalia.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.garvalia.telecaller.Activity.HomeActivity;
import com.garvalia.telecaller.Activity.InstructionActivity;
import com.garvalia.telecaller.Activity.LoginRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher, and the instructions leading on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        WebService.reset();
    }

    @Test
    public void launcherShowsLoginAndRegisterTabs() {
        LoginRegisterActivity activity = Robolectric.setupActivity(LoginRegisterActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Login", tabs.getTabAt(0).getText());
        assertEquals("Register", tabs.getTabAt(1).getText());
        assertTrue(activity.findViewById(R.id.btnlogin) != null);
    }

    @Test
    public void loggedInCallerGoesOnToInstructions() {
        // commit writes synchronously, so the login flag and mobile number are in place before the
        // launcher reads them on creation.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("LoggedIn", true).putString("usermobileno", "9000000001").commit();
        LoginRegisterActivity activity = Robolectric.setupActivity(LoginRegisterActivity.class);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself, so Back does not return to the login form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void instructionsLeadOnToHomeWithItsThreeTabs() {
        InstructionActivity activity = Robolectric.setupActivity(InstructionActivity.class);
        activity.findViewById(R.id.btnnext).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Built from the very intent the instructions started, so home sees whatever extras that
        // intent carries.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Followup Performers", tabs.getTabAt(2).getText());
        // The pager holds one page per tab.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
