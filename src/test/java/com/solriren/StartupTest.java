/*
 * Robolectric tests of the app's start: splash to Welcome on a first run and to home on later
 * runs, the language choice recreating the Welcome, the first daily goal, device registration with
 * the server, and drawer and bottom bar navigation. They also cover per-launch counters and the
 * registration prompt, manifest declarations, receiver export flags, launch counting with a saved
 * language, and screens leaving the EventBus. Tests seed and check state through Host.prefs()
 * around launches of SolriRenSplash. firstRun is shared by the tests that must start from home.
 */
package com.solriren;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.widget.Spinner;

import com.solriren.activity.AboutUsActivity;
import com.solriren.activity.CommunityActivity;
import com.solriren.activity.GroupsActivity;
import com.solriren.activity.QuranNavigationActivity;
import com.solriren.activity.ReadingActivity;
import com.solriren.activity.RegisterActivity;
import com.solriren.activity.SolriRenSplash;
import com.solriren.activity.UserPlanTrackActivity;
import com.solriren.activity.UserSettingsActivity;
import com.solriren.activity.WelcomeActivity;
import com.solriren.activity.WelcomeDailyGoalActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Locale;

import standin.server.StandInServer;

import static com.solriren.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (J1-J3): runs, language, first goal, registration, drawer and bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Matches what the launcher sends; the manifest test checks that this intent resolves to
     * SolriRenSplash.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    /** First run from the launcher to home: data load, Welcome, first goal. */
    static CommunityActivity firstRun() throws Exception {
        // Keeps the Welcome's preselected language and picks the goal level at position 0; the
        // final cast throws ClassCastException if the flow ends anywhere but home.
        Host.server();
        Host.launch(SolriRenSplash.class, LAUNCHER);
        Host.next().findViewById(R.id.continue_welcome).performClick();
        Activity goal = Host.next();
        ((RecyclerView) goal.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        goal.findViewById(R.id.continue_welcome).performClick();
        return (CommunityActivity) Host.next();
    }

    @Test
    public void firstRunReachesWelcome() throws Exception {
        Host.server();
        Activity splash = Host.launch(SolriRenSplash.class, LAUNCHER);
        // Only the splash layout holds R.id.splash, so this shows which layout was inflated.
        assertTrue(splash.findViewById(R.id.splash) != null);
        Activity welcome = Host.next();
        assertTrue(welcome instanceof WelcomeActivity);
        // Both flags must already be set by the time Welcome is reached, so a later run knows the
        // data is loaded and the Welcome was shown.
        assertTrue(prefs().getBoolean("IS_DATA_INSERTED", false));
        assertTrue(prefs().getBoolean("WELCOME_SEEN", false));
    }

    @Test
    public void laterRunReachesHome() throws Exception {
        firstRun();
        // Clears the started-activity queue left by firstRun, so the peek below sees only what
        // this launch starts.
        shadowOf(Host.app()).clearNextStartedActivities();
        Activity splash = Host.launch(SolriRenSplash.class, LAUNCHER);
        assertTrue(Host.screen(splash).contains("with 20 friends"));
        // Null here shows a later run does not move on immediately.
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        // Only after 3000 ms does the splash start home.
        Host.pass(3000);
        Activity home = Host.next();
        assertTrue(home instanceof CommunityActivity);
        // Home's text arrives later, so this polls until it includes "verses read".
        Host.waitFor(() -> Host.screen(home).contains("verses read"));

        // a run that left the welcome unseen goes back to it
        prefs().edit().putBoolean("WELCOME_SEEN", false).commit();
        // With WELCOME_SEEN false, the same 3000 ms wait leads to Welcome instead of home.
        Host.launch(SolriRenSplash.class, LAUNCHER);
        Host.pass(3000);
        assertTrue(Host.next() instanceof WelcomeActivity);
    }

    @Test
    public void chooseTheLanguage() {
        // The test relies on welcome.get() returning the recreated activity after a language
        // change, while before keeps the old instance.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity before = welcome.get();
        ((Spinner) before.findViewById(R.id.welcome_languages)).setSelection(1);
        Host.settle();
        // Spinner position 1 stores "ar" and recreates the screen, destroying the old instance.
        assertEquals("ar", prefs().getString("LANGUAGE", ""));
        assertTrue(before.isDestroyed());
        assertEquals("ar", welcome.get().getResources().getConfiguration().locale.getLanguage());
        Spinner languages = welcome.get().findViewById(R.id.welcome_languages);
        // The recreated spinner shows the saved choice rather than falling back to position 0.
        assertEquals(1, languages.getSelectedItemPosition());

        // Indonesian keeps Android's code "in"
        languages.setSelection(4);
        Host.settle();
        assertEquals("in", prefs().getString("LANGUAGE", ""));
        // The JVM default locale changes too, not just the activity's configuration.
        assertEquals("in", Locale.getDefault().getLanguage());
        assertEquals(4, ((Spinner) welcome.get().findViewById(R.id.welcome_languages)).getSelectedItemPosition());
    }

    @Test
    public void chooseTheFirstDailyGoal() throws Exception {
        // Host.load yields the loaded database; before any choice the target settings read [0, 5,
        // 5].
        QuranDatabaseManager data = Host.load();
        assertEquals(Arrays.asList(0, 5, 5), data.getUserTargetSettings());
        Activity goal = Host.launch(WelcomeDailyGoalActivity.class, new Intent());
        RecyclerView levels = goal.findViewById(R.id.list);
        // Level 2 gives [0, 15, 15]; level 1 with the switch on gives [1, 10, 10], so the first
        // value follows the switch and the other two follow the level.
        levels.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList(0, 15, 15), data.getUserTargetSettings());
        // Lets the click's work finish before the next click.
        Host.pass(100);
        levels.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((SwitchCompat) goal.findViewById(R.id.switch1)).setChecked(true);
        assertEquals(Arrays.asList(1, 10, 10), data.getUserTargetSettings());
        Host.pass(100);
        // The rendered screen shows the chosen mode and count together.
        assertTrue(Host.screen(goal).contains("[Regular] [10 ayahs a day]"));

        goal.findViewById(R.id.continue_welcome).performClick();
        // Peeking leaves the intent queued, so Host.next below still gets the started screen.
        assertTrue(shadowOf(Host.app()).peekNextStartedActivity().getBooleanExtra("PREVIOUS_IS_DAILY", false));
        assertTrue(Host.next() instanceof CommunityActivity);
    }

    @Test
    public void deviceRegistrationStoresTokenAndUserId() throws Exception {
        // Kept so the test can ask the server which token it holds for a user.
        StandInServer server = Host.server();
        // Marks the data as already inserted before the launch.
        prefs().edit().putBoolean("IS_DATA_INSERTED", true).commit();
        // A known ANDROID_ID lets the test check the UDID the app stores.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Host.launch(SolriRenSplash.class, LAUNCHER);
        // the server holds this device's GCM token for the stored USER_ID
        Host.waitFor(() -> !prefs().getString("Token", "").isEmpty()
                && AppPreferences.getGCMToken(Host.app()).equals(server.gcmToken(prefs().getString("USER_ID", ""))));
        // Captured after the first registration so the second launch can be compared against them.
        String token = prefs().getString("Token", ""), user = prefs().getString("USER_ID", "");
        assertEquals("a1b2c3", prefs().getString("UDID", ""));

        // every start registers again: a new token for the same device's user
        Host.launch(SolriRenSplash.class, LAUNCHER);
        // Waits for a different token; the user id must stay the same.
        Host.waitFor(() -> !prefs().getString("Token", "").equals(token));
        assertEquals(user, prefs().getString("USER_ID", ""));
    }

    @Test
    public void drawerItemsAndBottomBarOpenTheirScreens() throws Exception {
        CommunityActivity home = firstRun();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Pairs of drawer item id and the activity class that selecting it must start.
        Object[][] opens = {{R.id.register, RegisterActivity.class}, {R.id.quran_nav, QuranNavigationActivity.class},
                {R.id.user_settings, UserSettingsActivity.class}};
        for (Object[] o : opens) {
            // Calls the selection handler directly instead of opening the drawer and clicking.
            home.onNavigationItemSelected(menu.findItem((int) o[0]));
            assertEquals(o[1], Host.next().getClass());
        }
        // with no mail app here, share says so
        home.onNavigationItemSelected(menu.findItem(R.id.share));
        // Robolectric resolves no mail app, so share shows a dialog titled with share_error.
        assertEquals(home.getString(R.string.share_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Object[][] bar = {{R.id.groups, GroupsActivity.class}, {R.id.readingPage, ReadingActivity.class},
                {R.id.userPage, UserPlanTrackActivity.class}};
        for (Object[] b : bar) {
            home.findViewById((int) b[0]).performClick();
            assertEquals(b[1], Host.next().getClass());
        }
        // Home on home starts nothing; from UserPlanTrackActivity it starts CommunityActivity.
        home.findViewById(R.id.homePage).performClick();
        assertNull(Host.next());
        Host.launch(UserPlanTrackActivity.class, new Intent()).findViewById(R.id.homePage).performClick();
        assertEquals(CommunityActivity.class, Host.next().getClass());
    }

    @Test
    public void drawerShowsRegisterOrLogoutAndRateByState() throws Exception {
        // Inserts a user row before AboutUsActivity is launched once per state.
        new QuranDatabaseManager(Host.app()).insertUser();
        // Unregistered and unrated shows register and rate and hides logout; registered and rated
        // is the reverse.
        for (boolean registered : new boolean[]{false, true}) {
            prefs().edit().putBoolean("REGISTERED", registered).commit();
            AppPreferences.setHasRated(Host.app(), registered);
            Menu menu = ((NavigationView) Host.launch(AboutUsActivity.class, new Intent()).findViewById(R.id.nav_view)).getMenu();
            assertEquals(!registered, menu.findItem(R.id.register).isVisible());
            assertEquals(registered, menu.findItem(R.id.logout).isVisible());
            assertEquals(!registered, menu.findItem(R.id.rate).isVisible());
        }
    }

    @Test
    public void everyLaunchResetsReadingStateAndPromptsRegistrationOncePerFiveLaunches() throws Exception {
        Host.server();
        prefs().edit().putBoolean("IS_DATA_INSERTED", true).commit();
        int prompts = 0;
        for (int launch = 1; launch <= 10; launch++) {
            // Nonzero reading state is seeded before every launch; afterwards the check string
            // must be "0  -1": section 0, an empty FROM (hence the double space) and bookmark -1.
            prefs().edit().putInt("READ_OFFLINE_SECTION", 9).putString("READ_OFFLINE_FROM", "sura").putInt("BOOKMARK_POSITION", 9).commit();
            // A new ANDROID_ID each launch, yet UDID must stay "id1", proving it is stored once.
            Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "id" + launch);
            Host.launch(SolriRenSplash.class, LAUNCHER);
            assertEquals("0  -1", prefs().getInt("READ_OFFLINE_SECTION", 1) + " " + prefs().getString("READ_OFFLINE_FROM", "x")
                    + " " + prefs().getInt("BOOKMARK_POSITION", 1));
            // the device id is taken once
            assertEquals("id1", prefs().getString("UDID", ""));
            // REGISTER_COUNT cycles 1 to 5: launch 1 gives 1, launch 5 gives 5, launch 6 gives 1,
            // launch 10 gives 5.
            assertEquals((launch - 1) % 5 + 1, prefs().getInt("REGISTER_COUNT", 0));
            // Whenever the prompt flag is set, REGISTER_AT must equal the current count.
            if (prefs().getBoolean("SHOW_REGISTER", false)) {
                prompts++;
                assertEquals(prefs().getInt("REGISTER_AT", 0), prefs().getInt("REGISTER_COUNT", 0));
            }
            // Exactly one prompt per five launches: 1 after launch 5, 2 after launch 10.
            if (launch % 5 == 0) {
                assertEquals(launch / 5, prompts);
            }
        }
        // Unlike REGISTER_COUNT, the launch count does not cycle.
        assertEquals(10, AppPreferences.getLaunchesCount(Host.app()));

        // a registered user is never prompted
        prefs().edit().putBoolean("REGISTERED", true).commit();
        for (int launch = 1; launch <= 5; launch++) {
            Host.launch(SolriRenSplash.class, LAUNCHER);
            // Default true makes a missing key fail the check.
            assertFalse(prefs().getBoolean("SHOW_REGISTER", true));
        }
    }

    @Test
    public void manifestDeclaresEveryComponentAndThePermissions() throws Exception {
        PackageManager pm = Host.app().getPackageManager();
        int n = 0;
        for (String dir : new String[]{"activity", "service", "receivers"}) {
            // Scans the compiled class files under target/classes, relative to the working
            // directory, in three packages.
            for (String f : new File("target/classes/com/solriren/" + dir).list()) {
                // Inner classes, whose file names contain "$", become Object.class so they are
                // skipped along with abstract classes.
                Class<?> c = f.contains("$") ? Object.class : Class.forName("com.solriren." + dir + "." + f.replace(".class", ""));
                if (c != Object.class && !Modifier.isAbstract(c.getModifiers())) {
                    ComponentName name = new ComponentName(Host.app(), c);
                    n++;
                    // each throws when the component is not declared
                    if (Activity.class.isAssignableFrom(c)) {
                        // Calls to getActivityInfo, getServiceInfo and getReceiverInfo each throw
                        // NameNotFoundException for an undeclared component, failing the test.
                        pm.getActivityInfo(name, 0);
                    } else if (Service.class.isAssignableFrom(c)) {
                        pm.getServiceInfo(name, 0);
                    } else {
                        pm.getReceiverInfo(name, 0);
                    }
                }
            }
        }
        // A floor on the number of components checked, so an empty scan cannot pass.
        assertTrue(n >= 27);
        // The first receiver resolved for CONNECTIVITY_CHANGE in this package must be
        // WifiReceiver.
        assertEquals("com.solriren.receivers.WifiReceiver", pm.queryBroadcastReceivers(
                new Intent("android.net.conn.CONNECTIVITY_CHANGE").setPackage("com.solriren"), 0).get(0).activityInfo.name);
        assertEquals("com.solriren.activity.SolriRenSplash",
                pm.resolveActivity(new Intent(LAUNCHER).setPackage("com.solriren"), 0).activityInfo.name);
        // The application class named in the manifest.
        assertEquals("com.solriren.analytics.MyApp", Host.app().getApplicationInfo().className);
        assertTrue(Arrays.asList(pm.getPackageInfo("com.solriren", PackageManager.GET_PERMISSIONS).requestedPermissions)
                .containsAll(Arrays.asList("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE")));
        // runtime permissions, but no notification channel, PendingIntent mutability or receiver export flag
        int target = Host.app().getApplicationInfo().targetSdkVersion;
        // Accepts targets 23 through 25 only.
        assertTrue(target >= 23 && target < 26);
    }

    @Test
    public void receiversTakeOnlyTheAppsOwnBroadcasts() throws Exception {
        // the splash's data-load receiver, home's reply receiver and the logout's
        firstRun().logout(true);
        // Counts only receivers whose classes are in com.solriren.activity.
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(Host.app()).getRegisteredReceivers()) {
            if (w.broadcastReceiver.getClass().getName().startsWith("com.solriren.activity.")) {
                n++;
                // The message names the receiver class whose registration lacks
                // RECEIVER_NOT_EXPORTED.
                assertEquals(w.broadcastReceiver.getClass().getName(), Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        // The splash's, home's and the logout's receivers, and no others.
        assertEquals(3, n);
    }

    @Test
    public void aSavedLanguageCountsTheLaunchOnce() throws Exception {
        Host.server();
        // A later run with Arabic saved and the Welcome already seen.
        prefs().edit().putBoolean("IS_DATA_INSERTED", true).putBoolean("WELCOME_SEEN", true).putString("LANGUAGE", "ar").commit();
        Host.launch(SolriRenSplash.class, LAUNCHER);
        // Applying the saved language must not count the launch twice: both counters stay at 1.
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals(1, AppPreferences.getLaunchesCount(Host.app()));
        assertEquals(1, prefs().getInt("REGISTER_COUNT", 0));
        // The same 3000 ms wait then leads to home.
        Host.pass(3000);
        assertTrue(Host.next() instanceof CommunityActivity);
    }

    @Test
    public void closedScreensLeaveTheEventBus() throws Exception {
        Host.server();
        Host.load();
        for (Class<? extends Activity> c : Arrays.asList(RegisterActivity.class, UserSettingsActivity.class, UserPlanTrackActivity.class, ReadingActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
            // Lets each screen's startup work finish before it is torn down.
            Host.settle();
            // Full teardown; the assertion message names the screen still registered on the
            // default EventBus.
            screen.pause().stop().destroy();
            assertFalse(c.getSimpleName(), EventBus.getDefault().isRegistered(screen.get()));
        }
    }
}
