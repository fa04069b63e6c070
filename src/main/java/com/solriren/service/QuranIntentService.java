/*
 * Seeds the local Quran database from bundled assets the first time an intent arrives, then
 * reports completion. parseXml reads sura, juz and sajda metadata from an XML asset and, for each
 * sura, walks ten line-aligned text files in step to build one row per aya for every mushaf,
 * translation and transliteration table. parseRukuXml then fills the section table from a second
 * XML asset. After that, fixed catalog rows, the user row and community progress are inserted, and
 * reading history may be downloaded. Finally the IS_DATA_INSERTED preference is set and a
 * "com.solriren.QuranBroadcast" intent is sent.
 */
package com.solriren.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.DownSyncOfflineResponse;
import com.solriren.data.models.MetaDataIndex;
import com.solriren.data.models.Mushaf;
import com.solriren.data.models.ReadSection;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QuranIntentService extends IntentService {

    /**
     * Shared by both parse methods, but each one builds a fresh factory and parser before use, so
     * no parser state carries from parseXml into parseRukuXml.
     */
    private XmlPullParserFactory xmlFactoryObject;
    private XmlPullParser myparser;
    /**
     * Every insert made by this service, from parsing, catalog seeding and history download, goes
     * through this single manager instance.
     */
    QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(this);
    private final String TAG = "QuranIntentService";

    /**
     * IntentService uses this name for its worker thread; the no-argument constructor lets Android
     * create the service itself.
     */
    public QuranIntentService() {
        super("QuranIntentService");
    }

    /**
     * Runs on the IntentService worker thread, so the blocking asset reads, database inserts and
     * HTTP call below do not touch the main thread. A null intent does nothing, and neither the
     * preference flag nor the broadcast is written.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            parseXml();
            parseRukuXml();
            // Each catalog row's second argument matches a table name that parseXml fills, for
            // example "mushaf_madni" and "translation_english", so these rows and the per-aya
            // tables stay paired by that code.
            quranDatabaseManager.insertLevels();
            quranDatabaseManager.insertMushaf(new Mushaf("Madni", "mushaf_madni", ""));
            quranDatabaseManager.insertMushaf(new Mushaf("Arabic", "mushaf_arabic", ""));
            quranDatabaseManager.insertMushaf(new Mushaf("Noor-e-Hidayat", "mushaf_noor_e_hidayat", ""));
            quranDatabaseManager.insertMushaf(new Mushaf("Noor-e-Huda", "mushaf_noor_e_huda", ""));
            quranDatabaseManager.insertTranslation(new Mushaf("English (Saheeh International)", "translation_english", ""));
            quranDatabaseManager.insertTranslation(new Mushaf("Urdu (Fateh Muhammad Jalandhry)", "translation_urdu", ""));
            quranDatabaseManager.insertTranslation(new Mushaf("Hindi (Muhammad Farooq Khan and Muhammad Ahmed)", "translation_hindi", ""));
            quranDatabaseManager.insertTranslation(new Mushaf("Malaysian (Abdullah Muhammad Basmeih)", "translation_malaysian", ""));
            quranDatabaseManager.insertTranslation(new Mushaf("Indonesian (Jalal ad-Din al-Mahalli and Jalal ad-Din as-Suyuti)", "translation_indonesian", ""));
            quranDatabaseManager.insertUser();
            quranDatabaseManager.insertCommunityProgress();

            /* download the reading history when no synced sections are stored locally */
            ArrayList<ReadSection> syncedSections = quranDatabaseManager.getOfflineReadSyncedSections();
            // History is downloaded only when all three hold: no synced section is stored yet, a
            // network is available, and no other sync has raised the syncing flag. If any one
            // fails, the step is skipped and seeding still finishes.
            if ((syncedSections == null || syncedSections.size() == 0) && ConsumeAPIs.isNetworkAvailable(getApplicationContext()) && !AppPreferences.isSyncing(getApplicationContext())) {
                offlineReadDataSync();
            }

            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("IS_DATA_INSERTED", true);
            // commit writes synchronously, so the flag is on disk before the broadcast below is
            // sent.
            editor.commit();
            // Receivers listen for this action and read the "state" extra, which is "Quran Loaded"
            // here.
            Intent i = new Intent("com.solriren.QuranBroadcast");
            i.putExtra("state", "Quran Loaded");
            sendBroadcast(i);
        }
    }

    /**
     * Holds the shared syncing flag for the whole call, and the finally block clears it on every
     * outcome, so a failed download does not stop a later attempt. The stored token, or an empty
     * string if none is stored, is sent as a query parameter of a POST that carries no body.
     */
    private void offlineReadDataSync() {
        AppPreferences.setSyncing(getApplicationContext(), true);
        String response = "";

        try {
            String urlString = ConsumeAPIs.baseUrl + "book-reading/get-reading-history?token=" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Token", "");

            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setRequestProperty("Accept", "application/json");
            // 40 * 400 = 16000 ms, used for both the read timeout and the connect timeout.
            conn.setReadTimeout(40 * 400);
            conn.setConnectTimeout(40 * 400);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // getResponseCode sends the request and blocks until the status line arrives or a
            // timeout throws.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                JSONObject obj = new JSONObject(response);
                // The body must be a JSON object with a "success" object, which Gson maps onto
                // DownSyncOfflineResponse. A missing key throws JSONException, which is caught
                // below, so nothing is inserted.
                DownSyncOfflineResponse historyResponse = new Gson().fromJson(obj.getJSONObject("success").toString(), DownSyncOfflineResponse.class);

                /* insert offline sync data */
                if (historyResponse.getHistory() != null && historyResponse.getHistory().size() > 0) {
                    for (int i = 0; i < historyResponse.getHistory().size(); i++) {
                        // Each history entry gives its numbers as strings that are parsed here. If
                        // one fails to parse, a NumberFormatException ends the loop; rows inserted
                        // before it stay, and the remaining entries are skipped.
                        quranDatabaseManager.insertReadSection(new ReadSection(0, Integer.parseInt(historyResponse.getHistory().get(i).getDistributed_section_number()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getNumber_of_statements_in_section()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getFirst_statement_number()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getLast_statement_number()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getNavigated_reading()),
                                historyResponse.getHistory().get(i).getCompletion_time_stamp(),
                                Long.parseLong(historyResponse.getHistory().get(i).getReading_time_in_seconds()),
                                true));
                    }
                }
            } else {
                // For any status other than 200, the error body is read into response and an
                // exception carrying the status code is thrown, so no history is inserted.
                response = "";
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                throw new Exception("" + responseCode);
            }
        } catch (Exception e) {
            // Failures are only printed, so onHandleIntent still goes on to set the flag and send
            // the broadcast.
            e.printStackTrace();
        } finally {
            AppPreferences.setSyncing(getApplicationContext(), false);
        }
    }

    /**
     * Each closing sura tag reads that sura's "ayas" count of lines from every text file, so all
     * ten files must hold one line per aya in the same global order. Line n of each file becomes
     * row _id n. Example: if the first sura has ayas=7, the second sura's first aya gets _id 8,
     * sura 2, aya 1. Sura and aya rows are collected in memory and inserted after parsing; juz and
     * sajda rows are inserted one by one as they are met.
     */
    public void parseXml() {
        // sura_index counts suras from 1 in document order; aya_index is the global aya counter
        // and keeps running across suras.
        int sura_index = 0, aya_index = 0, i;
        BufferedReader bufferedReaderMadni = null, bufferedReaderArabic = null, bufferedReaderNoorEHidayat = null,
                bufferedReaderNoorEHuda = null, bufferedReaderTransEn = null, bufferedReaderTransUr = null,
                bufferedReaderTransHindi = null, bufferedReaderTransMalay = null,
                bufferedReaderTransIndonesian = null, bufferedReaderTransiterationEn = null;
        List<ContentValues> suras = new ArrayList<>();
        List<ContentValues> musaf_madni = new ArrayList<>();
        List<ContentValues> musaf_arabic = new ArrayList<>();
        List<ContentValues> musaf_noor_e_hidayat = new ArrayList<>();
        List<ContentValues> musaf_noor_e_huda = new ArrayList<>();
        List<ContentValues> english_translation = new ArrayList<>();
        List<ContentValues> urdu_translation = new ArrayList<>();
        List<ContentValues> hindi_translation = new ArrayList<>();
        List<ContentValues> malaysian_translation = new ArrayList<>();
        List<ContentValues> indonesian_translation = new ArrayList<>();
        List<ContentValues> english_transliteration = new ArrayList<>();

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();

            // All assets are opened up front. If any asset is missing, open throws, control jumps
            // to the catch with every list still empty, and the inserts after the catch run with
            // empty lists.
            InputStream in_s = getApplicationContext().getAssets().open("xmlFiles/quran-data.xml");
            InputStream madniFile = getApplicationContext().getAssets().open("mushafs/quran-simple-enhanced.txt");
            InputStream arabicFile = getApplicationContext().getAssets().open("mushafs/quran-simple.txt");
            InputStream noorEHidayatFile = getApplicationContext().getAssets().open("mushafs/noorehidayat.txt");
            InputStream noorEHudaFile = getApplicationContext().getAssets().open("mushafs/noorehuda.txt");

            InputStream enTransFile = getApplicationContext().getAssets()
                    .open("translations/en.sahih.txt");
            InputStream urTransFile = getApplicationContext().getAssets()
                    .open("translations/ur.jalandhry.txt");
            InputStream hindiTransFile = getApplicationContext().getAssets()
                    .open("translations/hi.farooq.txt");
            InputStream malayTransFile = getApplicationContext().getAssets()
                    .open("translations/ms.basmeih.txt");
            InputStream indonesTransFile = getApplicationContext().getAssets()
                    .open("translations/id.indonesian.txt");

            InputStream enTransliterationFile = getApplicationContext().getAssets()
                    .open("translations/en.transliteration.txt");

            if (madniFile != null) {
                bufferedReaderMadni = new BufferedReader(new InputStreamReader(madniFile));

                bufferedReaderArabic = new BufferedReader(new InputStreamReader(arabicFile));

                bufferedReaderNoorEHidayat = new BufferedReader(new InputStreamReader(noorEHidayatFile));

                bufferedReaderNoorEHuda = new BufferedReader(new InputStreamReader(noorEHudaFile));

                bufferedReaderTransEn = new BufferedReader(new InputStreamReader(enTransFile));

                bufferedReaderTransUr = new BufferedReader(new InputStreamReader(urTransFile));

                bufferedReaderTransHindi = new BufferedReader(new InputStreamReader(hindiTransFile));

                bufferedReaderTransMalay = new BufferedReader(new InputStreamReader(malayTransFile));

                bufferedReaderTransIndonesian = new BufferedReader(new InputStreamReader(indonesTransFile));

                bufferedReaderTransiterationEn = new BufferedReader(new InputStreamReader(enTransliterationFile));


            }
            int event = 0;
            String name = "";

            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(in_s, null);

            // name is refreshed at the top of each pass. As soon as a "rukus" element is reached,
            // the while test stops the loop, so nothing after that point in this XML is read here;
            // sections come from parseRukuXml instead.
            event = myparser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && !"rukus".equals(name)) {
                // getName returns null for text and document events. Only END_TAG events are
                // examined, and "rukus".equals(name) is written so that it works on null.
                name = myparser.getName();
                switch (event) {
                    case XmlPullParser.END_TAG:
                        if (name.equals("sura")) {
                            // This count drives how many lines are taken from each text file for
                            // the current sura.
                            int count = Integer.parseInt(myparser.getAttributeValue(null, "ayas"));
                            sura_index++;
                            ContentValues sura_content = new ContentValues();
                            sura_content.put("_id", sura_index);
                            sura_content.put("ayas", count);
                            sura_content.put("start", Integer.parseInt(myparser.getAttributeValue(null, "start")));
                            sura_content.put("name", myparser.getAttributeValue(null, "name"));
                            sura_content.put("tname", myparser.getAttributeValue(null, "tname"));
                            sura_content.put("ename", myparser.getAttributeValue(null, "ename"));
                            sura_content.put("type", myparser.getAttributeValue(null, "type"));
                            sura_content.put("_order", Integer.parseInt(myparser.getAttributeValue(null, "order")));
                            sura_content.put("rukus", Integer.parseInt(myparser.getAttributeValue(null, "rukus")));
                            suras.add(sura_content);

                            // i is the aya number within the sura, starting at 1. The Madni file
                            // alone decides early exit: when it returns null, the loop breaks
                            // before any other reader moves for that aya, and the next sura's loop
                            // breaks at once as well.
                            for (i = 1; i <= count; i++) {
                                String aya_text = bufferedReaderMadni.readLine();
                                if (aya_text == null)
                                    break;
                                // The English line is read right after the Madni line so the two
                                // stay on the same aya. Readers that have run out return null, and
                                // that null is stored as the text.
                                String aya_trans = bufferedReaderTransEn.readLine();
                                aya_index++;
                                ContentValues mushaf_madni = new ContentValues();
                                mushaf_madni.put("_id", aya_index);
                                mushaf_madni.put("sura", sura_index);
                                mushaf_madni.put("aya", i);
                                mushaf_madni.put("text", aya_text);
                                musaf_madni.add(mushaf_madni);

                                ContentValues mushaf_arabic = new ContentValues();
                                mushaf_arabic.put("_id", aya_index);
                                mushaf_arabic.put("sura", sura_index);
                                mushaf_arabic.put("aya", i);
                                mushaf_arabic.put("text", bufferedReaderArabic.readLine());
                                musaf_arabic.add(mushaf_arabic);

                                ContentValues mushaf_noor_e_hidayat = new ContentValues();
                                mushaf_noor_e_hidayat.put("_id", aya_index);
                                mushaf_noor_e_hidayat.put("sura", sura_index);
                                mushaf_noor_e_hidayat.put("aya", i);
                                mushaf_noor_e_hidayat.put("text", bufferedReaderNoorEHidayat.readLine());
                                musaf_noor_e_hidayat.add(mushaf_noor_e_hidayat);

                                ContentValues mushaf_noor_e_huda = new ContentValues();
                                mushaf_noor_e_huda.put("_id", aya_index);
                                mushaf_noor_e_huda.put("sura", sura_index);
                                mushaf_noor_e_huda.put("aya", i);
                                mushaf_noor_e_huda.put("text", bufferedReaderNoorEHuda.readLine());
                                musaf_noor_e_huda.add(mushaf_noor_e_huda);

                                ContentValues translation_english = new ContentValues();
                                translation_english.put("_id", aya_index);
                                translation_english.put("sura", sura_index);
                                translation_english.put("aya", i);
                                translation_english.put("text", aya_trans);
                                english_translation.add(translation_english);

                                // aya_trans is reused for each language. Every file has its own
                                // reader, so the order of these readLine calls does not matter as
                                // long as each reader advances exactly once per aya.
                                aya_trans = bufferedReaderTransUr.readLine();
                                ContentValues translation_urdu = new ContentValues();
                                translation_urdu.put("_id", aya_index);
                                translation_urdu.put("sura", sura_index);
                                translation_urdu.put("aya", i);
                                translation_urdu.put("text", aya_trans);
                                urdu_translation.add(translation_urdu);

                                aya_trans = bufferedReaderTransIndonesian.readLine();
                                ContentValues translation_indonesian = new ContentValues();
                                translation_indonesian.put("_id", aya_index);
                                translation_indonesian.put("sura", sura_index);
                                translation_indonesian.put("aya", i);
                                translation_indonesian.put("text", aya_trans);
                                indonesian_translation.add(translation_indonesian);

                                aya_trans = bufferedReaderTransHindi.readLine();
                                ContentValues translation_hindi = new ContentValues();
                                translation_hindi.put("_id", aya_index);
                                translation_hindi.put("sura", sura_index);
                                translation_hindi.put("aya", i);
                                translation_hindi.put("text", aya_trans);
                                hindi_translation.add(translation_hindi);

                                aya_trans = bufferedReaderTransMalay.readLine();
                                ContentValues translation_malay = new ContentValues();
                                translation_malay.put("_id", aya_index);
                                translation_malay.put("sura", sura_index);
                                translation_malay.put("aya", i);
                                translation_malay.put("text", aya_trans);
                                malaysian_translation.add(translation_malay);

                                ContentValues transliteration_english = new ContentValues();
                                transliteration_english.put("_id", aya_index);
                                transliteration_english.put("sura", sura_index);
                                transliteration_english.put("aya", i);
                                // Transliteration is read inline, and like the other readers it
                                // moves one line per aya.
                                transliteration_english.put("text", bufferedReaderTransiterationEn.readLine());
                                english_transliteration.add(transliteration_english);
                            }
                        } else if (name.equals("sajda") || name.equals("juz")) {
                            int ayas = 0;
                            int start = 0, end = 0;
                            if (name.equals("juz")) {
                                ayas = Integer.parseInt(myparser.getAttributeValue(null, "ayas"));
                                start = Integer.parseInt(myparser.getAttributeValue(null, "start"));
                                end = Integer.parseInt(myparser.getAttributeValue(null, "end"));
                            }
                            // index, sura and aya are parsed as integers for both kinds, so a
                            // missing or non-numeric attribute throws and ends parsing through the
                            // catch below.
                            MetaDataIndex metaDataIndex = new MetaDataIndex(name, Integer.parseInt(myparser.getAttributeValue(null, "index")), Integer.parseInt(myparser.getAttributeValue(null, "sura")),
                                    Integer.parseInt(myparser.getAttributeValue(null, "aya")), ayas, start, end, myparser.getAttributeValue(null, "type"));
                            quranDatabaseManager.insertMetaDataIndex(metaDataIndex);
                        }
                        break;
                }
                event = myparser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Table names here match the catalog codes inserted in onHandleIntent.
        quranDatabaseManager.insertQuran("suras", suras);
        quranDatabaseManager.insertQuran("mushaf_madni", musaf_madni);
        quranDatabaseManager.insertQuran("mushaf_arabic", musaf_arabic);
        quranDatabaseManager.insertQuran("mushaf_noor_e_hidayat", musaf_noor_e_hidayat);
        quranDatabaseManager.insertQuran("mushaf_noor_e_huda", musaf_noor_e_huda);
        quranDatabaseManager.insertQuran("translation_english", english_translation);
        quranDatabaseManager.insertQuran("translation_urdu", urdu_translation);
        quranDatabaseManager.insertQuran("translation_hindi", hindi_translation);
        quranDatabaseManager.insertQuran("translation_malaysian", malaysian_translation);
        quranDatabaseManager.insertQuran("translation_indonesian", indonesian_translation);
        quranDatabaseManager.insertQuran("transliteration_english", english_transliteration);
    }

    /**
     * Builds one row per section from a separate XML asset. A closing section_number tag only
     * advances the counter, so sections are numbered 1, 2, 3 by order and their text content is
     * ignored. A closing start_statement tag stores the start, and a closing end_statement tag
     * completes the row. Example: section_number, then start_statement 1, then end_statement 7
     * gives the row (1, 1, 7). If a section has no start_statement, it reuses the previous start.
     */
    public void parseRukuXml() {
        int ruku_number = 0, start = 0, end;
        String event_text = null;
        List<ContentValues> rukus = new ArrayList<>();

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            InputStream in_s = getApplicationContext().getAssets().open("xmlFiles/ruku_information.xml");
            int event = 0;
            String name = "";
            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(in_s, null);
            event = myparser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                name = myparser.getName();
                switch (event) {
                    // Every text event, including whitespace between tags, replaces event_text, so
                    // each closing tag parses the text that came right before it.
                    case XmlPullParser.TEXT:
                        event_text = myparser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("section_number")) {
                            ruku_number++;
                        } else if (name.equals("start_statement")) {
                            start = Integer.parseInt(event_text);
                        } else if (name.equals("end_statement")) {
                            end = Integer.parseInt(event_text);
                            ContentValues sectionAyaIndex = new ContentValues();
                            sectionAyaIndex.put("section_number", ruku_number);
                            sectionAyaIndex.put("aya_start", start);
                            sectionAyaIndex.put("aya_end", end);
                            rukus.add(sectionAyaIndex);
                        }
                        break;
                }
                event = myparser.next();
            }
        } catch (Exception e) {
            // On failure, the rows collected before the error are still inserted below.
            e.printStackTrace();
        }
        // Rows go to the "section" table, with the start and end stored as aya_start and aya_end.
        quranDatabaseManager.insertQuran("section", rukus);
    }
}
