/*
 * Robolectric tests that drive the reading screen's drawer into the user settings screen and check
 * that each setting reaches the reading list, the database, preferences or the local test server.
 * Each test opens the reading screen, opens settings from it, changes a control, then calls back()
 * to return the settings result so the reading list can be checked again. setUp gives every test
 * the same loaded database, and tearDown clears state that screens leave behind. Download and
 * permission cases work through the translation picker dialog and through DownloadService, whose
 * results arrive through the PostedResults shadow.
 */
package com.solriren;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.solriren.activity.BaseMenuActivity;
import com.solriren.activity.ReadingActivity;
import com.solriren.activity.UserSettingsActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.QuranDbHelper;
import com.solriren.data.models.Translation;
import com.solriren.data.models.UserSettings;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.service.DownloadService;
import com.solriren.utils.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.StandInServer;

import static com.solriren.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and translations (jobs J26-J31), driven from the settings screen opened from the
 * reading screen's drawer, with the stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.PostedResults.class)
public class SettingsTest {

    /**
     * A ResultReceiver hands each result to its Handler's thread, as on a device (Robolectric's own
     * stand-in calls onReceiveResult on the sending thread).
     */
    @Implements(ResultReceiver.class)
    public static class PostedResults {
        /**
         * The ResultReceiver being shadowed, injected by Robolectric so its private handler can be
         * reached.
         */
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // Reads the receiver's private handler by reflection, so the result is queued on that
            // handler's looper rather than run at once on the caller's thread.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            // The private onReceiveResult runs only when the handler's looper runs this message,
            // so tests that wait on results must let the looper run.
            handler.post(() -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData)));
        }
    }

    /**
     * The database files the app's own first-run load (QuranIntentService) wrote in the first
     * test; later tests start from a copy of them instead of repeating the slow load.
     */
    private static Map<String, byte[]> loaded;
    /**
     * Replaced in translationListMergeAndCache after it stops the first server, so tearDown and
     * later lines use the running one.
     */
    private StandInServer server;
    /**
     * Captured when the test instance is built, before the language test can change the default,
     * and restored in tearDown.
     */
    private Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Each test gets a running server from Host before any screen starts making requests.
        server = Host.server();
        File dir = Host.app().getDatabasePath("SolriRen.db").getParentFile();
        // The first test that runs performs the full load and snapshots every file in the database
        // directory; the static map is reused by later tests.
        if (loaded == null) {
            Host.load();
            loaded = new HashMap<>();
            for (File f : dir.listFiles()) {
                loaded.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        } else {
            // The directory may no longer exist, so it is created before the saved files are
            // written back.
            dir.mkdirs();
            for (Map.Entry<String, byte[]> f : loaded.entrySet()) {
                Files.write(new File(dir, f.getKey()).toPath(), f.getValue());
            }
            // Marks the first-run insert as done, so the app does not start the slow load again
            // over the restored files.
            prefs().edit().putBoolean("IS_DATA_INSERTED", true).commit();
        }
    }

    /** Screens leave the default EventBus only when destroyed, which these tests never do; a fresh bus for each test. */
    @After
    public void tearDown() throws Exception {
        // Clearing greenrobot's static default instance makes the next EventBus.getDefault() build
        // a new bus, so subscribers left by this test's screens receive no events in the next
        // test.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The language test changes the JVM default locale; without this, later tests would run in
        // Arabic.
        Locale.setDefault(locale);
    }

    @Test
    public void fontSize() throws Exception {
        ReadingActivity r = reading();
        UserSettingsActivity s = settings(r);
        // The saved base size plus the seek bar progress gives the expected size: with progress 12
        // and a base of, say, 20, both the preview and the reading row must measure 32.
        float base = prefs().getFloat("AYA_DEFAULT_FONT", 0);
        ((SeekBar) s.findViewById(R.id.font_seekBar)).setProgress(12);
        assertEquals(base + 12, ((TextView) s.findViewById(R.id.textArabic)).getTextSize(), 0.01);
        back(r, s);
        // Row 1 is built fresh through the adapter, so it shows the size the reading screen
        // applied after back().
        assertEquals(base + 12, ((TextView) row(r, 1).findViewById(R.id.ayaText)).getTextSize(), 0.01);
    }

    @Test
    public void mushafAndFont() throws Exception {
        ReadingActivity r = reading();
        // The list first shows the default mushaf's marker for 1:1, so a change of marker proves
        // the switch.
        assertTrue(rows(r).contains("[nd 1:1]"));
        UserSettingsActivity s = settings(r);
        s.findViewById(R.id.mushaf_arabic).performClick();
        back(r, s);
        assertTrue(rows(r), rows(r).contains("[qs 1:1]"));
        s = settings(r);
        // opening it on the Arabic mushaf changes nothing
        assertEquals(0, shadowOf(s).getResultCode());
        s.findViewById(R.id.mushaf_madni).performClick();
        // Selecting the madni radio changes the font spinner's entries, so the looper runs before
        // picking position 2.
        Host.settle();
        ((Spinner) s.findViewById(R.id.fonts)).setSelection(2);
        Host.settle();
        back(r, s);
        assertTrue(rows(r), rows(r).contains("[nh 1:1]"));
        // Noor-e-Hidayat is one of the Madni radio's fonts: tapping that checked radio keeps it (S15)
        s = settings(r);
        assertEquals("Noor-e-Hidayat Font 3", ((Spinner) s.findViewById(R.id.fonts)).getSelectedItem());
        s.findViewById(R.id.mushaf_madni).performClick();
        Host.settle();
        // Tapping the already checked radio must keep the saved mushaf that goes with the chosen
        // font, not reset it to the radio's first font.
        assertEquals("mushaf_noor_e_hidayat", new QuranDatabaseManager(Host.app()).getUserSettings().getMushaf_name());
    }

    @Test
    public void sajdaIndication() throws Exception {
        QuranDatabaseManager db = new QuranDatabaseManager(Host.app());
        // Converts 7:206 to a global aya number and then to its section, so the reading screen
        // opens on the section that holds that sajda verse.
        prefs().edit().putInt("READ_OFFLINE_SECTION", db.getSectionNumberByAya(db.getAyaNumberBySuraAndAya(7, 206))).commit();
        ReadingActivity r = reading();
        assertTrue(rows(r), rows(r).contains("[Sajda: prostrate here]"));
        UserSettingsActivity s = settings(r);
        s.findViewById(R.id.sajda_check).performClick();
        back(r, s);
        assertFalse(rows(r).contains("Sajda"));
    }

    @Test
    public void transliteration() throws Exception {
        ReadingActivity r = reading();
        // Transliteration is off by default, so its 1:1 marker is absent until the check box is
        // clicked.
        assertFalse(rows(r).contains("[tl 1:1]"));
        UserSettingsActivity s = settings(r);
        s.findViewById(R.id.transliteration_check).performClick();
        back(r, s);
        assertTrue(rows(r), rows(r).contains("[tl 1:1]"));
    }

    @Test
    public void localTranslationAndOff() throws Exception {
        ReadingActivity r = reading();
        UserSettingsActivity s = settings(r);
        // A local translation needs no download; the spinner shows the name as soon as OK is
        // pressed.
        choose(translations(s), "Urdu (Fateh Muhammad Jalandhry)");
        assertEquals("Urdu (Fateh Muhammad Jalandhry)", ((Spinner) s.findViewById(R.id.translations)).getSelectedItem());
        back(r, s);
        assertTrue(rows(r), rows(r).contains("[ur 1:1]"));
        s = settings(r);
        // Off is the list's first fixed entry; choosing it must remove the translation lines from
        // the reading rows.
        choose(translations(s), "Off");
        assertEquals("Off", ((Spinner) s.findViewById(R.id.translations)).getSelectedItem());
        back(r, s);
        assertFalse(rows(r), rows(r).contains("[ur 1:1]"));
    }

    @Test
    public void notificationFrequency() throws Exception {
        UserSettingsActivity s = settings(reading());
        ((Spinner) s.findViewById(R.id.spNotifications)).setSelection(2);
        // The request runs off the main thread, so the test waits until the server has recorded
        // the value for this user's id.
        Host.waitFor(() -> "weekly".equals(server.notificationFrequency(prefs().getString("USER_ID", ""))));
        assertEquals(2, AppPreferences.getShowNotificationType(s));
    }

    @Test
    public void language() throws Exception {
        UserSettingsActivity s = settings(reading());
        ((Spinner) s.findViewById(R.id.languages)).setSelection(1);
        Host.settle();
        assertEquals("ar", prefs().getString("LANGUAGE", ""));
        assertEquals("ar", Locale.getDefault().getLanguage());
        // A new reading screen and settings screen are opened so the spinner is built from the
        // saved preference, not from the earlier selection.
        s = settings(reading());
        assertEquals("Arabic", ((Spinner) s.findViewById(R.id.languages)).getSelectedItem());
    }

    @Test
    public void translationListMergeAndCache() throws Exception {
        ReadingActivity r = reading();
        // nothing kept: Off, the five local ones and the server's four; the list is kept for a day
        assertEquals(10, translations(settings(r)).getAdapter().getItemCount());
        assertTrue(AppPreferences.getTranslationsResponse(Host.app()).contains("French"));
        assertFalse(AppPreferences.shouldFetchTranslation(Host.app()));
        // within the day the kept list is shown; a name already listed is not added again
        AppPreferences.setTranslationsResponse(Host.app(), "{\"translations\":["
                + "{\"translation_code\":\"ta\",\"translation_language\":\"Tamil\",\"translator\":\"T\"},"
                + "{\"translation_code\":\"en\",\"translation_language\":\"English\",\"translator\":\"Saheeh International\"}]}");
        // With the kept list in place: Off, five local entries and Tamil make 7; English by the
        // same translator is already local, so it is skipped.
        assertEquals(7, translations(settings(r)).getAdapter().getItemCount());
        // a day later the server is asked again, and the kept list stands in while it cannot answer
        AppPreferences.setFetchTranslationTime(Host.app(), System.currentTimeMillis() - 25 * 3600 * 1000L);
        server.stop();
        // The stopped server cannot answer, so the kept two-entry list is merged again and the
        // count stays 7.
        assertEquals(7, translations(settings(r)).getAdapter().getItemCount());
        server = Host.server();
        // With a new server the fetch succeeds, replaces the kept list, and restarts the day, as
        // the next line checks.
        assertEquals(10, translations(settings(r)).getAdapter().getItemCount());
        assertFalse(AppPreferences.shouldFetchTranslation(Host.app()));
        // offline: the kept list, or with none kept only Off and the local ones and a prompt
        Host.online(false);
        assertEquals(10, translations(settings(r)).getAdapter().getItemCount());
        AppPreferences.setTranslationsResponse(Host.app(), "");
        // With nothing kept and no network only Off and the five local entries remain, and the
        // toast asks the user to go online.
        assertEquals(6, translations(settings(r)).getAdapter().getItemCount());
        assertEquals(Host.app().getString(R.string.translations_first_time_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAlignsLinesIntoNewTable() throws Exception {
        ReadingActivity r = reading();
        UserSettingsActivity s = settings(r);
        RecyclerView list = translations(s);
        // a token the server no longer knows is replaced and the download tried again
        prefs().edit().putString("Token", "expired").commit();
        choose(list, "French (Stand-in)");
        // The download finishes off the main thread; the spinner shows the name only after the
        // rows are written.
        Host.waitFor(() -> "French (Stand-in)".equals(((Spinner) s.findViewById(R.id.translations)).getSelectedItem()));
        assertNotEquals("expired", prefs().getString("Token", ""));
        // The progress dialog must be closed once the download is done, whether it succeeded or
        // not.
        assertFalse(BaseMenuActivity.mProgressDialog.isShowing());
        SQLiteDatabase sql = QuranDbHelper.getInstance(Host.app()).getReadableDatabase();
        Cursor c = sql.rawQuery("select count(*) from french_standin", null);
        c.moveToFirst();
        // One row per aya of the Quran, 6236, whatever the layout of the downloaded lines.
        assertEquals(6236, c.getInt(0));
        // Ids 7, 8 and 6236 check the sura boundaries: sura 1 has 7 ayas, so id 8 must be 2:1, and
        // the last id must be 114:6.
        c = sql.rawQuery("select sura, aya, text from french_standin where _id in (7, 8, 6236) order by _id", null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getInt(0)).append('/').append(c.getInt(1)).append(' ').append(c.getString(2)).append(';');
        }
        assertEquals("1/7 fr 1:7;2/1 fr 2:1;114/6 fr 114:6;", b.toString());
        UserSettings u = new QuranDatabaseManager(Host.app()).getUserSettings();
        // The saved settings must turn the translation on and point at the new table and its
        // display name.
        assertEquals(Arrays.asList(1, "french_standin", "French (Stand-in)"),
                Arrays.asList(u.getTranslation_enable(), u.getTranslation_name(), u.getTranslation_display_name()));
        back(r, s);
        assertTrue(rows(r), rows(r).contains("[fr 1:1]"));
        // now a local entry: listed once, chosen with OK
        assertEquals(10, translations(settings(r)).getAdapter().getItemCount());
    }

    @Test
    public void frequencyGoesBackOffline() throws Exception {
        UserSettingsActivity s = settings(reading());
        Spinner frequency = s.findViewById(R.id.spNotifications);
        Host.online(false);
        frequency.setSelection(1);
        Host.settle();
        assertEquals(0, frequency.getSelectedItemPosition());
        assertEquals(0, AppPreferences.getShowNotificationType(s));
        assertEquals(s.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }

    private static ReadingActivity reading() throws Exception {
        ReadingActivity r = Host.launch(ReadingActivity.class, new Intent(Host.app(), ReadingActivity.class));
        Host.waitFor(() -> ((ListView) r.findViewById(R.id.ayasListView)).getAdapter() != null);
        return r;
    }

    /** Opens the settings screen from the reading screen's drawer. */
    private static UserSettingsActivity settings(ReadingActivity r) throws Exception {
        // Goes through the drawer's item handler, the same path a tap takes, so the settings
        // screen is started by the reading screen.
        NavigationView nav = r.findViewById(R.id.nav_view);
        r.onNavigationItemSelected(nav.getMenu().findItem(R.id.user_settings));
        // Host.next() supplies the activity that was just started; the cast fails if another
        // screen opened.
        return (UserSettingsActivity) Host.next();
    }

    /** Leaves the settings screen; its result comes back to the reading screen. */
    private static void back(ReadingActivity r, UserSettingsActivity s) {
        // The screen sets its result code while handling back, before the code is read on the next
        // line.
        s.onBackPressed();
        // Passes the settings screen's result code to the reading screen's onActivityResult, which
        // the test runner does not do on its own.
        shadowOf(r).receiveResult(new Intent(r, UserSettingsActivity.class), shadowOf(s).getResultCode(), null);
        Host.settle();
    }

    /** Picks the named row of the translations dialog and presses its OK (or Download) button. */
    private static void choose(RecyclerView list, String name) {
        // Views exist only for positions laid out on screen, so each position is scrolled to and
        // laid out before its holder is read.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            Host.settle();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(p);
            if (((TextView) h.itemView.findViewById(R.id.tvTranslations)).getText().toString().equals(name)) {
                h.itemView.performClick();
                // The confirm dialog opened by the row click is the latest one, and its yes button
                // is used whether it says OK or Download.
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
                Host.settle();
                return;
            }
        }
        // The message is the name that no row showed.
        throw new AssertionError(name);
    }

    /** Touches the translation spinner, allows the storage permission and gives the dialog's list. */
    private static RecyclerView translations(UserSettingsActivity s) throws Exception {
        // A single ACTION_DOWN at 0,0 is the touch the spinner's listener reacts to for opening
        // the picker.
        s.findViewById(R.id.translations).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A request is recorded only when storage permission was not yet granted; the grant and
        // its result are then given with the same request code.
        if (shadowOf(s).getLastRequestedPermission() != null) {
            shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            s.onRequestPermissionsResult(shadowOf(s).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The dialog fills its adapter after loading the list, possibly off the main thread, so
        // the test waits for it.
        Host.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ReadingActivity r, int i) {
        ListView list = r.findViewById(R.id.ayasListView);
        // Skips the header rows and asks the adapter for a new view with no view to reuse, so the
        // row is bound as the adapter binds it now.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** The texts of every row of the shown section, bound as the list binds them. */
    private static String rows(ReadingActivity r) {
        ListView list = r.findViewById(R.id.ayasListView);
        StringBuilder b = new StringBuilder();
        // Only aya rows are counted: the total minus headers and footers.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            Host.texts(row(r, i), b);
        }
        return b.toString();
    }

    @Test
    public void failedDownloadsReportTheErrorAndLeaveTheBus() throws Exception {
        List<Integer> results = new ArrayList<>();
        // The handler belongs to the test thread's looper, so PostedResults queues each result on
        // it, and waitFor must let it run.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        };
        // An id the server does not know, so the retried request fails after the token is renewed.
        Translation missing = new Translation("Klingon", "klingon");
        missing.setId("xx");
        Intent intent = new Intent(Host.app(), DownloadService.class).putExtra("object", missing).putExtra("receiver", receiver);
        // the token is replaced, then the retry finds no such translation
        prefs().edit().putString("Token", "expired").commit();
        // Builds and creates the service and runs its handler directly, so the test can keep the
        // service to check the bus afterwards.
        IntentServiceController<DownloadService> download = Robolectric.buildIntentService(DownloadService.class, intent).create();
        download.handleIntent();
        Host.waitFor(() -> results.contains(DownloadService.ERROR));
        // The service must leave the default bus even when the download fails.
        assertFalse(EventBus.getDefault().isRegistered(download.get()));
        // an error status without a body
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", x -> {
            // A length of -1 makes HttpServer send the 500 status with no body, so the app sees an
            // error it cannot parse as JSON.
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        bare.start();
        // Points the app's requests at this bare server for the rest of this test.
        ConsumeAPIs.baseUrl = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
        results.clear();
        Host.runService(intent);
        Host.waitFor(() -> results.contains(DownloadService.ERROR));
        bare.stop(0);
    }

    @Test
    public void pickerAsksAgainAfterADenialAndItsDialogLeavesTheBus() throws Exception {
        UserSettingsActivity s = settings(reading());
        // With a rationale shown, the picker asks for permission again instead of treating the
        // earlier denial as final.
        shadowOf(s.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        s.findViewById(R.id.translations).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The touch must issue a new permission request with the picker's request code.
        assertEquals(9, shadowOf(s).getLastRequestedPermission().requestCode);
        // Grants the pending request and opens the dialog through the shared helper.
        translations(s);
        Dialog d = ShadowDialog.getLatestDialog();
        // Closing with the no button must unregister the dialog from the default bus.
        d.findViewById(R.id.btn_no).performClick();
        assertFalse(EventBus.getDefault().isRegistered(d));
    }
}
