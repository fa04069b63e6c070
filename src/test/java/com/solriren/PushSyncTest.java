/*
 * Drives push handling, device registration, reading upload and download, and first-run history
 * through the app's own services, receivers and screens, with a local server for the network
 * calls. Pushes are sent as intents to the listener service, and the results are read from
 * notifications, preferences and the reading table. Most tests first call Host.server() and then
 * register(), which waits for a token in preferences, before any upload or download. The database
 * is reached through a new manager on each call, since some tests delete rows or the whole
 * database between steps.
 */
package com.solriren;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.StandInAccounts;
import com.solriren.activity.BaseMenuActivity;
import com.solriren.activity.CommunityActivity;
import com.solriren.activity.GroupsActivity;
import com.solriren.activity.IndividualGroupActivity;
import com.solriren.activity.ShowPendingNotificationsActivity;
import com.solriren.activity.SolriRenSplash;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.QuranDbHelper;
import com.solriren.data.models.CommunityProgress;
import com.solriren.data.models.CreateGroupResponse;
import com.solriren.data.models.GetGroupsListResponse;
import com.solriren.data.models.Group;
import com.solriren.data.models.ReadSection;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.service.DownSyncingOfflineDataService;
import com.solriren.service.MyGcmListenerService;
import com.solriren.service.RegistrationIntentService;
import com.solriren.service.UpSyncingOfflineDataService;
import com.solriren.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.solriren.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: pushes (aya of the day, group), the GCM token, offline sync on a new network and the
 * first-run history download, with the stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSyncTest {

    // --- jobs ---

    @Test
    public void ayaOfTheDayPushShowsOnHomeAndItsTapOpensHome() throws Exception {
        Host.server();
        Host.load();
        // The message is a global aya id. The first sura holds ids 1 to 7, so 262 is sura 2, aya
        // 255, the reference the notification and home screen show.
        push("type", "AyaOfTheDay", "message", "262", "title", "Ayah of the day");

        assertEquals(262, prefs().getInt("AYA_OF_THE_DAY", 0));
        Notification n = notifications().get(0);
        assertEquals("nd 2:255", shadowOf(n).getContentText().toString());
        // Sending the notification's pending intent is what a tap does, and it starts the home
        // screen.
        n.contentIntent.send();
        Activity home = Host.next();
        assertTrue(home instanceof CommunityActivity);
        assertTrue(Host.screen(home), Host.screen(home).contains("[en 2:255]"));
    }

    @Test
    public void groupPushIsListedBehindTheBadgeAndItsTapOpensTheGroup() throws Exception {
        Host.server();
        register();
        Groups groups = new Groups();
        // Registered only for the create and list calls, then unregistered, so later bus events do
        // not reach this subscriber.
        EventBus.getDefault().register(groups);
        new ConsumeAPIs(Host.app(), ConsumeAPIs.ACTIONS.CREATE_GROUP, new String[]{Groups.TITLE, "Fajr readers", "W" + prefs().getString("USER_ID", ""), ""}).registerDevice("", "", "");
        // The group is created by title, then the list is fetched and its id found by matching
        // that title.
        Host.waitFor(() -> groups.created);
        new ConsumeAPIs(Host.app(), ConsumeAPIs.ACTIONS.GET_MY_GROUP_LIST).registerDevice("", "", "");
        Host.waitFor(() -> groups.ref != null);
        EventBus.getDefault().unregister(groups);
        String ref = groups.ref;

        push("group-reference", ref, "type", "GroupUpdate", "title", "Dawn", "message", "Ali finished a section");
        // The push is stored against the group's reference and counted once.
        assertEquals(1, AppPreferences.getNotificationCount(Host.app(), ref));
        notifications().get(0).contentIntent.send();
        Activity list = Host.next();
        assertTrue(list instanceof GroupsActivity);
        // The tap opens the group list, which goes on to start the group screen itself; the test
        // waits for that second start.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Activity group = Host.next();
        assertTrue(group instanceof IndividualGroupActivity);
        Host.waitFor(() -> group.findViewById(R.id.tvnotifications) != null);
        TextView badge = group.findViewById(R.id.tvnotifications);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        group.findViewById(R.id.flnotifications).performClick();
        // The pending list is built straight from the intent the badge click started, so its
        // lifecycle can be run to destroy.
        ActivityController<ShowPendingNotificationsActivity> shown = Robolectric.buildActivity(ShowPendingNotificationsActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup();
        Host.settle();
        assertTrue(Host.screen(shown.get()).contains("[Ali finished a section]"));
        shown.pause().stop().destroy();
        // The count drops back to 0 only after the list screen has been paused, stopped and
        // destroyed.
        assertEquals(0, AppPreferences.getNotificationCount(Host.app(), ref));
    }

    @Test
    public void aNetworkUploadsOfflineReadingAndAnotherDeviceOfTheUserDownloadsIt() throws Exception {
        Host.server();
        userRows();
        // The phone and the tablet later share this account token and differ only in UDID, which
        // makes them two devices of one user.
        prefs().edit().putString("FB_TOKEN", StandInAccounts.issueToken()).putString("UDID", "phone").commit();
        register();
        db().insertReadSection(offline(1, 1, 7, 120));
        db().insertReadSection(offline(2, 8, 20, 300));
        // The connectivity broadcast starts the upload; afterwards both rows count as synced and
        // none as unsent.
        connect();
        assertEquals(0, db().getOfflineNonSyncedReadSections().size());
        assertEquals(2, db().getOfflineReadSyncedSections().size());

        // the tablet: same Facebook user, nothing stored yet
        new QuranDbHelper(Host.app()).getWritableDatabase().delete("read_section", null, null);
        prefs().edit().putString("UDID", "tablet").putString("Token", "").commit();
        register();
        connect();
        List<ReadSection> got = db().getOfflineReadSyncedSections();
        assertEquals(2, got.size());
        // The download order is not fixed, so the row for section 1 is found by its number.
        // Section 2's ayas 8 to 20 give 13, and section 1 kept its 120 s.
        int n = got.get(0).getNumber() == 1 ? 0 : 1;
        assertEquals(8, got.get(1 - n).getAya_start());
        assertEquals(13, got.get(1 - n).getAyas());
        assertEquals(120, got.get(n).getTime_spent());
    }

    @Test
    public void firstRunDownloadsTheHistoryTheServerHoldsForThisDevice() throws Exception {
        Host.server();
        // The device id is set to the platform's ANDROID_ID before the upload, so the history is
        // stored under the id the app will send again after the reinstall.
        String udid = Settings.Secure.getString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs().edit().putString("UDID", udid).commit();
        register();
        ArrayList<ReadSection> earlier = new ArrayList<>();
        earlier.add(offline(5, 40, 50, 90));
        upload(earlier);

        // reinstalled: no data, no settings
        Host.app().deleteDatabase("SolriRen.db");
        prefs().edit().clear().commit();
        Host.launch(SolriRenSplash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(prefs().getBoolean("IS_DATA_INSERTED", false));
        List<ReadSection> got = db().getOfflineReadSyncedSections();
        assertEquals(1, got.size());
        assertEquals(5, got.get(0).getNumber());
        // The downloaded row keeps the upload's section number and date.
        assertEquals(earlier.get(0).getDate(), got.get(0).getDate());
    }

    // --- rules ---

    @Test
    public void uploadMarksOfflineRowsSyncedOnlyOnceTheServerTookThem() throws Exception {
        Host.server();
        register();
        // Ayas 21 to 30 make the 10 offline ayas. The second row has a server section id and type
        // 2, and the count shows it is not an offline one.
        db().insertReadSection(offline(3, 21, 30, 60));
        db().insertReadSection(new ReadSection(77, 4, 5, 31, 35, 2, now(), 60L, false));
        assertEquals(10, db().getReadAyasOffline());

        // a stale token: nothing is marked, the flag is cleared and a new token is fetched
        prefs().edit().putString("Token", "stale").commit();
        // With the stale token the upload fails: the row stays unsent and the syncing flag is
        // cleared.
        upload(db().getOfflineNonSyncedReadSections());
        assertEquals(1, db().getOfflineNonSyncedReadSections().size());
        assertFalse(AppPreferences.isSyncing(Host.app()));
        // A failed upload leads to a new token, which the next upload uses.
        Host.waitFor(() -> !prefs().getString("Token", "").equals("stale"));

        upload(db().getOfflineNonSyncedReadSections());
        assertEquals(0, db().getOfflineNonSyncedReadSections().size());
        assertEquals(1, db().getOfflineReadSyncedSections().size());
        // sent verses are the server's now, not counted again as offline ones
        assertEquals(0, db().getReadAyasOffline());
    }

    @Test
    public void downSyncStoresHistoryAsSyncedAndMarksTheTargetOnlyWhenMet() throws Exception {
        Host.server();
        userRows();
        register();
        ArrayList<ReadSection> sent = new ArrayList<>();
        // Ayas 100 to 112 give 13, the count checked after the download.
        sent.add(offline(9, 100, 112, 120));
        upload(sent);
        // The local community totals are set to the 13 the server now holds before the download
        // runs.
        db().updateCommunityProgress(new CommunityProgress(13, 1, 1, 13, 13, 1, 1));
        downSync();
        List<ReadSection> got = db().getOfflineReadSyncedSections();
        assertEquals(1, got.size());
        // A downloaded row is stored with section id 0 and type 0 and keeps the date it was read.
        assertEquals(0, got.get(0).getSectionId());
        assertEquals(100, got.get(0).getAya_start());
        assertEquals(112, got.get(0).getAya_end());
        assertEquals(13, got.get(0).getAyas());
        assertEquals(0, got.get(0).getReading_type());
        assertEquals(sent.get(0).getDate(), got.get(0).getDate());
        assertEquals(0, db().getOfflineNonSyncedReadSections().size());
        // the server's 13 verses plus nothing unsent, not 26
        assertEquals(13, db().getReadAyasTotal());
        // 2 of the 5 daily minutes read: not congratulated yet
        assertEquals("", prefs().getString("TargetDate", ""));

        // Another 300 s, so the server now holds 120 + 300 = 420 s, 7 minutes, which meets the
        // 5-minute target once the history is downloaded again.
        sent.set(0, offline(10, 113, 120, 300));
        upload(sent);
        // Local rows are removed first, so the second download stores both sections and is not
        // mixed with the first copy.
        new QuranDbHelper(Host.app()).getWritableDatabase().delete("read_section", null, null);
        downSync();
        assertEquals(2, db().getOfflineReadSyncedSections().size());
        // The target mark is today's database date.
        assertEquals(db().getDate(), prefs().getString("TargetDate", ""));
    }

    @Test
    public void groupPushesAreStoredAndCountedPerGroupUntilTheListIsClosed() throws Exception {
        long now = System.currentTimeMillis();
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        push("group-reference", "G1", "title", "t", "message", "one");
        // This push's own n-time replaces the "now" one push() sets first, since a second putExtra
        // with the same key overwrites it.
        push("group-reference", "G1", "title", "t", "message", "two", "n-time", "" + (now - 2 * 24 * 3600 * 1000L));
        // A push sent a month ago (the same day of the month) is too old to count.
        push("group-reference", "G1", "title", "t", "message", "old", "n-time", "" + monthAgo.getTimeInMillis());
        // Muting G2 means its push is neither stored nor counted.
        AppPreferences.setShouldShowNotification(Host.app(), "G2", false);
        push("group-reference", "G2", "title", "t", "message", "muted");

        assertEquals(2, AppPreferences.getNotificationCount(Host.app(), "G1"));
        assertEquals("two", AppPreferences.getAllNotifications(Host.app(), "G1").get(1).getMessage());
        assertEquals("G1", AppPreferences.getAllNotifications(Host.app(), "G1").get(1).getGroupReference());
        assertEquals(0, AppPreferences.getNotificationCount(Host.app(), "G2"));
        assertEquals(0, AppPreferences.getAllNotifications(Host.app(), "G2").size());
        // only the one sent within a day is raised
        assertEquals(1, notifications().size());

        // Closing the list keeps only the pushes of the last five days.
        AppPreferences.putNotification(Host.app(), new JSONObject().put("groupReference", "G1").put("message", "kept too long")
                .put("time", "" + monthAgo.getTimeInMillis()));
        AppPreferences.resetNotifications(Host.app(), "G1");
        assertEquals(0, AppPreferences.getNotificationCount(Host.app(), "G1"));
        // Of the three stored G1 entries, the month-old one is dropped and the two recent ones
        // stay.
        assertEquals(2, AppPreferences.getAllNotifications(Host.app(), "G1").size());
    }

    // --- helpers ---

    /** Replies to this test's group requests (other tests' late replies may share the bus). */
    public static class Groups {
        static final String TITLE = "Dawn readers of PushSyncTest";
        volatile boolean created;
        volatile String ref;

        @Subscribe
        public void on(CreateGroupResponse e) {
            // Once set, the flag stays true even if a later create reply says something else.
            created |= "Group created".equals(e.getMessage());
        }

        @Subscribe
        public void on(GetGroupsListResponse e) {
            // If several groups carry the title, the last one listed wins.
            for (Group g : e.getMy_groups()) {
                if (g.getGroup_title().equals(TITLE)) {
                    ref = g.getGroup_id();
                }
            }
        }
    }

    private static QuranDatabaseManager db() {
        // A new manager each time, so no instance is held across the steps that delete rows or the
        // database file.
        return new QuranDatabaseManager(Host.app());
    }

    /** A GCM message as GCM hands it to the listener service: the extras of a started intent. */
    private static void push(String... keysAndValues) {
        // The extras are applied in order after the default n-time, so a caller can override it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(Host.app(), MyGcmListenerService.class);
        intent.putExtra("n-time", "" + System.currentTimeMillis());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Host.runService(intent);
    }

    private static List<Notification> notifications() {
        // Every notification posted so far in the test, in the order the shadow keeps them.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** What RegistrationIntentService does on every start: a token for this device. */
    private static void register() throws Exception {
        Host.runService(new Intent(Host.app(), RegistrationIntentService.class));
        // Returns only when the Token preference is non-empty, so a caller that needs a new token
        // must clear the old one first.
        Host.waitFor(() -> !prefs().getString("Token", "").isEmpty());
    }

    /** The rows the first-run load seeds that the sync reads (user, levels, community progress). */
    private static void userRows() {
        db().insertLevels();
        db().insertUser();
        db().insertCommunityProgress();
    }

    private static String now() {
        // The same "yyyy-MM-dd HH:mm:ss" UTC form the reading dates in these tests use.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new Date());
    }

    /** A section read offline today, not yet sent. */
    private static ReadSection offline(int number, int first, int last, long seconds) {
        // The aya count is derived from the range: offline(2, 8, 20, 300) stores 13 ayas. Section
        // id 0 and the false flag make the row unsent.
        return new ReadSection(0, number, last - first + 1, first, last, 0, now(), seconds, false);
    }

    /** A connectivity broadcast reporting a connected network, then WifiReceiver's 3 s delay. */
    private static void connect() {
        // The connected Wi-Fi info goes under the "networkInfo" extra, the key
        // ConnectivityManager.EXTRA_NETWORK_INFO stands for.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        // Advancing the clock 3000 ms lets the delayed sync run before the test goes on.
        Host.pass(3000);
    }

    private static void upload(ArrayList<ReadSection> sections) {
        // The sections travel in the intent under the "readSections" extra, which the service
        // reads.
        Host.runService(new Intent(Host.app(), UpSyncingOfflineDataService.class).putExtra("readSections", sections));
    }

    private static void downSync() {
        // The receiver is built on a Handler for the current thread's looper.
        Host.runService(new Intent(Host.app(), DownSyncingOfflineDataService.class)
                .putExtra("downSyncReceiver", new BaseMenuActivity.DownloadReceiver(new Handler())));
    }

    @Test
    public void twoConnectEventsWithinTheDelayDownloadTheHistoryOnce() throws Exception {
        Host.server();
        userRows();
        register();
        ArrayList<ReadSection> sent = new ArrayList<>();
        sent.add(offline(6, 51, 60, 90));
        upload(sent);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The first broadcast comes bare, and connect() sends the second within the delay. A
        // download for each event would store the section twice, not once.
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        connect();
        assertEquals(1, db().getOfflineReadSyncedSections().size());
    }

    @Test
    public void theListsDayHeadersCountWholeDaysAcrossMonths() throws Exception {
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // Three times: a day before a month ago, a month ago, and now. Each falls on a different
        // day, so each row should start a day group.
        long[] times = {monthAgo.getTimeInMillis() - 24 * 3600 * 1000L, monthAgo.getTimeInMillis(), System.currentTimeMillis()};
        String expected = "";
        for (long time : times) {
            AppPreferences.putNotification(Host.app(), new JSONObject().put("groupReference", "G1").put("title", "t").put("message", "m").put("time", "" + time));
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(time);
            // Past entries expect the weekday name for their UTC date; DAY_OF_WEEK runs from
            // Sunday as 1, hence the minus 1. The current entry expects "Today".
            expected += time == times[2] ? "Today;" : Host.app().getResources().getStringArray(R.array.daysOfWeek)[utc.get(Calendar.DAY_OF_WEEK) - 1] + ";";
        }
        ShowPendingNotificationsActivity shown = Robolectric.buildActivity(ShowPendingNotificationsActivity.class,
                new Intent().putExtra("group_reference", "G1")).setup().get();
        Host.settle();
        RecyclerView list = shown.findViewById(R.id.groupMembersList);
        String days = "";
        for (int i = 0; i < 3; i++) {
            TextView day = list.getChildAt(i).findViewById(R.id.tvDay);
            // A hidden header is recorded as "-", which the expected string never holds, so each
            // row must show its own header.
            days += (day.getVisibility() == View.VISIBLE ? day.getText() : "-") + ";";
        }
        assertEquals(expected, days);
    }
}
