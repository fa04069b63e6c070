/*
 * Drives the home screen, the drawer and a few nearby screens under Robolectric against a
 * StandInServer. Each test checks what the user sees, what ends up in shared preferences and the
 * local database, and what the server records. Most tests begin with start(), which replaces the
 * server, clears a static field and runs the data-loading service, so each test works on fresh
 * server state. Helpers set up the inputs: reader() uploads a device's reading, and app()
 * registers installed handlers so share and store intents resolve. logIn(), invite() and
 * enterPhone() walk through result flows and dialogs, while Host.next() and now() reach the
 * screens the app opens or recreates.
 */
package com.solriren;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;

import com.facebook.StandInAccounts;
import com.google.gson.JsonObject;
import com.solriren.activity.*;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.CommunityProgress;
import com.solriren.dialogs.QforDialog;
import com.solriren.parsers.ParseURL;
import com.solriren.utils.InviteFriendsDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

import static com.solriren.Host.online;
import static com.solriren.Host.post;
import static com.solriren.Host.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/**
 * Home and drawer jobs, from their screens with the stand-in server running: community progress,
 * the aya of the day, registration, logout, sharing, invites, rating, about, pro items, the Google
 * name and the language.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void english() {
        // Restores the JVM default locale after each test, so a locale change made during one
        // test, such as the case that sets LANGUAGE to ar, cannot reach the English texts that
        // later tests assert.
        Locale.setDefault(Locale.ENGLISH);
    }

    /** A fresh process and server, with the Quran data loaded by the app's own service. */
    static StandInServer start() throws Exception {
        StandInServer server = Host.server();
        // previousActivity is static and lives as long as the JVM. Setting it to empty keeps a
        // value left by an earlier test from reaching this one.
        ReflectionHelpers.setStaticField(BaseMenuActivity.class, "previousActivity", "");
        // Host.load() runs the data service on this thread, so the Quran tables exist before any
        // screen or QuranDatabaseManager query in the test.
        Host.load();
        return server;
    }

    /** A device (this one's UDID is "") that read ayas 1..last offline and uploaded them. */
    static void reader(String udid, int last) throws Exception {
        // Registration is sent with an empty token, and the token it returns authorises the upload
        // below.
        String token = post("", "user/register-device", "udid", udid).get("token").getAsString();
        // Each field is an array holding one entry, so one section covers ayas 1 to last. For
        // example, reader("other", 1500) credits 1500 verses to the device "other".
        post(token, "book-reading/synchronize-offline-book-reading-information", "section-number[]", "1", "first-statement-in-section[]", "1",
                "last-statement-in-section[]", "" + last, "section-read-time-in-seconds[]", "60", "section-read-date-time[]", "2024-01-01 10:00:00",
                "section-read-with-navigation[]", "0");
    }

    /** The home screen once it shows the community figures. */
    static CommunityActivity home() throws Exception {
        CommunityActivity home = Host.launch(CommunityActivity.class, new Intent());
        // The community figures arrive asynchronously. The wait ends once communityVerses holds
        // any text, which can be server figures, kept figures or "0" when there is nothing to
        // show.
        Host.waitFor(() -> !text(home, R.id.communityVerses).isEmpty());
        return home;
    }

    static String text(Activity a, int id) {
        // The id must name a TextView: another view type throws ClassCastException, and a missing
        // id throws NullPointerException at getText().
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String ayaText(int aya) {
        // Looks up the English translation of an absolute aya number in the mushaf_noor_e_huda
        // table, which is the text the screens are compared against. The result of moveToFirst()
        // is not checked, so a number with no row makes getString() throw.
        Cursor c = new QuranDatabaseManager(Host.app()).getAyaByNumber("mushaf_noor_e_huda", "translation_english", aya);
        c.moveToFirst();
        return c.getString(c.getColumnIndex("text"));
    }

    /** An installed app that handles the intent. */
    static Intent app(Intent intent, String pkg) {
        // Robolectric's package manager resolves only the entries it is given. Without this
        // ResolveInfo, the app finds no handler for the intent, as the first rate step in rateApp
        // shows.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(intent, info);
        return intent;
    }

    static void mailApp() {
        // Registers a mail handler for a text/plain ACTION_SEND, so the app's share chooser has a
        // target and gets started.
        app(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.google.android.gm");
    }

    static NavigationView nav(Activity a) {
        return a.findViewById(R.id.nav_view);
    }

    static void drawer(Activity a, int item) {
        // performIdentifierAction runs the item's handler as a tap would. settle() then drains the
        // looper and any services the handler started, so the effects can be seen when this
        // returns.
        nav(a).getMenu().performIdentifierAction(item, 0);
        Host.settle();
    }

    static boolean shown(Activity a, int item) {
        // The tests read item visibility to tell the registered drawer (logout shown) from the
        // unregistered one (register shown).
        return nav(a).getMenu().findItem(item).isVisible();
    }

    /** The instance shown after recreate(), which builds a new one. */
    static <T extends Activity> T now(T a) {
        // After recreate(), the instance the test holds is no longer the one shown. The shadow's
        // private controller field leads to the activity now in place.
        return ReflectionHelpers.<ActivityController<T>>getField(shadowOf(a), "controller").get();
    }

    /** Logs in on the register screen the caller opened for result 300, then returns there. */
    static <T extends Activity> T logIn(T caller) throws Exception {
        // Opens the RegisterActivity the caller started. The login button signs in against the
        // StandInServer, and the screen finishes once that succeeds.
        Activity register = Host.next();
        register.findViewById(R.id.login_button).performClick();
        Host.waitFor(register::isFinishing);
        // Robolectric does not hand the finished screen's result back on its own, so the caller's
        // result is fed by hand, with RESULT_CANCELED and no data.
        shadowOf(caller).receiveResult(new Intent(caller, RegisterActivity.class), Activity.RESULT_CANCELED, null);
        Host.settle();
        // Handling the result can recreate the caller, so the current instance is returned for the
        // test to keep using.
        return now(caller);
    }

    /** Taps "invite" in the invite dialog if asked, and the stand-in sends the invite. */
    static void invite(Activity a, boolean tap) {
        // tap is false when the app has already opened the invite by itself, as happens right
        // after returning from registration.
        if (tap) {
            ShadowDialog.getLatestDialog().findViewById(R.id.inviteFacebook).performClick();
        }
        // The invite is started for a result. Answering it with RESULT_OK and no data completes
        // the send, and settle() lets whatever follows, such as a phone prompt, appear.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, null);
        Host.settle();
    }

    /** The phone prompts: the only alerts with an input. */
    static int prompts() {
        // Counts only alerts that are showing and have a view in their custom frame. Dismissed
        // dialogs and plain message alerts add nothing.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof AlertDialog && d.isShowing() && ((ViewGroup) d.findViewById(android.R.id.custom)).getChildCount() > 0 ? 1 : 0;
        }
        return n;
    }

    static void enterPhone(String number) {
        // Takes the latest dialog to be the phone prompt: the first child of its custom frame is
        // the EditText, and the positive button submits the number.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0)).setText(number);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static QforDialog dialog(String message) {
        // Matches a showing QforDialog by its exact message text. Tests use the null result to
        // assert that a prompt has not yet appeared.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof QforDialog && d.isShowing() && ((QforDialog) d).tvMessage.getText().toString().equals(message)) {
                return (QforDialog) d;
            }
        }
        return null;
    }

    static String name(Activity a) {
        // The user name sits in the drawer's first header view.
        return ((TextView) nav(a).getHeaderView(0).findViewById(R.id.userName_menu)).getText().toString();
    }

    static String row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. That is
        // why the past-ayas tests set a tall screen before reading rows.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void communityProgress() throws Exception {
        start();
        // Two devices upload: "other" with 1500 verses, and this app's own device, UDID "", with
        // 40.
        reader("other", 1500);
        reader("", 40);
        CommunityActivity home = home();
        // 1500 community verses are shown in thousands: 1500 / 1000 gives "1.5", with the label
        // "thousand verses read".
        assertEquals("1.5", text(home, R.id.communityVerses));
        assertEquals("thousand verses read", text(home, R.id.communityVersesText));
        // Two devices have read, and communityQurans shows 2, matching the reader count that
        // getReaders() reports from the local copy.
        assertEquals("2", text(home, R.id.communityQurans));
        QuranDatabaseManager db = new QuranDatabaseManager(home);
        assertEquals(2, db.getCommunityProgress().getReaders());
        // The server's count of this user's verses raises the local total.
        assertEquals(40, db.getReadAyasTotal());
    }

    @Test
    public void communityFallsBackToLastFigures() throws Exception {
        StandInServer server = start();
        // Offline on a fresh install, no figures are stored yet, so the screen shows "0".
        online(false);
        assertEquals("0", text(home(), R.id.communityVerses));
        online(true);
        // Back online, with 2500 verses uploaded by "other", the figures are fetched and kept
        // locally: 2500 verses and one event.
        reader("other", 2500);
        assertEquals("2.5", text(home(), R.id.communityVerses));
        CommunityProgress kept = new QuranDatabaseManager(Host.app()).getCommunityProgress();
        assertEquals(2500, kept.getCommunityVerses());
        assertEquals(1, kept.getCommunityEvents());
        // Offline again, the kept row is shown instead of "0".
        online(false);
        assertEquals("2.5", text(home(), R.id.communityVerses));
        online(true);
        // Stopping the server turns the request into a failure rather than a lack of network. The
        // kept figures still show, and communityQurans shows "1" for the single reader.
        server.stop();
        CommunityActivity home = home();
        assertEquals("2.5", text(home, R.id.communityVerses));
        assertEquals("1", text(home, R.id.communityQurans));
    }

    @Test
    public void shareTodaysAya() throws Exception {
        StandInServer server = start();
        mailApp();
        CommunityActivity home = home();
        // Rand_Aya holds the aya that home() chose for today. The default of 0 is only returned if
        // nothing was stored.
        int aya = prefs().getInt("Rand_Aya", 0);
        assertEquals(ayaText(aya), text(home, R.id.ayaTextCommunity));
        // A tap on share starts a chooser that wraps a send intent whose text begins with the aya.
        // Separately, the share is reported to the server.
        home.findViewById(R.id.share_aya).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(ayaText(aya)));
        // The report is asynchronous. The server records the USER_ID, then "1", then the aya
        // number, whereas an app share puts "2" in the middle slot.
        Host.waitFor(() -> server.shares().size() == 1);
        assertArrayEquals(new String[]{prefs().getString("USER_ID", ""), "1", "" + aya}, server.shares().get(0));
    }

    @Test
    public void pastAyas() throws Exception {
        start();
        // Rows are written straight into the app's database. Aya 262 is received yesterday, and
        // the aya at sura 113, verse 5, two days ago, using local-time dates so they fall one and
        // two days before today.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("SolriRen.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        QuranDatabaseManager data = new QuranDatabaseManager(Host.app());
        db.execSQL("insert into aya_of_day (aya_number, n_time, recieving_date) values (262, datetime('now', '-1 day'), date('now', 'localtime', '-1 day'))");
        // getAyaNumberBySuraAndAya turns a sura and verse into the absolute number that aya_of_day
        // stores.
        db.execSQL("insert into aya_of_day (aya_number, n_time, recieving_date) values (?, datetime('now', '-2 day'), date('now', 'localtime', '-2 day'))",
                new Object[]{data.getAyaNumberBySuraAndAya(113, 5)});
        // The handle is closed before the screens open the database themselves.
        db.close();
        mailApp();
        CommunityActivity home = home();
        // viewAll starts the past-ayas screen. Today's aya, stored when home() drew it, makes the
        // third row.
        home.findViewById(R.id.viewAll).performClick();
        // A tall screen, so all three rows are bound, the oldest last.
        RuntimeEnvironment.setQualifiers("+h1200dp");
        // Host.next() opens the screen that viewAll started, laid out with the tall qualifier set
        // just above.
        Activity past = Host.next();
        assertTrue(past instanceof AyatsOfDaysActivity);
        RecyclerView list = past.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Rows run newest first: today at position 0, yesterday at 1, two days ago at 2.
        assertEquals("Today", row(list, 0, R.id.tvDay));
        assertEquals(text(home, R.id.ayaTextCommunity), row(list, 0, R.id.ayaText));
        assertEquals("1 day ago", row(list, 1, R.id.tvDay));
        assertEquals(ayaText(262), row(list, 1, R.id.ayaText));
        // Each row's share names its own sura, whichever row was bound last.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share_image).performClick();
        // Aya 262 lies in sura 2, so the shared text is the aya followed by " - (" and that sura's
        // Arabic name.
        Intent chooser = shadowOf(past).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(ayaText(262) + " - (" + data.getSuraArabicName(2) + ")"));
    }

    @Test
    public void ayaOfTheDayIsKeptForTheDay() throws Exception {
        start();
        // A stale AYA_DATE with a stored aya forces home() to draw a new aya and stamp today's
        // date.
        prefs().edit().putString("AYA_DATE", "2000-01-01").putInt("Rand_Aya", 7).commit();
        CommunityActivity home = home();
        int aya = prefs().getInt("Rand_Aya", 0);
        assertEquals(new QuranDatabaseManager(home).getDate(), prefs().getString("AYA_DATE", ""));
        // The drawn aya must fall in 2..6235 inclusive.
        assertTrue(aya >= 2 && aya <= 6235);
        assertEquals(ayaText(aya), text(home, R.id.ayaTextCommunity));
        // A second home() on the same day shows the same aya, and getAyasOfDays() lists it first.
        assertEquals(ayaText(aya), text(home(), R.id.ayaTextCommunity));
        assertEquals(aya, new QuranDatabaseManager(home).getAyasOfDays().get(0).getAya_number());
        // An aya pushed by the server wins over the day's own choice.
        prefs().edit().putInt("AYA_OF_THE_DAY", 262).commit();
        assertEquals(ayaText(262), text(home(), R.id.ayaTextCommunity));
    }

    @Test
    public void registerFromDrawer() throws Exception {
        start();
        CommunityActivity home = home();
        // The drawer's register item starts RegisterActivity, which logIn() then completes.
        drawer(home, R.id.register);
        home = logIn(home);
        // After login the caller shows a toast and sets REGISTERED. The drawer header shows the
        // server's profile name, and the stored picture path points back at the local server.
        assertEquals("You are logged in.", getTextOfLatestToast());
        assertTrue(prefs().getBoolean("REGISTERED", false));
        assertEquals("Stand-in User", name(home));
        assertTrue(new QuranDatabaseManager(home).getUserInfo().getPicture_path().startsWith("http://127.0.0.1:"));
        // Once the user is registered, the register item is hidden and the logout item is shown.
        assertFalse(shown(home, R.id.register));
        assertTrue(shown(home, R.id.logout));
    }

    @Test
    public void registerFromLaunchPrompt() throws Exception {
        start();
        // The second launch of the cycle, where the prompt was drawn.
        prefs().edit().putBoolean("WELCOME_SEEN", true).putInt("REGISTER_COUNT", 1).putInt("REGISTER_AT", 2).commit();
        // The splash is launched as the launcher would start it, with ACTION_MAIN.
        Host.launch(SolriRenSplash.class, new Intent(Intent.ACTION_MAIN));
        // Moving the looper 3000 ms forward lets the splash's delayed step run. Host.next() then
        // opens the screen it started, and logIn() opens the register screen from there.
        Host.pass(3000);
        Activity home = logIn(Host.next());
        assertTrue(prefs().getBoolean("REGISTERED", false));
        assertEquals("Stand-in User", name(home));
    }

    @Test
    public void registerFromConnectPrompt() throws Exception {
        start();
        // Each tap on readMore loads more text. The loop waits until the button is clickable again
        // before tapping.
        ReadingActivity reading = Host.launch(ReadingActivity.class, new Intent());
        String prompt = reading.getString(R.string.login_trial_prompt);
        // Five taps pass with no login prompt; the check before each tap proves it has not
        // appeared yet.
        for (int i = 1; i <= 5; i++) {
            assertNull(dialog(prompt));
            Host.waitFor(() -> reading.findViewById(R.id.readMore).isClickable());
            reading.findViewById(R.id.readMore).performClick();
            Host.settle();
        }
        // After the fifth tap the login prompt is showing. Its yes button signs the user in, and
        // REGISTERED turns true.
        Host.waitFor(() -> reading.findViewById(R.id.readMore).isClickable());
        dialog(prompt).yes.performClick();
        Host.waitFor(() -> prefs().getBoolean("REGISTERED", false));
        assertEquals("Stand-in User", new QuranDatabaseManager(reading).getUserInfo().getName());
    }

    @Test
    public void logOut() throws Exception {
        start();
        // A registered user holding a token issued by StandInAccounts, so the server accepts it.
        prefs().edit().putBoolean("REGISTERED", true).putString("FB_TOKEN", StandInAccounts.issueToken()).commit();
        CommunityActivity home = home();
        drawer(home, R.id.logout);
        // Logout clears REGISTERED, and FB_TOKEN is stored as "" rather than removed, since the
        // null default would otherwise be returned.
        Host.waitFor(() -> !prefs().getBoolean("REGISTERED", true));
        assertEquals("You are logged out.", getTextOfLatestToast());
        assertEquals("", prefs().getString("FB_TOKEN", null));
        // The screen is recreated, so now() is needed before reading the menu.
        home = now(home);
        assertTrue(shown(home, R.id.register));
        assertFalse(shown(home, R.id.logout));
    }

    @Test
    public void registrationAndLogoutStates() throws Exception {
        StandInServer server = start();
        // A Facebook token the server rejects logs a registered user out, to the register screen.
        prefs().edit().putBoolean("REGISTERED", true).putString("FB_TOKEN", "expired").commit();
        CommunityActivity home = home();
        // The token is checked on launch. The app clears REGISTERED and the token, then starts
        // registration.
        Host.waitFor(() -> !prefs().getBoolean("REGISTERED", true));
        assertEquals("", prefs().getString("FB_TOKEN", null));
        Activity register = Host.next();
        // Skip closes the register screen without logging in.
        register.findViewById(R.id.skip).performClick();
        assertTrue(register.isFinishing());
        // A login the server can't answer leaves the user unregistered on the register screen.
        server.stop();
        // now() picks up home if it was recreated by the logout above.
        drawer(now(home), R.id.register);
        Activity again = Host.next();
        again.findViewById(R.id.login_button).performClick();
        // The failure is shown as a toast. The screen stays open and REGISTERED stays false.
        Host.waitFor(() -> "Login failed. Please try again.".equals(getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("REGISTERED", false));
        assertFalse(again.isFinishing());
        // and leaves nothing waiting for another reply
        for (ShadowApplication.Wrapper w : shadowOf(Host.app()).getRegisteredReceivers()) {
            // The prefix match catches RegisterActivity itself and any of its inner or anonymous
            // classes, whose names start with it.
            assertFalse(w.broadcastReceiver.getClass().getName().startsWith(RegisterActivity.class.getName()));
        }
        // Logging out does not wait for the server.
        prefs().edit().putBoolean("REGISTERED", true).commit();
        // The server is still stopped here, yet logout completes and Token ends up as "".
        drawer(now(home), R.id.logout);
        Host.waitFor(() -> !prefs().getBoolean("REGISTERED", true));
        assertEquals("", prefs().getString("Token", null));
    }

    @Test
    public void shareApp() throws Exception {
        StandInServer server = start();
        mailApp();
        CommunityActivity home = home();
        // The test waits until the app has stored a device Token before sharing.
        Host.waitFor(() -> !prefs().getString("Token", "").isEmpty());
        drawer(home, R.id.share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(home.getString(R.string.share_message), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Host.waitFor(() -> server.shares().size() == 1);
        // The middle slot of the recorded share is "2" for an app share, against "1" for an aya
        // share.
        assertEquals("2", server.shares().get(0)[1]);
    }

    @Test
    public void inviteFriendsAndGivePhone() throws Exception {
        start();
        CommunityActivity home = home();
        drawer(home, R.id.invite_friends);
        // Before login, the invite button only shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.inviteFacebook).performClick();
        assertEquals("Please log in first to invite your friends.", getTextOfLatestToast());
        home = logIn(home);
        // Back from registration the invite opens by itself; once it is sent, one phone prompt.
        invite(home, false);
        assertEquals(1, prompts());
        // Once the server accepts the number, it is kept in the phone preference.
        enterPhone("+923001234567");
        Host.waitFor(() -> prefs().getString("phone", "").equals("+923001234567"));
        // With a phone number stored, the next invite ends with no prompt.
        drawer(home, R.id.invite_friends);
        invite(home, true);
        assertEquals(0, prompts());
    }

    @Test
    public void inviteFromGroupFooter() throws Exception {
        start();
        // A registered user whose token the server knows, with one group created through the API
        // so the screen has a group to show.
        String facebook = StandInAccounts.issueToken();
        prefs().edit().putBoolean("REGISTERED", true).putString("FB_TOKEN", facebook).commit();
        JsonObject me = post("", "user/register-device", "fb-token", facebook);
        String token = me.get("token").getAsString();
        post(token, "group/create-group", "group-title", "Family", "group-description", "", "group-wallet-reference", "W" + me.get("user_id").getAsString());
        // The first entry of my_groups is the group just made, as this user has no other.
        String group = post(token, "group/get-my-groups").getAsJsonArray("my_groups").get(0).getAsJsonObject().get("group_id").getAsString();
        // A tall screen, so the footer below the group figures is laid out.
        RuntimeEnvironment.setQualifiers("+h1200dp");
        Activity screen = Host.launch(IndividualGroupActivity.class, new Intent().putExtra("group_reference", group).putExtra("is_my_group", true));
        // The footer holding tvAddorInvite belongs to contributorsList, so the test waits until it
        // is bound before clicking it.
        Host.waitFor(() -> screen.findViewById(R.id.contributorsList).findViewById(R.id.tvAddorInvite) != null);
        screen.findViewById(R.id.contributorsList).findViewById(R.id.tvAddorInvite).performClick();
        invite(screen, true);
        // No phone number is stored yet, so the sent invite leads to one prompt.
        assertEquals(1, prompts());
    }

    @Test
    public void sharesAndPhoneOffline() throws Exception {
        StandInServer server = start();
        mailApp();
        online(false);
        // The user is registered but offline: the shares still start choosers, but nothing reaches
        // the server.
        prefs().edit().putBoolean("REGISTERED", true).commit();
        CommunityActivity home = home();
        drawer(home, R.id.share);
        home.findViewById(R.id.share_aya).performClick();
        // Two choosers were started, one by the drawer's app share and one by the aya share, read
        // in the order they started.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        // The number typed offline is dropped, so the prompt comes back.
        for (int i = 0; i < 2; i++) {
            // Each pass opens the invite, sends it and types a number. The prompt is counted on
            // the second pass too.
            drawer(home, R.id.invite_friends);
            invite(home, true);
            assertEquals(1, prompts());
            enterPhone("5550100");
        }
        // Neither number was kept, and the server recorded no share.
        assertEquals("", prefs().getString("phone", ""));
        assertEquals(0, server.shares().size());
    }

    @Test
    public void rateApp() throws Exception {
        start();
        CommunityActivity home = home();
        drawer(home, R.id.rate);
        // With no store app installed, the store cannot be opened and a toast says so.
        assertEquals("Could not open the app store.", getTextOfLatestToast());
        // Once a handler is registered for the market URI, the drawer item starts a view intent
        // with that same URI.
        Intent market = app(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solriren")), "com.android.vending");
        drawer(home, R.id.rate);
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
        // The reading screen's prompt, after more than four launches.
        prefs().edit().putInt("launched", 5).commit();
        // With launched at 5, the first readMore tap shows the rate prompt.
        ReadingActivity reading = Host.launch(ReadingActivity.class, new Intent());
        Host.waitFor(() -> reading.findViewById(R.id.readMore).isClickable());
        reading.findViewById(R.id.readMore).performClick();
        dialog(reading.getString(R.string.rate_message)).yes.performClick();
        assertEquals(market.getData(), shadowOf(reading).getNextStartedActivity().getData());
        // Accepting the rate prompt resets launched to 0.
        assertEquals(0, prefs().getInt("launched", -1));
    }

    @Test
    public void ratedOnceTheStorePageShowsTheUsersName() throws Exception {
        // start() is not used here. Only the server is replaced, and the data service runs nowhere
        // before home() at the end.
        Host.server();
        List<String> agents = new ArrayList<>();
        // A local HTTP page on a free port. It returns a fixed name inside a span and records each
        // request's User-Agent.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", x -> {
            agents.add(x.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = "<span>Amina K.</span>".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        page.start();
        String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
        // AsyncTasks now run inline on the calling thread, so each execute() below has finished
        // before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A stored googlename that differs from the name on the page leaves hasRated false. The
        // matching name then sets it.
        prefs().edit().putString("googlename", "Yusuf B.").commit();
        new ParseURL(Host.app()).execute(url);
        assertFalse(prefs().getBoolean("hasRated", false));
        prefs().edit().putString("googlename", "Amina K.").commit();
        new ParseURL(Host.app()).execute(url);
        assertTrue(prefs().getBoolean("hasRated", false));
        // Each fetch sends the next of the three user agents, then the first again.
        new ParseURL(Host.app()).execute(url);
        new ParseURL(Host.app()).execute(url);
        // The page is stopped before the checks, so no late fetch can add to agents.
        page.stop(0);
        assertEquals(3, new HashSet<>(agents.subList(0, 3)).size());
        assertEquals(agents.get(0), agents.get(3));
        // Once hasRated is true, the drawer hides the rate item.
        assertFalse(shown(home(), R.id.rate));
    }

    @Test
    public void aboutAndProItems() throws Exception {
        start();
        CommunityActivity home = home();
        drawer(home, R.id.about_us);
        // Host.screen() gathers the visible texts of the about screen, which must include
        // about_us_text.
        Activity about = Host.next();
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(Host.screen(about).contains(about.getString(R.string.about_us_text)));
        // The value 0 is not a menu id here; in the loop it selects the expand button on home. All
        // four paths show the same coming-soon alert.
        for (int item : new int[]{R.id.quran_groups, R.id.quran_events, R.id.upgrade, 0}) {
            if (item == 0) {
                home.findViewById(R.id.expand).performClick();
            } else {
                drawer(home, item);
            }
            assertEquals("This feature is coming soon.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        }
        // The alert's other button invites friends.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // settle() lets the negative button's handler show the InviteFriendsDialog.
        Host.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InviteFriendsDialog);
    }

    @Test
    public void googleAccountName() throws Exception {
        start();
        // A com.google account is added to the shadow AccountManager.
        shadowOf(AccountManager.get(Host.app())).addAccount(new Account("reader@gmail.com", "com.google"));
        // AsyncTasks run inline, so the profile request is made during home().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The profile request goes out through a proxy on this machine, which takes it and hangs up.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // A one-slot array, so the taker thread can hand back the first request line, or the
        // exception text if reading failed.
        String[] asked = new String[1];
        Thread taker = new Thread(() -> {
            try (Socket s = proxy.accept()) {
                asked[0] = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            } catch (Exception e) {
                asked[0] = e.toString();
            }
        });
        taker.start();
        // While home() runs, HTTPS connections use the local socket's port as their proxy port.
        System.setProperty("https.proxyPort", "" + proxy.getLocalPort());
        CommunityActivity home;
        try {
            home = home();
        } finally {
            // The port is reset to 9 in finally, even if home() threw. join waits at most 5
            // seconds for the taker.
            System.setProperty("https.proxyPort", "9");
            taker.join(5000);
            proxy.close();
        }
        // The first line the proxy read is a CONNECT to the profile host, which shows the request
        // was made before the socket was closed.
        assertEquals("CONNECT www.googleapis.com:443 HTTP/1.1", asked[0]);
        // Nothing is stored and the screen goes on.
        assertEquals("", prefs().getString("googleId", ""));
        assertFalse(home.isFinishing());
    }

    @Test
    public void pastAyasCloseTheirCursorsAndNeedNoSettings() throws Exception {
        start();
        AyatsOfDaysActivity past = Host.launch(AyatsOfDaysActivity.class, new Intent());
        RecyclerView list = past.findViewById(R.id.list);
        List<Cursor> opened = new ArrayList<>();
        // The adapter's private quranDatabaseManager is replaced with one that records every
        // cursor it hands out.
        ReflectionHelpers.setField(list.getAdapter(), "quranDatabaseManager", new QuranDatabaseManager(past) {
            @Override
            public Cursor getAyaByNumber(String mushaf, String translation, int number) {
                opened.add(super.getAyaByNumber(mushaf, translation, number));
                return opened.get(opened.size() - 1);
            }
        });
        // Rebinding row 0 by hand must open exactly one cursor and close it before returning.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        assertTrue(opened.size() == 1 && opened.get(0).isClosed());
        // Without the user's settings row, in Arabic, the list still shows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("SolriRen.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // With the user row deleted and LANGUAGE set to ar, a fresh launch must still lay out one
        // row.
        db.execSQL("delete from user");
        db.close();
        prefs().edit().putString("LANGUAGE", "ar").commit();
        list = Host.launch(AyatsOfDaysActivity.class, new Intent()).findViewById(R.id.list);
        assertEquals(1, list.getChildCount());
    }
}
