/*
 * Robolectric tests that check the Quran database after the first-run load. Table contents and
 * cross-table rules are checked with raw SQL through the small helpers below, while lookups,
 * reading totals, levels and bookmarks go through QuranDatabaseManager. Every test but the last
 * starts from Host.load(), which the first test shows ends with the IS_DATA_INSERTED flag set and
 * a "Quran Loaded" broadcast sent.
 */
package com.solriren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.QuranDbHelper;
import com.solriren.data.models.BookMark;
import com.solriren.data.models.ReadSection;
import com.solriren.data.models.SurahAndAyah;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run Quran load (J1) and the data-layer rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Each call opens a fresh QuranDbHelper on the test application, so the helpers read whatever
     * the manager has written by then.
     */
    private static SQLiteDatabase db() {
        return new QuranDbHelper(Host.app()).getReadableDatabase();
    }

    /**
     * Returns the first column of the first row as a long; the queries used here are counts and
     * sums.
     */
    private static long count(String sql) {
        return DatabaseUtils.longForQuery(db(), sql, null);
    }

    /**
     * Returns the first column of the first row as text; queries join columns with spaces or
     * group_concat, so one string pins a whole row or table.
     */
    private static String text(String sql) {
        return DatabaseUtils.stringForQuery(db(), sql, null);
    }

    @Test
    public void firstRunLoadFillsTheDatabase() throws Exception {
        QuranDatabaseManager data = Host.load();

        assertTrue(Host.prefs().getBoolean("IS_DATA_INSERTED", false));
        // The first broadcast the application sent must be the load-finished notice.
        Intent sent = shadowOf(Host.app()).getBroadcastIntents().get(0);
        assertEquals("com.solriren.QuranBroadcast", sent.getAction());
        assertEquals("Quran Loaded", sent.getStringExtra("state"));

        assertEquals(114, count("select count(*) from suras"));
        assertEquals("Al-Baqara 7 286 40", text("select tname||' '||start||' '||ayas||' '||rukus from suras where _id = 2"));
        // Each text table is paired with the prefix its text column is expected to begin with,
        // followed by a space and sura:aya.
        String[][] tables = {{"mushaf_madni", "qe"}, {"mushaf_arabic", "qs"}, {"mushaf_noor_e_hidayat", "nh"},
                {"mushaf_noor_e_huda", "nd"}, {"translation_english", "en"}, {"translation_urdu", "ur"},
                {"translation_hindi", "hi"}, {"translation_malaysian", "ms"}, {"translation_indonesian", "id"},
                {"transliteration_english", "tl"}};
        for (String[] t : tables) {
            assertEquals(t[0], 6236, count("select count(*) from " + t[0]));
            // Row 262 is 2:255 because sura 2's start is 7, the count of ayas before it (checked
            // above): 7 + 255 = 262.
            assertEquals(t[0], "2 255 " + t[1] + " 2:255", text("select sura||' '||aya||' '||text from " + t[0] + " where _id = 262"));
            assertEquals(t[0], "114 6 " + t[1] + " 114:6", text("select sura||' '||aya||' '||text from " + t[0] + " where _id = 6236"));
        }

        // Thirty juz whose sizes sum to the 6236 ayas and, by the join below, follow each other
        // without gaps.
        assertEquals(30, count("select count(*) from meta_data_indexes where meta_key = 'juz'"));
        assertEquals(6236, count("select sum(ayas) from meta_data_indexes where meta_key = 'juz'"));
        // each juz starts right after the one before it
        assertEquals(29, count("select count(*) from meta_data_indexes a join meta_data_indexes b on b.meta_key = 'juz'"
                + " and b.meta_index = a.meta_index + 1 and b.start = a.end + 1 where a.meta_key = 'juz'"));
        // Sajda indexes 1 and 15 are the first and last, at 7:206 and 96:19.
        assertEquals(15, count("select count(*) from meta_data_indexes where meta_key = 'sajda'"));
        assertEquals("7:206 96:19", text("select group_concat(sura||':'||aya, ' ') from meta_data_indexes"
                + " where meta_key = 'sajda' and meta_index in (1, 15)"));

        // the sections are the asset's rukus, numbered in order
        Matcher m = Pattern.compile("<start_statement>(\\d+)</start_statement><end_statement>(\\d+)</end_statement>")
                .matcher(new Scanner(Host.app().getAssets().open("xmlFiles/ruku_information.xml"), "UTF-8").useDelimiter("\\A").next());
        // The nth ruku in the asset becomes "n n start end", comma-joined like group_concat's
        // default separator, so both _id and section_number equal the ruku's order.
        StringBuilder rukus = new StringBuilder();
        for (int n = 1; m.find(); n++) {
            rukus.append(rukus.length() > 0 ? "," : "").append(n + " " + n + " " + m.group(1) + " " + m.group(2));
        }
        // The last of the 556 sections holds aya 6236, as sectionJuzAndSuraLookups confirms.
        assertEquals(556, count("select count(*) from section"));
        assertEquals(rukus.toString(), text("select group_concat(_id||' '||section_number||' '||aya_start||' '||aya_end)"
                + " from (select * from section order by _id)"));
        // every sura begins a section
        assertEquals(114, count("select count(*) from suras s join section x on x.aya_start = s.start + 1"));

        // Each level title with the total ayas required to reach it; readingTotalsAndLevels relies
        // on 60 <= 75 < 120 giving level 3.
        assertEquals("1:0 2:20 3:60 4:120 5:300", text("select group_concat(title||':'||ayas_required, ' ') from levels"));
        assertEquals("1 Madni mushaf_madni,2 Arabic mushaf_arabic,3 Noor-e-Hidayat mushaf_noor_e_hidayat,4 Noor-e-Huda mushaf_noor_e_huda",
                text("select group_concat(_id||' '||title||' '||text_table_name) from mushaf"));
        assertEquals("translation_english,translation_urdu,translation_hindi,translation_malaysian,translation_indonesian",
                text("select group_concat(text_table_name) from translations"));
        // The single user row starts at mushaf 4, translation 1, level 1 and no verses read;
        // translation 1 is the English one checked next.
        assertEquals("4 1 1 0", text("select group_concat(mushaf_id||' '||translations_id||' '||current_level_id||' '||total_verses_read) from user"));
        assertEquals("English (Saheeh International)", data.getUserSettings().getTranslation_display_name());
        // Community progress starts as one row at zero.
        assertEquals("1 0", text("select group_concat(_id||' '||community_verses) from community_progress"));
    }

    @Test
    public void sectionJuzAndSuraLookups() {
        QuranDatabaseManager data = Host.load();
        SharedPreferences prefs = Host.prefs();

        // the section holding an aya, across digit-count boundaries too (section 12 is 94..103)
        assertEquals(1, data.getSectionNumberByAya(1));
        // Aya 8 is the first of section 2, matching the start lookup below.
        assertEquals(2, data.getSectionNumberByAya(8));
        assertEquals(12, data.getSectionNumberByAya(100));
        // 7:206, the first sajda, lies in section 145.
        assertEquals(145, data.getSectionNumberByAya(data.getAyaNumberBySuraAndAya(7, 206)));
        assertEquals(556, data.getSectionNumberByAya(6236));

        // only a section's first aya finds it by start
        assertEquals(2, data.getSectionNumberByStart(8));
        // Aya 9 is inside section 2 but not its first aya, so the lookup gives 0.
        assertEquals(0, data.getSectionNumberByStart(9));

        // a juz opens at its own first aya inside the section holding it
        assertEquals(34, data.getSectionNumberByJuzStart(260, 3, true));
        // Passing true also stores where offline reading opens: the section, "juz" as the source
        // and the start aya.
        assertEquals(34, prefs.getInt("READ_OFFLINE_SECTION", 0));
        assertEquals("juz", prefs.getString("READ_OFFLINE_FROM", ""));
        assertEquals(260, prefs.getInt("READ_OFFLINE_START", 0));

        // juz and sura lookups
        assertEquals(1, data.getJuzByStart(148).getIndex());
        assertEquals(2, data.getJuzByStart(149).getIndex());
        assertNull(data.getJuzByStart(0));
        // A juz start is its own first aya: 6236 - 5673 + 1 = 564 ayas.
        assertEquals(Arrays.asList(5673, 6236, 564),
                Arrays.asList(data.getJuzByIndex(30).getStart(), data.getJuzByIndex(30).getEnd(), data.getJuzByIndex(30).getAyas()));
        // Only 30 juz exist, so index 31 gives null.
        assertNull(data.getJuzByIndex(31));

        assertEquals(Arrays.asList(2, 7, 286),
                Arrays.asList(data.getSuraMetaById(2).getIndex(), data.getSuraMetaById(2).getStart(), data.getSuraMetaById(2).getAyas()));
        // Sura start 7 plus aya 255.
        assertEquals(262, data.getAyaNumberBySuraAndAya(2, 255));
        // Aya 287 is past sura 2's 286 ayas, and the lookup then returns 1.
        assertEquals(1, data.getAyaNumberBySuraAndAya(2, 287));
        SurahAndAyah at = data.getSurahNumber(262);
        assertEquals(Arrays.asList(2, 255), Arrays.asList(at.getSura(), at.getAya()));
        assertEquals("An-Naas", data.getSuraEnglishName(114));
        assertEquals("الفَاتِحة", data.getSuraArabicName(1));
    }

    @Test
    public void readingTotalsAndLevels() {
        QuranDatabaseManager data = Host.load();
        SharedPreferences prefs = Host.prefs();

        // A fresh user is level 1; level 2 needs 20 ayas.
        assertEquals(1, data.getUserLevel());
        assertEquals(20, data.getRequiredAyasInLevel(2));

        // a reading adds its ayas to the total ...
        assertTrue(data.insertReadSection(new ReadSection(0, 1, 7, 1, 7, 0, null, 60L, false)));
        // The two readings add 7 and 68 ayas: 75 passes level 3's 60 but not level 4's 120.
        assertTrue(data.insertReadSection(new ReadSection(0, 2, 68, 8, 75, 0, null, 60L, false)));
        assertEquals(75, data.getReadAyasTotal());
        assertEquals(3, data.getUserLevel());
        // ... except while reading by sura, juz, bookmark or sajda
        prefs.edit().putInt("READ_OFFLINE_SECTION", 5).commit();
        // With READ_OFFLINE_SECTION set the reading is still stored, giving three rows, but the
        // total stays at 75.
        assertTrue(data.insertReadSection(new ReadSection(0, 5, 10, 37, 46, 1, null, 60L, false)));
        assertEquals(75, data.getReadAyasTotal());
        assertEquals(3, data.getAllReadSections().size());
    }

    @Test
    public void bookmarks() {
        QuranDatabaseManager data = Host.load();

        // Fields as the cursor shows them: section 12, position 6, sura 2, aya 93.
        assertTrue(data.insertBookmark(new BookMark(12, 6, 2, 93)));
        assertTrue(data.insertBookmark(new BookMark(1, 0, 1, 1)));
        // one bookmark per aya
        assertFalse(data.insertBookmark(new BookMark(12, 3, 2, 93)));

        // newest first, with the sura's names
        Cursor c = data.getBookmarks();
        // The duplicate for 2:93 was refused, so only two rows.
        assertEquals(2, c.getCount());
        // The last row is the first bookmark inserted.
        c.moveToLast();
        int id = c.getInt(c.getColumnIndex("_id"));
        assertEquals("12 6 2 93 Al-Baqara", c.getInt(c.getColumnIndex("section_number")) + " " + c.getInt(c.getColumnIndex("position"))
                + " " + c.getInt(c.getColumnIndex("sura")) + " " + c.getInt(c.getColumnIndex("aya")) + " " + c.getString(c.getColumnIndex("tname")));
        c.close();

        // the reading cursor marks the bookmarked aya
        c = data.getSection("mushaf_noor_e_huda", "translation_english", 12, 0, 0);
        // Section 12 covers global ayas 94..103, ten rows; position 6 is global 100, which is 2:93
        // since 7 + 93 = 100.
        assertEquals(10, c.getCount());
        c.moveToPosition(6);
        assertEquals(93, c.getInt(c.getColumnIndex("aya")));
        // Only the bookmarked aya has a non-null is_bookmark; the row before it has null.
        assertNotNull(c.getString(c.getColumnIndex("is_bookmark")));
        c.moveToPosition(5);
        assertNull(c.getString(c.getColumnIndex("is_bookmark")));
        c.close();

        assertTrue(data.deleteBookMark(id));
        // A second delete of the same id finds no row and returns false.
        assertFalse(data.deleteBookMark(id));
        assertEquals(1, data.getBookmarks().getCount());
    }

    @Test
    public void dailyTargetIsNotMetBeforeTheUserRowExists() {
        // the tables exist, but the first-run load has not stored the user row yet
        assertFalse(new QuranDatabaseManager(Host.app()).isDailyTargetCompleted());
    }
}
