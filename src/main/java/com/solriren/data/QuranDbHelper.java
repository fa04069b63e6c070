/*
 * Builds and migrates the app's SQLite database through the SQLiteOpenHelper callbacks: onCreate
 * issues the CREATE statements for every table, while onUpgrade runs, in order, each schema step
 * newer than the stored version. Several steps fill text tables by walking the sura list in the
 * bundled quran-data.xml with a pull parser and reading one line per aya from matching plain-text
 * assets, so the line number in each file becomes the row _id. Parsed rows are collected in memory
 * and then handed to insertQuran, which empties the target table and inserts the batch in one
 * transaction. The parser fields and the static table name in MushafTypeDB.MushafTypeColumns are
 * shared between these methods, so the loaders must not run at the same time.
 */
package com.solriren.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solriren.data.db.AyaOfTheDayDB;
import com.solriren.data.db.BookMarkDB;
import com.solriren.data.db.CommunityProgressDB;
import com.solriren.data.db.LevelsDB;
import com.solriren.data.db.MetaDataIndexesDB;
import com.solriren.data.db.MushafDB;
import com.solriren.data.db.MushafTypeDB;
import com.solriren.data.db.NotificationDB;
import com.solriren.data.db.ReadSectionDB;
import com.solriren.data.db.SectionDB;
import com.solriren.data.db.SurasDB;
import com.solriren.data.db.TrackSuraAndJuzDB;
import com.solriren.data.db.TranslationDB;
import com.solriren.data.db.TranslationTypeDB;
import com.solriren.data.db.TransliterationDB;
import com.solriren.data.db.UserDB;
import com.solriren.data.models.MetaDataIndex;
import com.solriren.data.models.Mushaf;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Owns the SolriRen.db schema. onCreate makes the tables, and onUpgrade replays each later step;
 * several steps load text from bundled assets into the mushaf and translation tables.
 */
public class QuranDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "QuranDbHelper";
    private static final String DATABASE_NAME = "SolriRen.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version; the switch there
     * has steps for old versions 1 through 6, so a database stored at version 6 runs only the case
     * 6 step to reach 7.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Parser factory and parser are fields, but each loader (parseXml, parseXmlForDbV3,
     * parseXmlForDbV4, parseXmlForDbV5) replaces both at its start, so a loader only uses the ones
     * it made during its own call.
     */
    private XmlPullParserFactory xmlFactoryObject;
    private XmlPullParser myparser;
    private static QuranDbHelper INSTANCE;
    /**
     * Used by the loaders to open the bundled assets; the constructor keeps whatever Context it is
     * given.
     */
    Context context;

    public QuranDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns INSTANCE when it is set; when it is null, each call constructs and returns a
     * separate helper over the same SolriRen.db file.
     */
    public static QuranDbHelper getInstance(Context context) {
        return INSTANCE == null ? (new QuranDbHelper(context)) : INSTANCE;
    }

    /**
     * Runs when the database file does not exist yet and only creates empty tables, four mushaf
     * text tables and five translation tables named by string; it inserts no rows itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one try block: if one throws, the remaining CREATE statements are
        // skipped and the exception is only logged, so onCreate returns normally with only the
        // tables made so far.
        try {
            db.execSQL(MushafDB.createTable());
            db.execSQL(MushafTypeDB.createTable("mushaf_madni"));
            db.execSQL(MushafTypeDB.createTable("mushaf_arabic"));
            db.execSQL(MushafTypeDB.createTable("mushaf_noor_e_hidayat"));
            db.execSQL(MushafTypeDB.createTable("mushaf_noor_e_huda"));
            db.execSQL(TranslationDB.createTable());
            db.execSQL(TranslationTypeDB.createTable("translation_english"));
            db.execSQL(TranslationTypeDB.createTable("translation_urdu"));
            db.execSQL(TranslationTypeDB.createTable("translation_hindi"));
            db.execSQL(TranslationTypeDB.createTable("translation_malaysian"));
            db.execSQL(TranslationTypeDB.createTable("translation_indonesian"));
            db.execSQL(MetaDataIndexesDB.createTable());
            db.execSQL(SurasDB.createTable());
            db.execSQL(SectionDB.createTable());
            db.execSQL(ReadSectionDB.createTable());
            db.execSQL(LevelsDB.createTable());
            db.execSQL(NotificationDB.createTable());
            db.execSQL(UserDB.createTable());
            db.execSQL(CommunityProgressDB.createTable());
            db.execSQL(BookMarkDB.createTable());
            db.execSQL(TransliterationDB.createTable());
            db.execSQL(TrackSuraAndJuzDB.createTable());
            db.execSQL(AyaOfTheDayDB.createTable());
        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only oldVersion selects the starting case; newVersion is logged and otherwise unused.
     * Example: a database at version 3 runs the case 3, 4, 5 and 6 steps and then reaches default,
     * while version 7 or any value outside 1 to 6 runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase oldDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "OLD: " + oldVersion + ", New: " + newVersion);

        // Cases fall through on purpose so every upgrade step after the old version runs in order
        switch (oldVersion) {
            case 1:
                // Loads the madni and arabic mushaf texts; insertQuran deletes from those tables
                // before inserting, so they must already exist at this version.
                parseXml(oldDatabase);
            case 2:
                //Added new mushaf for Noor-e-Hidayat
                oldDatabase.execSQL(MushafTypeDB.createTable("mushaf_noor_e_hidayat"));
                // Adds the mushaf list row that points at the new text table; the empty third
                // Mushaf argument is not written by insertMushaf.
                insertMushaf(oldDatabase, new Mushaf("Noor-e-Hidayat", "mushaf_noor_e_hidayat", ""));
                // Must follow the CREATE above because insertQuran issues a DELETE on
                // mushaf_noor_e_hidayat before inserting into it.
                parseXmlForDbV3(oldDatabase);
            // None of the ALTER statements in this step is guarded: SQLite rejects ADD COLUMN for
            // a column that already exists, and the exception leaves onUpgrade, so
            // SQLiteOpenHelper rolls the upgrade back and the stored version is not raised.
            case 3:
                //Added transliteration, translations_hindi, malaysian, indonesian types for the older version.
                oldDatabase.execSQL(TransliterationDB.createTable());
                //adding transliteration enable/disable flag in user table
                oldDatabase.execSQL("ALTER TABLE user ADD COLUMN transliteration_enable INTEGER DEFAULT 0");
                //adding pause marks enable/disable into user table
                oldDatabase.execSQL("ALTER TABLE user ADD COLUMN pause_marks_enable INTEGER DEFAULT 1");
                //adding ayas, start, end columns to the meta_data_indexes table
                oldDatabase.execSQL("ALTER TABLE meta_data_indexes ADD COLUMN ayas INTEGER DEFAULT 0");
                oldDatabase.execSQL("ALTER TABLE meta_data_indexes ADD COLUMN start INTEGER DEFAULT 0");
                oldDatabase.execSQL("ALTER TABLE meta_data_indexes ADD COLUMN end INTEGER DEFAULT 0");
                //adding read_type column to the read_section table
                oldDatabase.execSQL("ALTER TABLE read_section ADD COLUMN read_type INTEGER DEFAULT 0");

                // These tables must exist before parseXmlForDbV4 runs, because it empties and then
                // fills each of them.
                oldDatabase.execSQL(TranslationTypeDB.createTable("translation_hindi"));
                oldDatabase.execSQL(TranslationTypeDB.createTable("translation_malaysian"));
                oldDatabase.execSQL(TranslationTypeDB.createTable("translation_indonesian"));
                // Also inserts juz rows into meta_data_indexes, which relies on the ayas, start
                // and end columns added a few statements earlier.
                parseXmlForDbV4(oldDatabase);
                //adding bookmark and track sura & juz tables
                oldDatabase.execSQL(BookMarkDB.createTable());
                oldDatabase.execSQL(TrackSuraAndJuzDB.createTable());
            case 4:
                //Added new mushaf for Noor-e-Huda
                oldDatabase.execSQL(MushafTypeDB.createTable("mushaf_noor_e_huda"));
                insertMushaf(oldDatabase, new Mushaf("Noor-e-Huda", "mushaf_noor_e_huda", ""));
                // Runs after the CREATE above for the same reason as the Noor-e-Hidayat load.
                parseXmlForDbV5(oldDatabase);
                // users not on mushaf 2 are switched to mushaf 4
                if (!(getUserMushaf(oldDatabase) == 2)) {
                    // getUserMushaf falls back to 4 when the user table has no row, and
                    // setUserMushaf then updates nothing; a user on mushaf 1 is switched to 4 with
                    // sync reset to 0.
                    setUserMushaf(oldDatabase, 4);
                }
            case 5:

                //DAILY TARGET
                updateDailyTargetSettings(oldDatabase);

            case 6:
                //adding aya of the day table
                oldDatabase.execSQL(AyaOfTheDayDB.createTable());
            default:
                break;
        }
    }

    /**
     * Adds target_by_setting, then rescales target_by_ayas by integer division by 7 and sets
     * target_by_time to 5. The value is read from the first user row only but written to every
     * row, because update has no where clause. Example: 140 becomes 20, 6 becomes 0, and zero or a
     * negative value is written back unchanged.
     */
    public void updateDailyTargetSettings(SQLiteDatabase db) {
        // adding new column for daily target settings
        db.execSQL("ALTER TABLE user ADD COLUMN target_by_setting INTEGER DEFAULT 0");

        int ret = 0;
        // rawQuery sits outside the try, so a failure to run this query leaves the method and
        // onUpgrade; only errors while reading the cursor are caught. With no user rows, ret stays
        // 0 and the update below touches nothing.
        Cursor res = db.rawQuery("Select target_by_ayas from user", null);
        try {
            if (res.moveToFirst()) {
                ret = res.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }

        if (ret > 0) {
            ret = (ret / 7);
        }

        //update the daily target
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "target_by_ayas",
                ret);
        contentValues.put(
                "target_by_time",
                5);
        db.update("user", contentValues, null, null);
    }

    /**
     * Reads mushaf_id from the first user row and returns 4 when the table is empty or reading the
     * cursor fails.
     */
    public int getUserMushaf(SQLiteDatabase db) {
        int mushaf = 4;
        Cursor res = db.rawQuery("Select mushaf_id from user", null);
        try {
            if (res.moveToFirst()) {
                mushaf = res.getInt(res.getColumnIndex("mushaf_id"));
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
     * Writes mushaf_id and clears sync on every user row. Returns true whenever update gives a row
     * count, including 0 for an empty table, since only -1 gives false.
     */
    public boolean setUserMushaf(SQLiteDatabase db, int userMushafType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "mushaf_id",
                userMushafType);
        contentValues.put(
                "sync",
                0);
        long ret = db.update("user", contentValues, null, null);
        return ret != -1;
    }

    /**
     * Builds Noor-e-Huda rows by pairing each aya in quran-data.xml with the next line of
     * noorehuda.txt, then replaces the table contents with them. Rows gathered before an exception
     * are still inserted, because the catch only prints and insertQuran runs after it.
     */
    public void parseXmlForDbV5(SQLiteDatabase db) {
        // aya_index runs across the whole Quran, not per sura: if sura 1 has 7 ayas, its rows get
        // _id 1 to 7 and sura 2 starts at _id 8 with aya 1.
        int sura_index = 0, aya_index = 0;
        BufferedReader buffreader = null;
        List<ContentValues> musaf_noor_e_huda = new ArrayList<>();

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            InputStream in_s = context.getAssets().open("xmlFiles/quran-data.xml");
            // Line n of this file must hold the aya whose _id is n; a shorter file yields rows
            // whose text is null, since readLine returns null at end of stream and nothing here
            // checks it.
            InputStream is = context.getAssets().open("mushafs/noorehuda.txt");

            if (is != null) {
                //inserting noor_e_huda text into table
                InputStreamReader inputreader = new InputStreamReader(is);
                buffreader = new BufferedReader(inputreader);
            }

            // Namespace processing is off, so getName returns tag names exactly as written, which
            // the plain sura and sajdas comparisons rely on.
            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(in_s, null);

            int event = myparser.getEventType();
            String name = "";
            // name is read at the top of the body, so the event named sajdas is still switched on,
            // then next() advances once and the loop ends; nothing after the first sajdas tag is
            // parsed. Text events give a null name, which this equals order tolerates.
            while (event != XmlPullParser.END_DOCUMENT && (!"sajdas".equals(name))) {
                name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.END_TAG:
                        // one row per aya when a sura element closes
                        if (name.equals("sura")) {
                            // ayas decides how many text lines this sura consumes; a missing or
                            // non-numeric value makes parseInt throw, ending the walk with the
                            // rows gathered so far.
                            int ayas = Integer.parseInt(myparser.getAttributeValue(null, "ayas"));
                            sura_index++;
                            for (int j = 1; j <= ayas; j++) {
                                ++aya_index;
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", buffreader.readLine());
                                musaf_noor_e_huda.add(contentValues);
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                event = myparser.next();
            }
            // The streams are closed only on the normal path; an exception earlier skips these
            // calls.
            in_s.close();
            buffreader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even after an exception, so an empty list simply leaves mushaf_noor_e_huda empty.
        insertQuran(db, "mushaf_noor_e_huda", musaf_noor_e_huda);
    }

    /**
     * Walks quran-data.xml once and fills four tables in step: for every aya it takes the next
     * line from the transliteration, Indonesian, Hindi and Malay files, so all four files must
     * follow the aya order of the XML. It also writes one meta_data_indexes row for each closing
     * juz element.
     */
    public void parseXmlForDbV4(SQLiteDatabase db) {
        int sura_index = 0, aya_index = 0;
        BufferedReader buffreader = null;
        BufferedReader buffreaderTransHindi = null;
        BufferedReader buffreaderTransMalay = null;
        BufferedReader buffreaderTransIndonesian = null;
        List<ContentValues> hindi_translation = new ArrayList<>();
        List<ContentValues> malaysian_translation = new ArrayList<>();
        List<ContentValues> indonesian_translation = new ArrayList<>();
        List<ContentValues> english_transliteration = new ArrayList<>();

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            InputStream in_s = context.getAssets().open("xmlFiles/quran-data.xml");
            InputStream is = context.getAssets().open("translations/en.transliteration.txt");
            InputStream isTransHindi = context.getAssets().open("translations/hi.farooq.txt");
            InputStream isTransMalay = context.getAssets().open("translations/ms.basmeih.txt");
            InputStream isTransIndonesian = context.getAssets().open("translations/id.indonesian.txt");
            // Only the transliteration stream is tested, but all four readers are built inside
            // this block.
            if (is != null) {
                //readers for the transliteration and translation texts
                InputStreamReader inputreader = new InputStreamReader(is);
                buffreader = new BufferedReader(inputreader);

                inputreader = new InputStreamReader(isTransHindi);
                buffreaderTransHindi = new BufferedReader(inputreader);

                inputreader = new InputStreamReader(isTransMalay);
                buffreaderTransMalay = new BufferedReader(inputreader);

                inputreader = new InputStreamReader(isTransIndonesian);
                buffreaderTransIndonesian = new BufferedReader(inputreader);
            }

            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(in_s, null);

            int event = myparser.getEventType();
            String name = "";
            while (event != XmlPullParser.END_DOCUMENT && (!"sajdas".equals(name))) {
                name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.END_TAG:
                        // one row per aya when a sura element closes
                        if (name.equals("sura")) {
                            int ayas = Integer.parseInt(myparser.getAttributeValue(null, "ayas"));
                            sura_index++;
                            for (int j = 1; j <= ayas; j++) {
                                ++aya_index;
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", buffreader.readLine());
                                english_transliteration.add(contentValues);

                                String tmpLine = buffreaderTransIndonesian.readLine();
                                contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", tmpLine);
                                indonesian_translation.add(contentValues);

                                tmpLine = buffreaderTransHindi.readLine();
                                contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", tmpLine);
                                hindi_translation.add(contentValues);

                                tmpLine = buffreaderTransMalay.readLine();
                                contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", tmpLine);
                                malaysian_translation.add(contentValues);
                            }
                        } else if (name.equals("juz")) {
                            // These defaults would stay 0 for another key, but this branch runs
                            // only for juz, so the check below always passes and all three
                            // attributes must be present and numeric.
                            int ayas = 0; // no of ayas in juz/sura
                            int start = 0; // start aya no for juz
                            int end = 0; // end aya for juz

                            String meta_key = name;
                            if (meta_key.equals("juz")) {
                                ayas = Integer.parseInt(myparser.getAttributeValue(null, "ayas"));
                                start = Integer.parseInt(myparser.getAttributeValue(null, "start"));
                                end = Integer.parseInt(myparser.getAttributeValue(null, "end"));
                            }

                            // index, sura and aya are parsed for every juz; a missing attribute
                            // makes parseInt throw and ends the walk, leaving the aya lists only
                            // partly filled.
                            MetaDataIndex metaDataIndex = new MetaDataIndex(
                                    meta_key,
                                    Integer.parseInt(myparser.getAttributeValue(null, "index")),
                                    Integer.parseInt(myparser.getAttributeValue(null, "sura")),
                                    Integer.parseInt(myparser.getAttributeValue(null, "aya")),
                                    ayas,
                                    start,
                                    end,
                                    myparser.getAttributeValue(null, "type")
                            );
                            // Juz rows are inserted one at a time as they are met, not through
                            // insertQuran, so meta_data_indexes is not cleared first and these
                            // inserts sit outside its transaction.
                            insertMetaDataIndex(db, metaDataIndex);

                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                event = myparser.next();
            }
            in_s.close();
            buffreader.close();
            buffreaderTransHindi.close();
            buffreaderTransMalay.close();
            buffreaderTransIndonesian.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each insertQuran call deletes its table before inserting, so these four calls replace,
        // not append, whatever the tables held.
        insertQuran(db, "transliteration_english", english_transliteration);
        insertQuran(db, "translation_hindi", hindi_translation);
        insertQuran(db, "translation_malaysian", malaysian_translation);
        insertQuran(db, "translation_indonesian", indonesian_translation);
    }

    /**
     * Fills mushaf_madni from quran-simple-enhanced.txt and mushaf_arabic from quran-simple.txt,
     * one line per aya in XML order, then replaces both tables. The two lists carry the same _id,
     * sura and aya values row for row.
     */
    public void parseXml(SQLiteDatabase db) {
        int sura_index = 0, aya_index = 0;
        BufferedReader buffreader = null;
        BufferedReader buffreaderArabic = null;
        List<ContentValues> musaf_madni = new ArrayList<>();
        List<ContentValues> musaf_arabic = new ArrayList<>();

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            InputStream in_s = context.getAssets().open("xmlFiles/quran-data.xml");
            InputStream is = context.getAssets().open("mushafs/quran-simple-enhanced.txt");
            InputStream isArabic = context.getAssets().open("mushafs/quran-simple.txt");
            if (is != null) {
                //inserting madni musaf text into table
                InputStreamReader inputreader = new InputStreamReader(is);
                buffreader = new BufferedReader(inputreader);

                //inserting arabic musaf text
                inputreader = new InputStreamReader(isArabic);
                buffreaderArabic = new BufferedReader(inputreader);
            }

            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(in_s, null);

            int event = myparser.getEventType();
            String name = "";
            while (event != XmlPullParser.END_DOCUMENT && (!"sajdas".equals(name))) {
                name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.END_TAG:
                        // one row per aya when a sura element closes
                        if (name.equals("sura")) {
                            int ayas = Integer.parseInt(myparser.getAttributeValue(null, "ayas"));
                            sura_index++;
                            for (int j = 1; j <= ayas; j++) {
                                // Only this reader is checked. When it runs out, the rest of the
                                // sura is skipped and aya_index does not advance; buffreaderArabic is
                                // read only for rows that are kept.
                                String aya = buffreader.readLine();
                                if (aya == null) {
                                    break;
                                }
                                ++aya_index;
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", aya);
                                musaf_madni.add(contentValues);


                                contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", buffreaderArabic.readLine());
                                musaf_arabic.add(contentValues);
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                event = myparser.next();
            }
            in_s.close();
            buffreader.close();
            buffreaderArabic.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both tables are replaced even when an early exception left the lists empty or short.
        insertQuran(db, "mushaf_madni", musaf_madni);
        insertQuran(db, "mushaf_arabic", musaf_arabic);
    }

    /**
     * Same walk as parseXmlForDbV5, with noorehidayat.txt as the text source and
     * mushaf_noor_e_hidayat as the target; rows past the end of the file get null text.
     */
    public void parseXmlForDbV3(SQLiteDatabase db) {
        int sura_index = 0, aya_index = 0;
        BufferedReader buffreader = null;
        List<ContentValues> musaf_noor_e_hidayat = new ArrayList<>();

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            InputStream in_s = context.getAssets().open("xmlFiles/quran-data.xml");
            InputStream is = context.getAssets().open("mushafs/noorehidayat.txt");

            if (is != null) {
                //inserting noor_e_hidayat text into table
                InputStreamReader inputreader = new InputStreamReader(is);
                buffreader = new BufferedReader(inputreader);
            }

            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(in_s, null);

            int event = myparser.getEventType();
            String name = "";
            while (event != XmlPullParser.END_DOCUMENT && (!"sajdas".equals(name))) {
                name = myparser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.END_TAG:
                        // one row per aya when a sura element closes
                        if (name.equals("sura")) {
                            int ayas = Integer.parseInt(myparser.getAttributeValue(null, "ayas"));
                            sura_index++;
                            for (int j = 1; j <= ayas; j++) {
                                ++aya_index;
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_id", aya_index);
                                contentValues.put("sura", sura_index);
                                contentValues.put("aya", j);
                                contentValues.put("text", buffreader.readLine());
                                musaf_noor_e_hidayat.add(contentValues);
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
                event = myparser.next();
            }
            in_s.close();
            buffreader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        insertQuran(db, "mushaf_noor_e_hidayat", musaf_noor_e_hidayat);
    }

    /**
     * Empties the named table and inserts every row in one transaction. The name is stored in the
     * static MushafTypeDB.MushafTypeColumns.TABLE_NAME, so that field stays set to the last table
     * used after this returns.
     */
    public boolean insertQuran(SQLiteDatabase db, String musafName, List<ContentValues> contentValuesList) {
        MushafTypeDB.MushafTypeColumns.TABLE_NAME = musafName;
        // Runs even for an empty list, which leaves the table empty.
        db.execSQL("delete from " + MushafTypeDB.MushafTypeColumns.TABLE_NAME);

        db.beginTransaction();
        for (ContentValues contentValues : contentValuesList) {
            // insert reports a failed row by returning -1 instead of throwing; that result is
            // ignored, so a rejected row is skipped and the rest still commit.
            db.insert(MushafTypeDB.MushafTypeColumns.TABLE_NAME, null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Always true; it does not reflect whether any insert succeeded.
        return true;
    }

    /**
     * Adds a row to the mushaf list with only title and text table name; returns false when insert
     * yields -1.
     */
    public boolean insertMushaf(SQLiteDatabase db, Mushaf mushaf) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "title",
                mushaf.getTitle()
        );
        contentValues.put(
                "text_table_name",
                mushaf.getTextTableName()
        );

        long ret = db.insert("mushaf", null, contentValues);
        return ret != -1;
    }

    /**
     * Maps a MetaDataIndex to one meta_data_indexes row, with getIndex going to the meta_index
     * column; returns false when insert yields -1.
     */
    public boolean insertMetaDataIndex(SQLiteDatabase db, MetaDataIndex metaDataIndex) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(
                "meta_key",
                metaDataIndex.getMeta_key()
        );
        contentValues.put(
                "meta_index",
                metaDataIndex.getIndex()
        );
        contentValues.put(
                "sura",
                metaDataIndex.getSura()
        );
        contentValues.put(
                "aya",
                metaDataIndex.getAya()
        );
        contentValues.put(
                "type",
                metaDataIndex.getType()
        );
        contentValues.put(
                "ayas",
                metaDataIndex.getAyas()
        );
        contentValues.put(
                "start",
                metaDataIndex.getStart()
        );
        contentValues.put(
                "end",
                metaDataIndex.getEnd()
        );
        long ret = db.insert("meta_data_indexes", null, contentValues);
        return ret != -1;
    }
}
