/*
 * Drives the reader and the Quran navigation screens on the shipped Quran data, with a local
 * server for online reading, bookmarks, shares and groups, then checks the wrapping, target and
 * bookmark rules. Helpers read the reader's aya range straight from its cursor and wait for it to
 * change, since loads finish after the click. Rows are swiped open by touch events, and navigation
 * pages are found by fragment type. Most tests call load() first; some then go offline with
 * Host.online(false) before opening the reader. Stored readings are checked through lastRead, and
 * server state through post().
 */
package com.solriren;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solriren.activity.CommunityActivity;
import com.solriren.activity.QuranNavigationActivity;
import com.solriren.activity.ReadingActivity;
import com.solriren.activity.UserPlanTrackActivity;
import com.solriren.activity.UserSettingsActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.BookMark;
import com.solriren.data.models.ReadSection;
import com.solriren.dialogs.QforDialog;
import com.solriren.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading and Quran navigation (jobs J10-J20, J25): each job from its screen on the shipped data,
 * with the stand-in server for the online ones; then the rules below them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Kept so the bookmark, share and failed-switch tests can read or stop the server.
     */
    private StandInServer server;
    private QuranDatabaseManager db;
    /**
     * Shares the app's preferences: tokens, group reference and offline reading state.
     */
    private SharedPreferences prefs = Host.prefs();

    private void load() throws Exception {
        server = Host.server();
        // The server comes up before the first-run load.
        db = Host.load();
    }

    private static ListView list(Activity r) {
        return r.findViewById(R.id.ayasListView);
    }

    /** The aya rows the reader holds, as "first global aya id-last". */
    private static String rows(Activity r) {
        // The list wraps its cursor adapter in a header adapter. "" means no adapter yet and
        // "none" an empty cursor; otherwise the first and last _id give, for example, "1-7" for
        // the first section.
        if (list(r).getAdapter() == null) return "";
        Cursor c = ((CursorAdapter) ((HeaderViewListAdapter) list(r).getAdapter()).getWrappedAdapter()).getCursor();
        if (!c.moveToFirst()) return "none";
        int first = c.getInt(c.getColumnIndex("_id"));
        c.moveToLast();
        return first + "-" + c.getInt(c.getColumnIndex("_id"));
    }

    private static Activity shows(Activity r, String rows) throws Exception {
        try {
            // The range is filled after the click, so the test waits for it. If the wait fails,
            // assertEquals reports both ranges, not a bare timeout.
            Host.waitFor(() -> rows(r).equals(rows));
        } catch (AssertionError e) {
            assertEquals(rows, rows(r));
        }
        return r;
    }

    private static Activity reading(String rows) throws Exception {
        return shows(Host.launch(ReadingActivity.class, new Intent()), rows);
    }

    private static void click(View v) {
        v.performClick();
        Host.settle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Aya row k of the reader, its bottom view swiped open by a leftward drag. */
    private static View row(Activity r, int k) {
        // Position 0 of the list is the header view, so aya row k is list position k + 1, less the
        // first visible position.
        View row = list(r).getChildAt(k + 1 - list(r).getFirstVisiblePosition());
        View swipe = row.findViewById(R.id.swipe_layout);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The drag starts 10 px from the right edge and ends 10 px from the left, at y 5,
            // which swipes the row's bottom view open.
            float x = action == MotionEvent.ACTION_DOWN ? swipe.getWidth() - 10 : 10;
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
        }
        return row;
    }

    private static String dialogs() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                // QforDialog exposes its message view, and any other shown dialog is read as an
                // AlertDialog. Messages are joined, each followed by '|'.
                b.append(d instanceof QforDialog ? ((QforDialog) d).tvMessage.getText() : shadowOf((android.app.AlertDialog) d).getMessage()).append('|');
            }
        }
        return b.toString();
    }

    /** The navigation page's list (0 surahs, 1 juz, 2 bookmarks). */
    private static ListView page(QuranNavigationActivity nav, int tab) {
        // The pager moves first, so the fragment for the tab exists before it is looked up by
        // type. The bookmarks page uses a different list id from the sura and juz pages.
        nav.getViewPager().setCurrentItem(tab);
        Host.settle();
        Class<?> type = new Class<?>[]{com.solriren.fragments.SurahsFragment.class, com.solriren.fragments.JuzFragment.class, com.solriren.fragments.BookmarksFragment.class}[tab];
        for (Fragment f : nav.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(tab == 2 ? R.id.bookmarksListView : R.id.surasListView);
        }
        return null;
    }

    private static View item(ListView list, int pos) {
        // Null when the position is not on screen.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private static Activity choose(ListView list, int pos) throws Exception {
        // performItemClick goes through the list's click listener as a tap would, then the started
        // activity is returned.
        list.performItemClick(item(list, pos), pos, list.getItemIdAtPosition(pos));
        Host.settle();
        return Host.next();
    }

    private static QuranNavigationActivity nav(Activity r) throws Exception {
        click(r, R.id.quran_nav);
        return (QuranNavigationActivity) Host.next();
    }

    private static void tap(RecyclerView list, int pos) {
        View v = list.findViewHolderForAdapterPosition(pos).itemView;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px inside the item, go through the list's touch handling
        // rather than performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getLeft() + 5, v.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getLeft() + 5, v.getTop() + 5, 0));
        Host.settle();
    }

    /** A POST to the stand-in server with the app's token. */
    private JsonObject post(String path, String... form) throws Exception {
        return Host.post(prefs.getString("Token", ""), path, form);
    }

    private int serverVerses() throws Exception {
        // The community verse total the server holds after the readings sent so far.
        return post("community/get-community-progress").get("community_verses").getAsInt();
    }

    /** The last reading stored locally: {section, server section id, ayas, read type}. */
    private String lastRead() {
        // The first row of getAllReadSections is taken as the latest reading.
        ReadSection s = db.getAllReadSections().get(0);
        return s.getNumber() + "," + s.getSectionId() + "," + s.getAyas() + "," + s.getReading_type();
    }

    // ---- jobs ----

    @Test
    public void readNextSectionOnline() throws Exception {
        load();
        click(Host.launch(CommunityActivity.class, new Intent()), R.id.continue_reading);
        Activity r = shows(Host.next(), "1-7");
        click(r, R.id.readMore);
        shows(r, "8-14");
        // Section 1 with a positive server section id, 7 ayas and type 2 marks an online reading;
        // the offline test below expects 0 for both.
        assertTrue(lastRead().matches("1,[1-9]\\d*,7,2"));
        // The server holds exactly the 7 ayas just read.
        assertEquals(7, serverVerses());
    }

    @Test
    public void readNextSectionOffline() throws Exception {
        load();
        Host.online(false);
        click(Host.launch(UserPlanTrackActivity.class, new Intent()), R.id.readingPage);
        Activity r = shows(Host.next(), "1-7");
        click(r, R.id.readMore);
        shows(r, "8-14");
        assertEquals("1,0,7,0", lastRead());
        // The same 7 ayas are counted as offline ones.
        assertEquals(7, db.getReadAyasOffline());
    }

    @Test
    public void saveAndExitAfterTheRatePrompt() throws Exception {
        load();
        // Five launches are counted first, so saving brings up the rate prompt.
        for (int i = 0; i < 5; i++) AppPreferences.incrementLaunchesCount(Host.app());
        Activity r = reading("1-7");
        click(r, R.id.saveReading);
        assertTrue(dialogs().contains(r.getString(R.string.rate_message)));
        click(((QforDialog) ShadowDialog.getLatestDialog()).no);
        Activity plan = Host.next();
        // Declining the prompt goes on to the plan screen, opened with the extra that tells it to
        // check notifications.
        assertTrue(plan instanceof UserPlanTrackActivity && plan.getIntent().hasExtra("should_check_notification"));
        assertTrue(lastRead().matches("1,[1-9]\\d*,7,2"));
        // The upload finishes after the screen change, so the server total is polled.
        Host.waitFor(() -> { try { return serverVerses() == 7; } catch (Exception e) { return false; } });
    }

    @Test
    public void switchOfflineAndBackOnline() throws Exception {
        load();
        Activity r = reading("1-7");
        // third_icon switches to offline reading, so the next section is stored with section id 0
        // and type 0.
        click(r, R.id.third_icon);
        assertEquals(r.getString(R.string.offline_reading), ShadowToast.getTextOfLatestToast());
        click(r, R.id.readMore);
        shows(r, "8-14");
        assertEquals("1,0,7,0", lastRead());
        click(r, R.id.third_icon);
        Host.waitFor(() -> r.getString(R.string.connected_with_online).equals(ShadowToast.getTextOfLatestToast()));
        // The default passed is true, so this passes only if false was written.
        assertFalse(prefs.getBoolean("READ_OFFLINE", true));
        // Switching back keeps the section being read.
        shows(r, "8-14");
    }

    @Test
    public void readForAGroupThenBySura() throws Exception {
        load();
        Activity r = reading("1-7");
        click(r, R.id.readMore);
        shows(r, "8-14");
        // A group needs a wallet reference, taken from the package's can_create_one_more_group
        // list.
        String wallet = post("group/get-my-package-details").getAsJsonObject("user_package").getAsJsonObject("package_properties")
                .getAsJsonArray("can_create_one_more_group").get(0).getAsString();
        post("group/create-group", "group-title", "Family", "group-description", "", "group-wallet-reference", wallet);
        String group = post("group/get-my-groups").getAsJsonArray("my_groups").get(0).getAsJsonObject().get("group_id").getAsString();
        AppPreferences.setGroupReference(Host.app(), group);
        // With the group reference set, the reader opens on 1 to 7 again, although the personal
        // reading has already moved on to 8 to 14.
        Activity g = reading("1-7");
        click(g, R.id.readMore);
        shows(g, "8-14");
        JsonObject info = post("group/get-group-info", "group-reference", group).getAsJsonObject("group_info");
        // The server counts one section and 7 verses read for the group.
        assertEquals("1", info.get("open_events_read_sections").getAsString());
        assertEquals("7", info.get("total_community_sentences_read").getAsString());
        // S14: a sura chosen after reading for the group is read personally
        shows(choose(page(nav(g), 0), 2), "294-302");
        assertEquals("", AppPreferences.getGroupReference(Host.app()));
    }

    @Test
    public void levelAndDailyTargetMessages() throws Exception {
        load();
        Host.online(false);
        ContentValues target = new ContentValues();
        target.put("target_by_setting", 1);
        db.updateUserSetting(target);
        // 15 verses and level 1 are stored before reading, so adding the 7 ayas of a section gives
        // 22.
        db.updateUserReadVerses(15);
        prefs.edit().putInt("Level", 1).commit();
        Activity r = reading("1-7");
        // Opening the reader raises no dialog; both appear only after the section is stored.
        assertEquals("", dialogs());
        click(r, R.id.readMore);
        // Both dialogs are open at once, the level message before the daily target one.
        assertEquals(r.getString(R.string.level_achieved, 2) + "|" + r.getString(R.string.daily_target_achieved) + "|", dialogs());
    }

    @Test
    public void bookmarkAndUnbookmarkAnAya() throws Exception {
        load();
        Activity r = reading("1-7");
        // Row 2 of the first section is sura 1, aya 3, stored with position 2 in section 1.
        click(row(r, 2).findViewById(R.id.bookmark));
        assertEquals(r.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
        Cursor b = db.getBookmarks();
        assertTrue(b.moveToFirst());
        assertEquals("1,2,1,3", b.getInt(b.getColumnIndex("section_number")) + "," + b.getInt(b.getColumnIndex("position")) + ","
                + b.getInt(b.getColumnIndex("sura")) + "," + b.getInt(b.getColumnIndex("aya")));
        // The server's copy arrives later, so it is polled; field 1 of the bookmark holds the aya.
        Host.waitFor(() -> server.bookmarks().size() == 1 && server.bookmarks().get(0)[1].equals("3"));
        // A second tap on the same row's bookmark removes it both locally and from the list of
        // bookmarks.
        click(row(r, 2).findViewById(R.id.bookmark));
        assertEquals(r.getString(R.string.bookmark_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getBookmarks().getCount());
    }

    @Test
    public void shareAnAya() throws Exception {
        load();
        HomeTest.mailApp();
        Activity r = reading("1-7");
        click(row(r, 1).findViewById(R.id.share));
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Row 1 is sura 1, aya 2, and the shared text opens with that quoted reference.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("\"nd 1:2\""));
        // Fields 1 and 2 of the share record are the sura and the aya.
        Host.waitFor(() -> server.shares().size() == 1 && server.shares().get(0)[1].equals("1") && server.shares().get(0)[2].equals("2"));
    }

    @Test
    public void readBySuraWithProgress() throws Exception {
        load();
        // Surah page position 1 is sura 2, which starts at global aya 8 and opens on its first 7
        // ayas.
        Activity r = shows(choose(page(nav(reading("1-7")), 0), 1), "8-14");
        assertEquals(r.getString(R.string.next_surah), ((TextView) r.findViewById(R.id.readMore)).getText());
        // Scrolling to the end brings up the load-more control, and the 2000 ms pass lets the next
        // 13 ayas load, reaching 27.
        list(r).setSelection(list(r).getCount() - 1);
        Host.settle();
        click(r, R.id.ScollToloadmore);
        Host.pass(2000);
        shows(r, "8-27");
        // A sura reading is stored under the sura number, with section id 0, 7 ayas and type 1.
        assertEquals("2,0,7,1", lastRead());
        ListView surahs = page(nav(r), 0);
        // 7 of sura 2's 286 ayas are read.
        assertEquals("7/286", ((TextView) item(surahs, 1).findViewById(R.id.nav_progress)).getText());
        Activity again = shows(choose(surahs, 1), "8-27");
        // In this mode the save button goes to the previous sura, sura 1.
        click(again, R.id.saveReading);
        shows(again, "1-7");
    }

    @Test
    public void readByJuz() throws Exception {
        load();
        // Juz page position 1 opens on global ayas 149 to 154, six ayas.
        Activity r = shows(choose(page(nav(reading("1-7")), 1), 1), "149-154");
        // In juz reading the save button is labelled and used as "previous juz".
        assertEquals(r.getString(R.string.previous_juz), ((TextView) r.findViewById(R.id.saveReading)).getText());
        click(r, R.id.saveReading);
        shows(r, "1-7");
        ListView juz = page(nav(r), 1);
        // The six ayas opened are counted as progress for this juz.
        assertEquals("6/111", ((TextView) item(juz, 1).findViewById(R.id.nav_progress)).getText());
    }

    @Test
    public void openAndDeleteBookmarks() throws Exception {
        load();
        db.insertBookmark(new BookMark(2, 3, 2, 4));
        db.insertBookmark(new BookMark(145, 17, 7, 206));
        QuranNavigationActivity nav = nav(reading("1-7"));
        ListView marks = page(nav, 2);
        assertTrue(Host.screen(nav).contains("[Aya: 206]"));
        // Deleting asks first; the yes button confirms it.
        click(item(marks, 1).findViewById(R.id.delete_bookmark));
        click(((QforDialog) ShadowDialog.getLatestDialog()).yes);
        assertEquals(1, db.getBookmarks().getCount());
        // The remaining bookmark opens its range with the list scrolled to position 17.
        Activity r = shows(choose(marks, 0), "1143-1160");
        assertEquals(17, list(r).getFirstVisiblePosition());
    }

    @Test
    public void jumpToASajdaAndLookUpPauseMarks() throws Exception {
        load();
        Activity settings = Host.launch(UserSettingsActivity.class, new Intent());
        // The pause marks screen lists the first mark's text next to its description.
        click(settings, R.id.rl_pause_indication_heading);
        Activity marks = Host.next();
        assertTrue(Host.screen(marks).contains("[" + marks.getResources().getStringArray(R.array.stop_marks_texts)[0] + "] ["
                + marks.getResources().getStringArray(R.array.stop_marks_desc)[0] + "]"));
        click(settings, R.id.sajdahs_heading);
        Activity sajdas = Host.next();
        assertTrue(Host.screen(sajdas).contains("[206]"));
        tap(sajdas.findViewById(R.id.groupMembersList), 0);
        // The first sajda opens the same range and scroll position as the bookmark of aya 206 in
        // the bookmark test.
        Activity r = shows(Host.next(), "1143-1160");
        assertEquals(17, list(r).getFirstVisiblePosition());
    }

    @Test
    public void reopenAPastReading() throws Exception {
        load();
        Host.online(false);
        click(reading("1-7"), R.id.readMore);
        // A one-aya reading of section 34, global aya 260, inserted after the first reading so it
        // heads the history.
        db.insertReadSection(new ReadSection(0, 34, 1, 260, 260, 0, false));
        Activity plan = Host.launch(UserPlanTrackActivity.class, new Intent());
        RecyclerView history = plan.findViewById(R.id.list);
        click(history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llcontainer));
        // Built with a controller so the test can pause and resume the reader around the settings
        // result.
        ActivityController<ReadingActivity> c = Robolectric.buildActivity(ReadingActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup();
        Activity r = shows(c.get(), "260-260");
        // S18: the range stays after a settings change
        c.get().onNavigationItemSelected(((NavigationView) r.findViewById(R.id.nav_view)).getMenu().findItem(R.id.user_settings));
        c.pause();
        // The settings screen was started for a result; it is answered with code 200 while the
        // reader is paused.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, 200, null);
        c.resume();
        shows(r, "260-260");
    }

    // ---- rules ----

    @Test
    public void sectionsWrapAroundAndPreviousSuraOrJuz() throws Exception {
        load();
        Host.online(false);
        // Section 556 covers ayas 6231 to 6236, the end of the text.
        db.insertReadSection(new ReadSection(0, 556, 6, 6231, 6236, 0, false));
        // The reader is opened once on 1 to 7 before the stored section is changed.
        reading("1-7");
        prefs.edit().putInt("READ_OFFLINE_SECTION", 556).commit();
        Activity r = reading("6231-6236");
        click(r, R.id.readMore);
        // Reading past the last section wraps to section 1, and the save button steps back across
        // the wrap.
        shows(r, "1-7");
        click(r, R.id.saveReading);
        shows(r, "6231-6236");
        // Each row gives the mode, the stored section, the range the reader opens on and the range
        // after the save button. Sura 1 and juz 1 step back to the end of the text.
        String[][] previous = {{"sura", "556", "6231-6236", "6226-6230"}, {"sura", "1", "1-7", "6231-6236"},
                {"juz", "518", "5673-5702", "5242-5255"}, {"juz", "1", "1-7", "5673-5702"}};
        for (String[] p : previous) {
            prefs.edit().putString("READ_OFFLINE_FROM", p[0]).putInt("READ_OFFLINE_SECTION", Integer.parseInt(p[1])).commit();
            r = reading(p[2]);
            click(r, R.id.saveReading);
            shows(r, p[3]);
        }
    }

    @Test
    public void dailyTarget() throws Exception {
        load();
        ContentValues target = new ContentValues();
        target.put("target_by_setting", 1);
        target.put("target_by_ayas", 10);
        db.updateUserSetting(target);
        // Sura, juz, bookmark and sajda readings (type 1) count for neither target.
        db.insertReadSection(new ReadSection(0, 1, 7, 1, 7, 0, false));
        assertFalse(db.isDailyTargetCompleted());
        db.insertReadSection(new ReadSection(0, 3, 13, 15, 27, 1, false));
        assertFalse(db.isDailyTargetCompleted());
        // 7 + 7 = 14 type 0 ayas meet the 10.
        db.insertReadSection(new ReadSection(0, 2, 7, 8, 14, 0, false));
        assertTrue(db.isDailyTargetCompleted());
        target.put("target_by_setting", 0);
        target.put("target_by_time", 5);
        db.updateUserSetting(target);
        // With the 5-minute target, the type 1 row's 600 s is left out and 240 s is not enough.
        db.insertReadSection(new ReadSection(0, 5, 10, 37, 46, 1, "", 600L, false));
        db.insertReadSection(new ReadSection(0, 5, 10, 37, 46, 0, "", 240L, false));
        assertFalse(db.isDailyTargetCompleted());
        // The further 60 s makes 300 s from these two rows, five minutes.
        db.insertReadSection(new ReadSection(0, 6, 7, 47, 53, 0, "", 60L, false));
        assertTrue(db.isDailyTargetCompleted());
    }

    @Test
    public void bookmarkPositionsInSuraReading() throws Exception {
        load();
        Activity r = shows(choose(page(nav(reading("1-7")), 0), 1), "8-14");
        list(r).setSelection(list(r).getCount() - 1);
        Host.settle();
        click(r, R.id.ScollToloadmore);
        Host.pass(2000);
        shows(r, "8-27");
        for (int k : new int[]{2, 12}) {
            // Selecting k + 1 keeps row k on screen, since position 0 is the header.
            list(r).setSelection(k + 1);
            Host.settle();
            click(row(r, k).findViewById(R.id.bookmark));
        }
        Cursor b = db.getBookmarks();
        String kept = "";
        while (b.moveToNext()) kept += b.getInt(b.getColumnIndex("section_number")) + ":" + b.getInt(b.getColumnIndex("position")) + " ";
        // Sura 2's sections are 7 ayas long, starting at aya 8. Row 2 is section 2, position 2;
        // row 12 is 12 - 7 = position 5 of section 3. The cursor lists the newer bookmark first.
        assertEquals("3:5 2:2 ", kept);
        // Section 3 of the sura starts at aya 15, and the list scrolls to the bookmark's position
        // 5.
        Activity opened = shows(choose(page(nav(r), 2), 0), "15-27");
        assertEquals(5, list(opened).getFirstVisiblePosition());
    }

    @Test
    public void aFailedSwitchOnlineFreesTheButtonsAndItsReceiver() throws Exception {
        load();
        Activity r = reading("1-7");
        click(r, R.id.third_icon);
        // The server stops after the switch to offline, so the switch back online fails.
        server.stop();
        click(r, R.id.third_icon);
        // After the failure, the offline icon comes back and both reading buttons take clicks
        // again.
        Host.waitFor(() -> r.findViewById(R.id.third_icon).getVisibility() == View.VISIBLE);
        assertTrue(r.findViewById(R.id.readMore).isClickable() && r.findViewById(R.id.saveReading).isClickable());
        for (ShadowApplication.Wrapper w : shadowOf(Host.app()).getRegisteredReceivers()) {
            // No receiver of ReadingActivity or any of its inner classes may stay registered.
            assertFalse(w.broadcastReceiver.getClass().getName().startsWith(ReadingActivity.class.getName()));
        }
    }

}
