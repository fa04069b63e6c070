/*
 * Stores and reads an Android app's reading data in one SQLite database reached through the shared
 * QuranDbHelper instance. It covers a single user row, a single community_progress row, reading
 * history with its sync flags, sura/juz tracking, bookmarks, levels, metadata indexes and the text
 * tables for mushafs and translations. Each method takes its own handle from the helper and runs
 * its own query; methods that read a cursor close it themselves, while those returning a Cursor
 * leave it open for the caller to close. The default SharedPreferences keys READ_OFFLINE_START,
 * READ_OFFLINE_END, READ_OFFLINE_SECTION and READ_OFFLINE_FROM tie getSectionNumberByJuzStart,
 * getSection and insertReadSection together. Mushaf, translation and level rows should be inserted
 * before insertUser, which looks up their ids.
 */
package com.solriren.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solriren.data.db.BookMarkDB;
import com.solriren.data.db.MushafTypeDB;
import com.solriren.data.db.TranslationTypeDB;
import com.solriren.data.models.AyaOfDay;
import com.solriren.data.models.BookMark;
import com.solriren.data.models.CommunityProgress;
import com.solriren.data.models.MetaDataIndex;
import com.solriren.data.models.Mushaf;
import com.solriren.data.models.ReadSection;
import com.solriren.data.models.SurahAndAyah;
import com.solriren.data.models.UserInfo;
import com.solriren.data.models.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuranDatabaseManager {

    /**
     * Shared helper from QuranDbHelper.getInstance; every method asks it for a readable or
     * writable database rather than holding a handle.
     */
    QuranDbHelper quranDbHelper;
    /**
     * Needed only to reach the default SharedPreferences in insertReadSection,
     * getSectionNumberByJuzStart and getSection.
     */
    Context context;

    public QuranDatabaseManager(Context context) {
        this.context = context;
        quranDbHelper = QuranDbHelper.getInstance(context);
    }

    /**
     * Creates the one community_progress row with _id 1, leaving every other column to the table's
     * defaults. SQLiteDatabase.insert returns -1 on failure, which becomes false here.
     */
    public boolean insertCommunityProgress() {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        long insertion_result = db.insert("community_progress", null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * The null where clause overwrites every row of community_progress, so this relies on
     * insertCommunityProgress having made exactly the one row being kept.
     */
    public boolean updateCommunityProgress(CommunityProgress progress) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("community_verses", progress.getCommunityVerses());
        cv.put("community_readers", progress.getReaders());
        cv.put("community_events", progress.getCommunityEvents());
        cv.put("user_verses", progress.getUserVerses());
        cv.put("user_week_verses", progress.getUserVersesWeek());
        cv.put("user_qurans", progress.getUserQurans());
        cv.put("user_week_qurans", progress.getUserQuransWeek());
        long updating_result = db.update("community_progress", cv, null, null);
        return updating_result != -1;
    }

    /**
     * Only the first row is read; the seven columns are passed in the constructor's order:
     * community verses, readers, events, user verses, user week verses, user qurans, user week
     * qurans. Returns null when the table is empty or a lookup throws.
     */
    public CommunityProgress getCommunityProgress() {
        CommunityProgress communityProgress = null;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from community_progress", null);
        try {
            if (res.moveToFirst()) {
                communityProgress = new CommunityProgress(res.getInt(res.getColumnIndex("community_verses")),
                        res.getInt(res.getColumnIndex("community_readers")),
                        res.getInt(res.getColumnIndex("community_events")),
                        res.getInt(res.getColumnIndex("user_verses")),
                        res.getInt(res.getColumnIndex("user_week_verses")),
                        res.getInt(res.getColumnIndex("user_qurans")),
                        res.getInt(res.getColumnIndex("user_week_qurans")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return communityProgress;
    }

    /**
     * Builds the user row from lookups: the mushaf id for "mushaf_noor_e_huda" (4 if that row is
     * missing), the translation id for "translation_english" (0 if missing) and the _id of level
     * title 1 (0 if insertLevels has not run). Other columns take table defaults.
     */
    public boolean insertUser() {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mushaf_id", getMushafId("mushaf_noor_e_huda"));
        cv.put("translations_id", getTranslationId("translation_english"));
        cv.put("current_level_id", getLevelId(1));
        long insertion_result = db.insert("user", null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * Writes whatever columns the caller put in cv to every row of user; no column names are
     * checked here.
     */
    public boolean updateUserSetting(ContentValues cv) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        long updating_result = db.update("user", cv, null, null);
        return updating_result != -1;
    }

    /**
     * The mushaf name is turned into an id through getMushafId, so an unknown name stores 4.
     * translations_id, target_by_setting and target_by_time are left unchanged.
     */
    public boolean updateUserSettings(UserSettings userSettings) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mushaf_id", getMushafId(userSettings.getMushaf_name()));
        cv.put("font_size", userSettings.getFont_size());
        cv.put("translation_enable", userSettings.getTranslation_enable());
        cv.put("transliteration_enable", userSettings.getTransliteration_enable());
        cv.put("sajda_indications", userSettings.getSajda_indication());
        cv.put("target_by_ayas", userSettings.getTarget_by_ayas());
        cv.put("sync", userSettings.getSync());

        long updating_result = db.update("user", cv, null, null);
        return updating_result != -1;
    }

    /**
     * Translates stored ids back into names: mushaf_id through getMushafName, and translations_id
     * twice, into the table name and the display title. Each lookup runs its own query while res
     * is still open. Returns null when there is no user row.
     */
    public UserSettings getUserSettings() {
        UserSettings settings = null;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select mushaf_id, translation_enable, transliteration_enable, translations_id, "
                + "font_size, sajda_indications, sync, target_by_ayas from user", null);

        try {
            if (res.moveToFirst()) {
                settings = new UserSettings();
                settings.setMushaf_name(getMushafName(res.getInt(
                        res.getColumnIndex("mushaf_id"))));
                settings.setTranslation_enable(res.getInt(
                        res.getColumnIndex("translation_enable")));
                settings.setTranslation_name(getTranslationTableName(res.getInt(
                        res.getColumnIndex("translations_id"))));
                settings.setTranslation_display_name(getTranslationDisplayName(res.getInt(
                        res.getColumnIndex("translations_id"))));
                settings.setFont_size(res.getInt(res.getColumnIndex("font_size")));
                settings.setSajda_indication(res.getInt(res.getColumnIndex("sajda_indications")));
                settings.setTransliteration_enable(res.getInt(
                        res.getColumnIndex("transliteration_enable")));
                settings.setSync(res.getInt(res.getColumnIndex("sync")));
                settings.setTarget_by_ayas(res.getInt(res.getColumnIndex("target_by_ayas")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return settings;
    }

    /**
     * The list order is fixed as [target_by_setting, target_by_ayas, target_by_time];
     * isDailyTargetCompleted reads it by indexes 0, 1 and 2. There is no user row gives an empty
     * list, while an exception gives null.
     */
    public List<Integer> getUserTargetSettings() {
        List<Integer> targets = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select target_by_setting, target_by_ayas, target_by_time from user", null);
        try {
            if (res.moveToFirst()) {
                targets.add(res.getInt(
                        res.getColumnIndex("target_by_setting")));
                targets.add(res.getInt(
                        res.getColumnIndex("target_by_ayas")));
                targets.add(res.getInt(
                        res.getColumnIndex("target_by_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            targets = null;
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return targets;
    }

    /**
     * Reads column 0, the only selected column. With no user row the daily aya target is 0.
     */
    public int getUserTargetByAya() {
        int targetByAyas = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select target_by_ayas from user", null);
        try {
            if (res.moveToFirst()) {
                targetByAyas = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return targetByAyas;
    }

    /**
     * A null user returns false without opening the database. Writes all five profile columns to
     * every user row.
     */
    public boolean updateUserInfo(UserInfo user) {
        boolean result = false;
        if (user != null) {
            SQLiteDatabase db = quranDbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("full_name", user.getName());
            cv.put("email", user.getEmail());
            cv.put("picture_path", user.getPicture_path());
            cv.put("gender", user.getGender());
            cv.put("age", user.getAge());
            long updating_result = db.update("user", cv, null, null);
            result = (updating_result != -1) ? true : false;
        }

        return result;
    }

    /**
     * Only name, email and picture path are loaded; gender and age stay at whatever the UserInfo
     * defaults are. Returns null when there is no user row.
     */
    public UserInfo getUserInfo() {
        UserInfo user = null;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select full_name, picture_path, email from user", null);

        try {
            if (res.moveToFirst()) {
                user = new UserInfo();
                user.setName(res.getString(
                        res.getColumnIndex("full_name")));
                user.setEmail(res.getString(
                        res.getColumnIndex("email")));
                user.setPicture_path(res.getString(
                        res.getColumnIndex("picture_path")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return user;
    }

    /**
     * Changes only target_by_ayas, leaving the other target columns as they are.
     */
    public boolean setUserTargetByAya(int target) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("target_by_ayas", target);
        long updating_result = db.update("user", cv, null, null);
        return updating_result != -1;
    }

    /**
     * Changes only target_by_time; isDailyTargetCompleted compares it against summed
     * read_total_time divided by 60.
     */
    public boolean setUserTargetByTime(int target) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("target_by_time", target);
        long updating_result = db.update("user", cv, null, null);
        return updating_result != -1;
    }

    /**
     * Lets SQLite produce today's local date as YYYY-MM-DD instead of formatting it in Java, so it
     * matches the date() values used in the queries below.
     */
    public String getDate() {
        String currentDate = "";
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select date('now', 'localtime')", null);
        try {
            if (res.moveToFirst()) {
                currentDate = res.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return currentDate;
    }

    /**
     * The weekly requirement is the daily aya target times 7. Example: a target of 10 gives 70, so
     * 35 read gives 50.0 and 140 read gives 200, capped to 100. A readThisWeek of 0 skips the
     * division and returns 0.
     */
    public float getWeeklyTargetPercentage(int readThisWeek) {
        float percentage = 0;
        if (readThisWeek != 0) {
            int totalReq = getUserTargetByAya() * 7;
            // With a daily target of 0 and a nonzero count, float division gives Infinity, which
            // the cap below turns into 100.
            percentage = ((float) readThisWeek / totalReq) * 100;
            if (percentage > 100) {
                percentage = 100;
            }
        }
        return percentage;
    }

    /**
     * byColumn is pasted into SUM(), so it must be a column of read_section such as total_aya or
     * read_total_time. The result has one entry per weekday, index 0 for Sunday through 6 for
     * Saturday, as given by strftime('%w').
     */
    public List<Integer> getWeeklyProgress(String byColumn){
        List<Integer> weekDaliesList = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        for (int i = 0; i < 7; i++){
            // Matches strftime('%w', ...) output, which is the digit 0 to 6 as text.
            String day = "" + i;
            // Going back six days and then forward with 'weekday 0' to the next Sunday (or the
            // same day if it is one) lands on the Sunday that began this week, today on a Sunday.
            Cursor res = db.rawQuery("Select SUM(" + byColumn + ") as total_read_aya, "
                    + "read_type, date(read_date_time) as reading_date from read_section where "
                    + " strftime('%w', reading_date) = '" + day + "'"
                    + " AND read_type != 1"
                    + " AND reading_date >= date('now', '-6 days', 'weekday 0')", null);
            try {
                // SUM without GROUP BY always yields one row, so this branch runs for every day; a
                // day with no rows gives SUM NULL, which getInt reads as 0.
                if (res.moveToFirst()) {
                    int ayasRead = res.getInt(res.getColumnIndex("total_read_aya"));
                    // Any column name containing "time" is divided by 60 with integer division,
                    // e.g. 150 becomes 2 and 59 becomes 0.
                    if (byColumn.contains("time") && ayasRead != 0){
                        ayasRead = ayasRead/60;
                    }
                    // Each pass appends exactly one entry, so index i is always the current list
                    // size.
                    weekDaliesList.add(i, ayasRead);
                    Log.e("WeeklyProgress", "Day-" + i + ": " + ayasRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (res != null) {
                    res.close();
                }
            }
        }
        return weekDaliesList;
    }

    /**
     * Returns six totals, oldest bucket first. maxdays 30 gives buckets for 29-25, 24-20, 19-15,
     * 14-10, 9-5 and 4-0 days ago; maxdays 10 fills the first two buckets and leaves four zeros;
     * maxdays 31 covers 30 down to 1 day ago, so today is not counted.
     */
    public List<Integer> getMonthlyProgress(int maxdays, String byColumn){
        List<Integer> monthlyList = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        // i counts down across both loops, so each bucket picks up where the previous one stopped.
        int i = maxdays - 1;
        // six buckets of up to five days each, counting back from maxdays - 1 days ago
        for(int j = 0; j <= 5; j++) {
            int weeklyAyas = 0;
            for(int k = 0; k < 5; k++, i--){
                // Once i passes today the inner loop stops, and every later bucket is added as 0.
                if (i < 0){
                    break;
                }
                // SQLite date modifier, e.g. i = 3 gives "-3 day"; the target date is computed in
                // local time while reading_date is date(read_date_time) without a localtime
                // modifier.
                String day = "-" + i + " day";
                Cursor res = db.rawQuery("Select SUM(" + byColumn + ") as total_read_aya, "
                        + "read_type, date(read_date_time) as reading_date from read_section where "
                        + "read_type != 1"
                        + " AND reading_date = date('now', 'localtime', '" + day + "')", null);
                // Reset per day so a failed query adds nothing instead of repeating the previous
                // day's value.
                int ayasRead = 0;
                try {
                    if (res.moveToFirst()) {
                        ayasRead = res.getInt(res.getColumnIndex("total_read_aya"));
                        // Same time conversion as getWeeklyProgress: integer division by 60.
                        if (byColumn.contains("time") && ayasRead != 0) {
                            ayasRead = ayasRead/60;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (res != null) {
                        res.close();
                    }
                }
                Log.e("MonthlyProgress", "Day-" + i + ": "  + ayasRead);
                weeklyAyas += ayasRead;
            }
            // j equals the list size on every pass, so this always appends.
            monthlyList.add(j, weeklyAyas);
            Log.e("MonthlyProgressof Five", "Days-" + i + ": "  + weeklyAyas);
        }
        return monthlyList;
    }

    /**
     * target_by_setting 1 measures the daily target in ayas via total_aya. Any other value uses
     * read_total_time divided by 60. A target of 0, including when the settings query fails or
     * there is no user row yet, never counts as completed. read_date_time is converted to local time before it is compared with
     * today's local date. Rows with read_type 1 are not counted.
     */
    public boolean isDailyTargetCompleted() {
        boolean completed = false;
        int readToday = 0;
        int userTarget = 0;
        String target_by = "total_aya";
        List<Integer> dailysettings = getUserTargetSettings();
        if (dailysettings != null && !dailysettings.isEmpty()){
            // Index 0 is target_by_setting; any value but 1 switches both the summed column and
            // the target to the time-based pair.
            if (dailysettings.get(0) != 1){
                target_by = "read_total_time";
                userTarget = dailysettings.get(2);
            }else{
                // Index 1 is target_by_ayas.
                userTarget = dailysettings.get(1);
            }
        }

        if (userTarget != 0) {
            SQLiteDatabase db = quranDbHelper.getReadableDatabase();
            // Grouping by local date and keeping only today's group leaves at most one row; with
            // no reading today there is no row and readToday stays 0.
            Cursor res = db.rawQuery("Select SUM(" + target_by + ") as total_read_aya, "
                    + "date(read_date_time, 'localtime') as reading_date from read_section where "
                    + "read_type != 1 group by reading_date having reading_date=date('now','localtime')", null);
            try {
                if (res.moveToFirst()) {
                    readToday = res.getInt(res.getColumnIndex("total_read_aya"));
                    // Example: a time target of 15 with 960 summed gives 16, which meets the
                    // target; 899 gives 14 and does not.
                    if (target_by.equals("read_total_time") && readToday != 0){
                        readToday = readToday/60;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (res != null) {
                    res.close();
                }
            }
            Log.e("DailyTarget", target_by + " ," + userTarget + ", " + readToday);
            // Reaching the target exactly counts as completed.
            completed = (readToday >= userTarget);
        }
        return completed;
    }

    //    Mushaf-------------------------------------------------------------
    public boolean insertMushaf(Mushaf mushaf) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", mushaf.getTitle());
        cv.put("text_table_name", mushaf.getTextTableName());
        long insertion_result = db.insert("mushaf", null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * Looks the id up by table name through a bound argument. When no row matches or the query
     * throws, 4 is returned.
     */
    public int getMushafId(String textTableName) {
        int id = 4;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id from mushaf WHERE text_table_name = ?",
                new String[]{String.valueOf(textTableName)});
        try {
            if (res.moveToFirst()) {
                id = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return id;
    }

    /**
     * Reverse of getMushafId; an unknown id or an error yields "mushaf_noor_e_huda".
     */
    public String getMushafName(int id) {
        String mushaf = "mushaf_noor_e_huda";
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select text_table_name from mushaf WHERE _id ='" + id + "'", null);
        try {
            if (res.moveToFirst()) {
                mushaf = res.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return mushaf;
    }

    /**
     * Returns the translation's text table name, or "" when the id has no row; getUserSettings
     * stores this as the translation name.
     */
    public String getTranslationTableName(int id) {
        String translation_name = "";
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select text_table_name from translations WHERE _id ='" + id + "'", null);
        try {
            if (res.moveToFirst()) {
                translation_name = res.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return translation_name;
    }

    /**
     * Same lookup as getTranslationTableName but for the title column shown to the user.
     */
    public String getTranslationDisplayName(int id) {
        String translation_name = "";
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select title from translations WHERE _id ='" + id + "'", null);
        try {
            if (res.moveToFirst()) {
                translation_name = res.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return translation_name;
    }

    /**
     * Collects text_table_name from every translations row, in the order the cursor returns them;
     * an empty table gives an empty list.
     */
    public ArrayList<String> getAllTranslationsTableNames() {
        ArrayList<String> allTranslations = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from translations", null);
        try {
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    allTranslations.add(res.getString(res.getColumnIndex("text_table_name")));
                    res.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return allTranslations;
    }

    /**
     * Collects the title column from every translations row, using the same unfiltered query as
     * getAllTranslationsTableNames.
     */
    public ArrayList<String> getAllTranslationsDisplayNames() {
        ArrayList<String> allTranslations = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from translations", null);
        try {
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    allTranslations.add(res.getString(res.getColumnIndex("title")));
                    res.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return allTranslations;
    }

    /**
     * Maps a global aya id in mushaf_madni to its sura and aya number. The returned object is
     * never null; when the id is missing its fields keep their defaults.
     */
    public SurahAndAyah getSurahNumber(int id) {
        SurahAndAyah surahAndAyah = new SurahAndAyah();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select sura,aya from mushaf_madni WHERE _id ='" + id + "'", null);
        try {
            if (res.moveToFirst()) {
                surahAndAyah.setSura(res.getInt(res.getColumnIndex("sura")));
                surahAndAyah.setAya(res.getInt(res.getColumnIndex("aya")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return surahAndAyah;
    }

    /**
     * table is pasted into the SQL, so it must be an existing text table name such as one returned
     * by getTranslationTableName. Returns "" when the id has no row.
     */
    public String getAyahTextByTable(int id, String table) {
        String aya = "";
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        String selectQuery = "Select text from " + table + " WHERE _id =" + id + " limit 1";
        Cursor res = db.rawQuery(selectQuery, null);
        try {
            if (res.moveToFirst()) {
                aya = res.getString(res.getColumnIndex("text"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return aya;
    }

    /**
     * Translations use the Mushaf model for their title and table name, and are stored in the
     * translations table.
     */
    public boolean insertTranslation(Mushaf translation) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", translation.getTitle());
        cv.put("text_table_name", translation.getTextTableName());
        long insertion_result = db.insert(
                "translations", null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * Unlike getMushafId, which falls back to 4, a missing translation gives 0.
     */
    public int getTranslationId(String textTableName) {
        int id = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id from translations WHERE text_table_name = ?",
                new String[]{String.valueOf(textTableName)});
        try {
            if (res.moveToFirst()) {
                id = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return id;
    }

    /**
     * title is the numeric level (1 to 5 after insertLevels); the row's _id is returned, or 0 when
     * the level does not exist.
     */
    public int getLevelId(int title) {
        int id = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id from levels WHERE title = " + title, null);
        try {
            if (res.moveToFirst()) {
                id = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return id;
    }

    /**
     * Sets the static MushafTypeDB.MushafTypeColumns.TABLE_NAME, which stays changed for any other
     * code that reads it. The delete runs before the transaction begins, so it is committed on its
     * own even if the inserts later fail.
     */
    public boolean insertQuran(String mushafType, List<ContentValues> contentValues) {
        MushafTypeDB.MushafTypeColumns.TABLE_NAME = mushafType;

        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        db.execSQL("delete from " + MushafTypeDB.MushafTypeColumns.TABLE_NAME);
        // The inserts are grouped into one transaction so they are committed together. The result
        // of each insert is not inspected, so the method returns true whenever it finishes.
        db.beginTransaction();
        for (ContentValues value : contentValues) {
            db.insert(MushafTypeDB.MushafTypeColumns.TABLE_NAME, null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * Also overwrites the static TABLE_NAME, then creates the table with
     * TranslationTypeDB.createTable, so mushaf text tables made here get the schema defined for
     * translation tables.
     */
    public boolean insertNewQuran(String mushafType, List<ContentValues> contentValues) {
        MushafTypeDB.MushafTypeColumns.TABLE_NAME = mushafType;

        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        // create table here.
        db.execSQL(TranslationTypeDB.createTable(MushafTypeDB.MushafTypeColumns.TABLE_NAME));
        db.beginTransaction();
        for (ContentValues value : contentValues) {
            db.insert(MushafTypeDB.MushafTypeColumns.TABLE_NAME, null, value);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closes the shared helper's database; later calls reopen it through getReadableDatabase
        // or getWritableDatabase.
        db.close();
        return true;
    }

    /**
     * One row of meta_data_indexes; the meta_key values queried elsewhere are 'juz'
     * (getJuzByStart, getJuzByIndex, getJuzs) and 'sajda' (the has_sajda join and getSajdas).
     */
    public boolean insertMetaDataIndex(MetaDataIndex index) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("meta_key", index.getMeta_key());
        cv.put("meta_index", index.getIndex());
        cv.put("sura", index.getSura());
        cv.put("aya", index.getAya());
        cv.put("type", index.getType());
        cv.put("ayas", index.getAyas());
        cv.put("start", index.getStart());
        cv.put("end", index.getEnd());
        long insertion_result = db.insert("meta_data_indexes",
                null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * sura and aya are what getSection and getOnlineSection join on to fill is_bookmark, and what
     * getBookmarks joins to suras.
     */
    public boolean insertBookmark(BookMark bookmark) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("section_number", bookmark.getSection());
        cv.put("position", bookmark.getPosition());
        cv.put("sura", bookmark.getSura());
        cv.put("aya", bookmark.getAya());
        long insertion_result = db.insert(BookMarkDB.BookMarkColumns.TABLE_NAME, null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * Deletes by row _id; false when no row had that id.
     */
    public boolean deleteBookMark(int id) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        int count = db.delete(BookMarkDB.BookMarkColumns.TABLE_NAME, "_id=" + id, null);
        return (count > 0);
    }

    /**
     * Removes every tracking row for the given source and index, so getReadAyasInSuraOrJuz returns
     * 0 and getLastReadSectionBySuraOrJuz returns 0 for it afterwards. read_from is bound as an
     * argument; index is pasted in.
     */
    public boolean resetSuraOrJuzTracking(String readFrom, int index) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        int result = db.delete("track_sura_juzz", "read_from = ? AND sj_index = " + index,
                new String[]{String.valueOf(readFrom)});
        return (result > 0);
    }

    /**
     * Stores one reading session. read_date_time is only set when a non-empty date is given;
     * otherwise the table default applies.
     */
    public boolean insertReadSection(ReadSection readSection) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("section_number", readSection.getNumber());
        cv.put("reading_section_id", readSection.getSectionId());
        cv.put("aya_start", readSection.getAya_start());
        cv.put("aya_end", readSection.getAya_end());
        cv.put("total_aya", readSection.getAyas());
        cv.put("read_total_time", readSection.getTime_spent());
        cv.put("read_type", readSection.getReading_type());
        cv.put("sync", readSection.isSynced());
        if (readSection.getDate() != null && !readSection.getDate().equalsIgnoreCase("")){
            cv.put("read_date_time", readSection.getDate());
        }
        long insertion_result = db.insert("read_section", null, cv);

        // After a successful insert, when READ_OFFLINE_SECTION is 0 (unset or cleared), the user's
        // running total is raised by this section's ayas: a total of 120 plus 8 ayas becomes 128.
        // When the preference is nonzero the total is left alone.
        if (insertion_result != -1) {
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedpreferences.getInt("READ_OFFLINE_SECTION", 0) == 0) {
                if (updateUserReadVerses(getReadAyasTotal() + readSection.getAyas())) {
                    return true;
                }
            }
        }
        // Reached when the insert failed, the preference was set, or the total update failed; the
        // result reflects the insert alone.
        return (insertion_result != -1) ? true : false;

    }

    /**
     * Records ayas read per section under a source (such as "juz") and an index;
     * getReadAyasInSuraOrJuz sums these and getLastReadSectionBySuraOrJuz finds the highest
     * section.
     */
    public boolean insertReadSectionInSuraAndJuz(ReadSection readSection) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("section_number", readSection.getNumber());
        cv.put("ayas", readSection.getAyas());
        cv.put("read_from", readSection.getReading_from());
        cv.put("sj_index", readSection.getNav_index());
        long insertion_result = db.insert("track_sura_juzz", null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * Overwrites total_verses_read with the given value rather than adding it, so callers pass the
     * new total.
     */
    public boolean updateUserReadVerses(int ayas) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("total_verses_read", ayas);
        long updating_result = db.update("user", cv, null, null);
        return updating_result != -1;
    }

    /**
     * Seeds levels 1 to 5 requiring 0, 20, 60, 120 and 300 ayas. The insert results are ignored,
     * and getUserLevel adds further levels as they are reached.
     */
    public boolean insertLevels() {
        insertLevel(1, 0);
        insertLevel(2, 20);
        insertLevel(3, 60);
        insertLevel(4, 120);
        insertLevel(5, 300);

        return true;
    }

    /**
     * title is the level number; getUserLevel and getRequiredAyasInLevel look levels up by it.
     */
    public boolean insertLevel(int title, int a_required) {
        SQLiteDatabase db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("ayas_required", a_required);
        long insertion_result = db.insert("levels", null, cv);
        return (insertion_result != -1) ? true : false;
    }

    /**
     * Picks the row with the latest read_date_time; if several rows share it, moveToFirst takes
     * whichever comes first. Returns 0 when read_section is empty.
     */
    public int getLastReadSectionNumber() {
        int sectionNumber = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select section_number from read_section WHERE read_date_time = "
                + "(Select max(read_date_time) from read_section)", null);
        try {
            if (res.moveToFirst()) {
                sectionNumber = res.getInt(res.getColumnIndex("section_number"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return sectionNumber;
    }

    /**
     * Finds the highest section_number tracked for this source and index. The source is bound
     * twice because the placeholder appears in both the outer query and the subquery. Returns 0
     * when nothing is tracked.
     */
    public int getLastReadSectionBySuraOrJuz(String type, int index) {
        int sectionNumber = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select section_number from track_sura_juzz WHERE "
                + "read_from = ? AND sj_index = " + index + " AND section_number = "
                + "(Select max(section_number) from track_sura_juzz WHERE "
                + "read_from = ? AND sj_index = " + index + ")",
                new String[]{String.valueOf(type), String.valueOf(type)});
        try {
            if (res.moveToFirst()) {
                sectionNumber = res.getInt(res.getColumnIndex("section_number"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return sectionNumber;
    }

    /**
     * Rows with reading_section_id 0 are the offline sessions; this returns those with sync 0. The
     * sync flag is not copied into the objects, while number and date are, since
     * updateReadSections matches rows by them.
     */
    public ArrayList<ReadSection> getOfflineNonSyncedReadSections() {
        ArrayList<ReadSection> readSections = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from read_section WHERE reading_section_id = 0 AND sync = 0", null);
        try {
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    ReadSection r = new ReadSection();
                    r.setAya_end(res.getInt(res.getColumnIndex("aya_end")));
                    r.setAya_start(res.getInt(res.getColumnIndex("aya_start")));
                    r.setAyas(res.getInt(res.getColumnIndex("total_aya")));
                    r.setNumber(res.getInt(res.getColumnIndex("section_number")));
                    r.setDate(res.getString(res.getColumnIndex("read_date_time")));
                    r.setReading_type(res.getInt(res.getColumnIndex("read_type")));
                    r.setSectionId(res.getInt(res.getColumnIndex("reading_section_id")));
                    r.setTime_spent(res.getInt(res.getColumnIndex("read_total_time")));
                    readSections.add(r);
                    res.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return readSections;
    }

    /**
     * Clears offline sessions already flagged as synced; true when at least one row was removed.
     */
    public boolean deleteOfflineSyncedReadSections() {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        int deleted = db.delete("read_section",
                "reading_section_id = 0 AND sync = 1", null);
        return (deleted > 0);
    }

    /**
     * Same mapping as getOfflineNonSyncedReadSections but for offline rows that already have sync
     * 1.
     */
    public ArrayList<ReadSection> getOfflineReadSyncedSections() {
        ArrayList<ReadSection> readSections = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from read_section WHERE reading_section_id = 0 AND sync = 1", null);
        try {
            if (res.moveToFirst()) {
                while (!res.isAfterLast()) {
                    ReadSection r = new ReadSection();
                    r.setAya_end(res.getInt(res.getColumnIndex("aya_end")));
                    r.setAya_start(res.getInt(res.getColumnIndex("aya_start")));
                    r.setAyas(res.getInt(res.getColumnIndex("total_aya")));
                    r.setNumber(res.getInt(res.getColumnIndex("section_number")));
                    r.setDate(res.getString(res.getColumnIndex("read_date_time")));
                    r.setReading_type(res.getInt(res.getColumnIndex("read_type")));
                    r.setSectionId(res.getInt(res.getColumnIndex("reading_section_id")));
                    r.setTime_spent(res.getInt(res.getColumnIndex("read_total_time")));
                    readSections.add(r);
                    res.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return readSections;
    }

    /**
     * The cursor is walked from last to first, but the sort below sets the final order anyway.
     */
    public ArrayList<ReadSection> getAllReadSections() {
        ArrayList<ReadSection> allReadSections = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from read_section", null);
        try {
            if (res.moveToLast()) {
                while (!res.isBeforeFirst()) {
                    ReadSection r = new ReadSection();
                    r.setAya_end(res.getInt(res.getColumnIndex("aya_end")));
                    r.setAya_start(res.getInt(res.getColumnIndex("aya_start")));
                    r.setAyas(res.getInt(res.getColumnIndex("total_aya")));
                    r.setNumber(res.getInt(res.getColumnIndex("section_number")));
                    r.setDate(res.getString(res.getColumnIndex("read_date_time")));
                    r.setReading_type(res.getInt(res.getColumnIndex("read_type")));
                    r.setSectionId(res.getInt(res.getColumnIndex("reading_section_id")));
                    r.setTime_spent(res.getInt(res.getColumnIndex("read_total_time")));
                    allReadSections.add(r);
                    res.moveToPrevious();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        // Compares date strings lexicographically in descending order, which puts the newest first
        // when dates are stored in a sortable form such as YYYY-MM-DD HH:MM:SS.
        Collections.sort(allReadSections, new Comparator<ReadSection>() {
            public int compare(ReadSection r1, ReadSection r2) {
                return r2.getDate().compareTo(r1.getDate());
            }
        });
        return allReadSections;
    }

    /**
     * Returns aya-of-the-day rows whose n_time falls within the last 30 local days, newest first.
     * The date field comes from date(n_time), not recieving_date, and n_time is not written by
     * insertAyaOfTheDay.
     */
    public ArrayList<AyaOfDay> getAyasOfDays() {
        ArrayList<AyaOfDay> allAyas = new ArrayList<>();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select aya_number, recieving_date, is_recieved, tafseer, "
                + "date(n_time) as aya_date from aya_of_day"
                + " where aya_date >= date('now', 'localtime', '-30 days')", null);
        try {
            if (res.moveToLast()) {
                while (!res.isBeforeFirst()) {
                    AyaOfDay r = new AyaOfDay();
                    r.setAya_number(res.getInt(res.getColumnIndex("aya_number")));
                    r.setDate(res.getString(res.getColumnIndex("aya_date")));
                    r.setIsRecieved(res.getInt(res.getColumnIndex("is_recieved")));
                    r.setTafseer(res.getString(res.getColumnIndex("tafseer")));
                    allAyas.add(r);
                    res.moveToPrevious();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        Collections.sort(allAyas, new Comparator<AyaOfDay>() {
            public int compare(AyaOfDay r1, AyaOfDay r2) {
                return r2.getDate().compareTo(r1.getDate());
            }
        });
        return allAyas;
    }

    /**
     * Does nothing when synced is false. Flags only the offline rows that were sent, found by
     * section number and read time, so a row stored while the upload ran stays unsynced.
     */
    public void updateReadSections(boolean synced, ArrayList<ReadSection> sent) {
        if (synced) {
            ContentValues cv = new ContentValues();
            cv.put("sync", 1);
            SQLiteDatabase db = quranDbHelper.getReadableDatabase();
            // Issues one update per sent section; a section whose number and date match no offline
            // row changes nothing.
            for (ReadSection r : sent)
                db.update("read_section", cv,
                        "reading_section_id = 0 AND section_number = ? AND read_date_time = ?", new String[]{"" + r.getNumber(), r.getDate()});
        }
    }

    /**
     * Matches only a section that begins exactly at start; an aya in the middle of a section gives
     * 0. Compare getSectionNumberByAya.
     */
    public int getSectionNumberByStart(int start) {
        int sectionNumber = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select section_number from section WHERE aya_start = " + start + " limit 1", null);
        try {
            if (res.moveToFirst()) {
                sectionNumber = res.getInt(res.getColumnIndex("section_number"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return sectionNumber;
    }

    /**
     * Finds the juz whose inclusive start..end range of global aya ids contains start; for a juz
     * with start 10 and end 20, any value from 10 to 20 matches it. Returns null when none does.
     */
    public MetaDataIndex getJuzByStart(int start) {
        MetaDataIndex juz = null;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from meta_data_indexes WHERE meta_key='juz'"
                + " AND start <= " + start
                + " AND end >= " + start + " limit 1", null);
        try {
            if (res.moveToFirst()) {
                juz = new MetaDataIndex();
                juz.setIndex(res.getInt(res.getColumnIndex("meta_index")));
                juz.setAyas(res.getInt(res.getColumnIndex("ayas")));
                juz.setEnd(res.getInt(res.getColumnIndex("end")));
                juz.setStart(res.getInt(res.getColumnIndex("start")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return juz;
    }

    /**
     * Looks a juz up by its meta_index instead of by an aya inside it; null when absent. The sura
     * and aya fields are not filled.
     */
    public MetaDataIndex getJuzByIndex(int index) {
        MetaDataIndex juz = null;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from meta_data_indexes WHERE meta_key='juz'"
                + " AND meta_index = " + index + " limit 1", null);
        try {
            if (res.moveToFirst()) {
                juz = new MetaDataIndex();
                juz.setIndex(res.getInt(res.getColumnIndex("meta_index")));
                juz.setAyas(res.getInt(res.getColumnIndex("ayas")));
                juz.setEnd(res.getInt(res.getColumnIndex("end")));
                juz.setStart(res.getInt(res.getColumnIndex("start")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return juz;
    }

    /**
     * Chooses where reading of a juz begins and records it for the offline reader. With isDefault
     * the section containing juzStart is used; otherwise reading resumes one past the last tracked
     * section for that juz.
     */
    public int getSectionNumberByJuzStart(int juzStart, int juzNumber, boolean isDefault) {
        int sectionNumber = 0;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (isDefault) {
            SQLiteDatabase db = quranDbHelper.getReadableDatabase();
            Cursor res = db.rawQuery("Select _id from section WHERE aya_start <= " + juzStart
                    + " AND aya_end >=" + juzStart + " limit 1", null);
            try {
                if (res.moveToFirst()) {
                    // Returns the section row's _id here, not its section_number.
                    sectionNumber = res.getInt(res.getColumnIndex("_id"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (res != null) {
                    res.close();
                }
            }
            // getSection reads this once, starts at the juz's first aya instead of the section's
            // first, then resets the key to 0.
            editor.putInt("READ_OFFLINE_START", juzStart);
        } else {
            // With nothing tracked yet, getLastReadSectionBySuraOrJuz returns 0, so reading starts
            // at section 1.
            sectionNumber = getLastReadSectionBySuraOrJuz("juz", juzNumber) + 1;
        }

        Log.e("Juz", "Section: " + sectionNumber + ", Start: " + juzStart);
        // A nonzero READ_OFFLINE_SECTION makes insertReadSection skip adding to the user's
        // total_verses_read. commit writes all three keys synchronously before returning.
        editor.putInt("READ_OFFLINE_SECTION", sectionNumber);
        editor.putString("READ_OFFLINE_FROM", "juz");
        editor.commit();
        return sectionNumber;
    }

    /**
     * Returns the _id of the section whose aya_start..aya_end range contains aya, or 0 when none
     * does.
     */
    public int getSectionNumberByAya(int aya) {
        int sectionNumber = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id from section WHERE aya_start <= " + aya
                + " AND aya_end >=" + aya + " limit 1", null);
        try {
            if (res.moveToFirst()) {
                sectionNumber = res.getInt(res.getColumnIndex("_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return sectionNumber;
    }

    /**
     * Converts a sura and aya number into the global aya id of mushaf_madni; 1 is returned when no
     * row matches.
     */
    public int getAyaNumberBySuraAndAya(int sura, int aya) {
        int ayaNumber = 1;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id from mushaf_madni WHERE sura =" + sura
                + " AND aya = " + aya + " limit 1", null);
        try {
            if (res.moveToFirst()) {
                ayaNumber = res.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return ayaNumber;
    }

    /**
     * Reads the stored running total kept by insertReadSection and updateUserReadVerses; 0 with no
     * user row.
     */
    public int getReadAyasTotal() {
        int readayas = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select total_verses_read from user", null);
        try {
            if (res.moveToFirst()) {
                readayas = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }

        }
        return readayas;
    }

    /**
     * Counts only offline rows with read_type 0 not yet sent to the server. A NULL from an empty
     * SUM reads as 0.
     */
    public int getReadAyasOffline() {
        int readayas = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select SUM(total_aya) from read_section"
                + " WHERE reading_section_id = 0 AND read_type = 0 AND sync = 0", null);
        try {
            if (res.moveToFirst()) {
                readayas = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }

        }
        return readayas;
    }

    /**
     * Sums tracked ayas for one source and index; an empty match gives SUM NULL, read as 0.
     */
    public int getReadAyasInSuraOrJuz(String type, int index) {
        int read = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select SUM(ayas) from track_sura_juzz WHERE "
                + "read_from = ? AND sj_index = " + index,
                new String[]{String.valueOf(type)});
        try {
            if (res.moveToFirst()) {
                read = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return read;
    }

    /**
     * Sums offline read_type 0 ayas in the same week window as getWeeklyProgress, whether synced
     * or not; the aggregate always returns one row, and no matches give 0.
     */
    public int getReadAyasOfflineThisWeek() {
        int readThisWeek = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select SUM(total_aya) as total_read_aya, date(read_date_time)"
                + " as reading_date from read_section where "
                + "reading_section_id = 0 AND read_type = 0"
                + " AND reading_date >= date('now', '-6 days', 'weekday 0')", null);
        try {
            if (res.moveToFirst()) {
                readThisWeek += res.getInt(res.getColumnIndex("total_read_aya"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return readThisWeek;
    }

    /**
     * The level is the highest one whose ayas_required is at most the stored total. With the
     * seeded levels, 130 ayas gives level 4 (needs 120) and 350 gives level 5 (needs 300).
     */
    public int getUserLevel() {
        int clevel = 0;
        int readayas = getReadAyasTotal();
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select title from levels WHERE ayas_required <= " + readayas
                + " Order by ayas_required DESC limit 1", null);
        try {
            if (res.moveToFirst()) {
                clevel = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        // Example: at level 5 the check finds no level 6, so level 6 is inserted needing 300 + 100
        // = 400. With an empty levels table clevel is 0, and level 1 is inserted needing 100.
        int newLevel = clevel + 1;
        // make sure the next level exists, requiring 100 more ayas than the current one
        if (getRequiredAyasInLevel(newLevel) == 0) {
            insertLevel(newLevel, getRequiredAyasInLevel(clevel) + 100);
        }
        return clevel;
    }

    /**
     * 0 for a missing level, which getUserLevel takes as the level not existing.
     */
    public int getRequiredAyasInLevel(int level) {
        int levelAyas = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select ayas_required from levels WHERE title = " + level, null);
        try {
            if (res.moveToFirst()) {
                levelAyas = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return levelAyas;
    }

    /**
     * Returns an open cursor the caller must close. The range is the inclusive aya_start..aya_end
     * of the given section. mushaf and translation are pasted in as table names. LEFT JOINs keep
     * every aya: TE_text and TR_text are null without a translation or transliteration row, and
     * has_sajda and is_bookmark are non-null only when a sajda or bookmark matches that sura and
     * aya.
     */
    public synchronized Cursor getOnlineSection(String mushaf,
                                                String translation, ReadSection section) {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res;
        int start = section.getAya_start();
        int end = section.getAya_end();
        res = db.rawQuery("Select MM.*, TE.text as TE_text, TR.text as TR_text, ST._id AS has_sajda, BM._id AS is_bookmark"
                + " from " + mushaf
                + " AS MM LEFT JOIN " + translation
                + " AS TE ON MM._id=TE._id LEFT JOIN meta_data_indexes"
                + " AS ST ON MM.sura=ST.sura AND MM.aya=ST.aya AND ST.meta_key = 'sajda'"
                + " LEFT JOIN bookmarks AS BM ON MM.sura=BM.sura AND MM.aya=BM.aya"
                + " LEFT JOIN transliteration_english AS TR ON MM._id=TR._id"
                + " WHERE MM._id >= " + start + " AND MM._id <= " + end, null);
        return res;
    }

    /**
     * Resolves an aya range for a section number and returns an open cursor over it, which the
     * caller must close. If the section is missing the range stays 1..10 and the preferences are
     * neither read nor cleared.
     */
    public synchronized Cursor getSection(String mushaf,
                                          String translation, int number, int _start, int _end) {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        int start = 1, end = 10;
        //    getSectionById
        Cursor res = db.rawQuery("Select * from section WHERE section_number = " + number, null);
        try {
            if (res.moveToFirst()) {
                SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A nonzero READ_OFFLINE_START, as written by getSectionNumberByJuzStart, replaces
                // the section's own start and is cleared at once, so it applies to one call only;
                // it is cleared even when _start then overrides it.
                start = sharedpreferences.getInt("READ_OFFLINE_START", 0);
                if (start == 0) {
                    start = res.getInt(res.getColumnIndex("aya_start"));
                } else {
                    //                clear start
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("READ_OFFLINE_START", 0);
                    editor.commit();
                }
                // A nonzero _start takes precedence over both the preference and the section
                // start.
                if (_start != 0) {
                    start = _start;
                }
                // READ_OFFLINE_END is a one-shot override in the same way as READ_OFFLINE_START.
                end = sharedpreferences.getInt("READ_OFFLINE_END", 0);
                if (end == 0) {
                    end = res.getInt(res.getColumnIndex("aya_end"));
                } else {
                    //                clear end
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("READ_OFFLINE_END", 0);
                    editor.commit();
                }
                // _end can only shorten the range. Example: a section spanning 40..49 with a
                // stored start of 44, _start 0 and _end 47 gives 44..47; an _end of 60 leaves 49.
                if (_end != 0
                        && end > _end) {
                    end = _end;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        // Same join as getOnlineSection, run over the range resolved above.
        res = db.rawQuery("Select MM.*, TE.text as TE_text, TR.text as TR_text, ST._id AS has_sajda, BM._id AS is_bookmark"
                + " from " + mushaf
                + " AS MM LEFT JOIN " + translation
                + " AS TE ON MM._id=TE._id"
                + " LEFT JOIN meta_data_indexes"
                + " AS ST ON MM.sura=ST.sura AND MM.aya=ST.aya AND ST.meta_key = 'sajda'"
                + " LEFT JOIN bookmarks AS BM ON MM.sura=BM.sura AND MM.aya=BM.aya"
                + " LEFT JOIN transliteration_english AS TR ON MM._id=TR._id"
                + " WHERE MM._id >= " + start + " AND MM._id <= " + end, null);
        return res;
    }

    /**
     * One aya with its translation only, with no transliteration, sajda or bookmark columns; the
     * caller closes the cursor.
     */
    public Cursor getAyaByNumber(String mushaf,
                                 String translation, int number) {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select MM.*, TE.text as TE_text"
                + " from " + mushaf
                + " AS MM LEFT JOIN " + translation
                + " AS TE ON MM._id=TE._id WHERE MM._id = " + number + " limit 1", null);
        return res;
    }

    /**
     * Open cursor over every sura with its id, names, first global aya and aya count; the caller
     * closes it.
     */
    public Cursor getSuras() {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id, name, tname, ename, start, ayas from suras", null);
        return res;
    }

    /**
     * Reuses MetaDataIndex for a sura: index, start and ayas are set, end is not. null when the id
     * is missing.
     */
    public MetaDataIndex getSuraMetaById(int id) {
        MetaDataIndex sura = null;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id, start, ayas from suras WHERE _id= " + id + " limit 1", null);
        try {
            if (res.moveToFirst()) {
                sura = new MetaDataIndex();
                sura.setIndex(res.getInt(res.getColumnIndex("_id")));
                sura.setAyas(res.getInt(res.getColumnIndex("ayas")));
                sura.setStart(res.getInt(res.getColumnIndex("start")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return sura;
    }

    /**
     * Cursor form of getSuraMetaById, left open for the caller.
     */
    public Cursor getSuraById(int id) {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id, start, ayas from suras WHERE _id= " + id, null);
        return res;
    }

    /**
     * Open cursor over all juz rows from meta_data_indexes.
     */
    public Cursor getJuzs() {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from meta_data_indexes WHERE meta_key='juz'", null);
        return res;
    }

    /**
     * Bookmarks newest first by _id, with the sura names from suras; tname and name are null when
     * a bookmark's sura has no suras row.
     */
    public Cursor getBookmarks() {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select BM.*, SS.tname, SS.name"
                + " from " + BookMarkDB.BookMarkColumns.TABLE_NAME
                + " AS BM LEFT JOIN suras AS SS ON BM.sura=SS._id"
                + " ORDER BY _id DESC", null);
        return res;
    }

    /**
     * Open cursor over every sajda entry in meta_data_indexes.
     */
    public Cursor getSajdas() {
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select * from meta_data_indexes WHERE meta_key = 'sajda'", null);
        return res;
    }

    /**
     * Arabic name column of suras; "" when the id is missing.
     */
    public String getSuraArabicName(int id) {
        String name = "";
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select name from suras WHERE _id = " + id, null);
        try {
            if (res.moveToFirst()) {
                name = res.getString(res.getColumnIndex("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return name;
    }

    /**
     * Reads the tname column; "" when the id is missing.
     */
    public String getSuraEnglishName(int id) {
        String name = "";
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select tname from suras WHERE _id = " + id, null);
        try {
            if (res.moveToFirst()) {
                name = res.getString(res.getColumnIndex("tname"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return name;
    }

    //    Insert the aya for its receiving date, or update the row already stored for that date
    public boolean insertAyaOfTheDay(AyaOfDay ayaOfDay) {
        // The same result variable takes an insert row id or an update row count, and only -1 is
        // treated as failure.
        long result = -1;
        int _id = 0;
        SQLiteDatabase db = quranDbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("Select _id from aya_of_day WHERE recieving_date = ? limit 1",
                new String[]{String.valueOf(ayaOfDay.getDate())});
        try {
            // _id stays 0 when no row has this receiving date; SQLite's automatic row ids start at
            // 1, so 0 means no row.
            if (res.moveToFirst()) {
                _id = res.getInt(res.getColumnIndex("_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        // The lookup used a readable handle; the insert or update needs a writable one.
        db = quranDbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("aya_number", ayaOfDay.getAya_number());
        cv.put("is_recieved", ayaOfDay.getIsRecieved());
        cv.put("recieving_date", ayaOfDay.getDate());
        cv.put("tafseer", ayaOfDay.getTafseer());
        if (_id == 0){
            result = db.insert("aya_of_day", null, cv);
            Log.e("Aya Of day", "Inserting result :" + result);
        }else {
            // Rewrites every stored field of the existing row for that date, so a second call on
            // the same date replaces the aya, flag and tafseer.
            result = db.update("aya_of_day", cv,
                    "_id = " + _id, null);
            Log.e("Aya Of day", "Updating result :" + result);
        }
        return (result != -1);
    }

}
