/*
 * Uploads reading progress that was recorded offline to the server in one form-encoded POST and,
 * on success, marks those sections in the local database. onHandleIntent turns the ReadSection
 * list from the intent into six parallel string arrays, one per form field, and getPostDataString
 * flattens them into the request body. A 200 reply is parsed, and its "success" object is posted
 * on EventBus as a SyncOfflineResponse; any other status posts an error event instead. The shared
 * syncing preference is raised while the upload runs and lowered on each path through the request
 * block.
 */
package com.solriren.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.CreateGroupResponse;
import com.solriren.data.models.ReadSection;
import com.solriren.data.models.SyncOfflineResponse;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppConstants;
import com.solriren.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UpSyncingOfflineDataService extends IntentService {
    Handler handler;

    // Must create a default constructor
    public UpSyncingOfflineDataService() {
        // IntentService names its worker thread with this string; onHandleIntent runs there one
        // intent at a time, so the blocking network calls stay off the main thread.
        super("syncingOfflineData");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int i;
        handler = new Handler(getApplicationContext().getMainLooper());
        // Raised first so AppPreferences.isSyncing reports an upload in progress; each path
        // through the try below lowers it again.
        AppPreferences.setSyncing(getApplicationContext(), true);

        QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(getApplicationContext());

        // Callers must store an ArrayList of ReadSection under READ_SECTIONS; this cast and the
        // size calls run before the try and its catch.
        ArrayList<ReadSection> readSections = (ArrayList<ReadSection>) intent.getSerializableExtra(AppConstants.READ_SECTIONS);
        String[] section_number = new String[readSections.size()];
        String[] first_statement_in_section = new String[readSections.size()];
        String[] last_statement_in_section = new String[readSections.size()];
        String[] section_read_time_in_seconds = new String[readSections.size()];
        String[] section_read_date_time = new String[readSections.size()];
        String[] section_read_with_navigation = new String[readSections.size()];

        // Index i of every array describes section i. An empty list gives an empty body, which is
        // still posted. A null date throws later in URLEncoder.encode, inside the try.
        for (i = 0; i < readSections.size(); i++) {
            section_number[i] = "" + readSections.get(i).getNumber();
            first_statement_in_section[i] = "" + readSections.get(i).getAya_start();
            last_statement_in_section[i] = "" + readSections.get(i).getAya_end();
            section_read_time_in_seconds[i] = "" + readSections.get(i).getTime_spent();
            section_read_date_time[i] = readSections.get(i).getDate();
            section_read_with_navigation[i] = "" + readSections.get(i).getReading_type();
        }

        try {
            // The token from the preferences key "Token" goes in the query string and is sent
            // empty when none is stored.
            String urlString = ConsumeAPIs.baseUrl + "book-reading/synchronize-offline-book-reading-information?" +
                    "token=" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Token", "");
            URL url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setReadTimeout(16000);
            conn.setConnectTimeout(16000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Getting this stream connects, so the method, timeouts and headers must be set first;
            // hitting a 16-second timeout throws an IOException into the catch.
            OutputStream os = conn.getOutputStream();

            // getPostDataString appends "[]" to each key, so two sections give
            // section-number[]=3&section-number[]=4. HashMap order mixes the groups of keys, but
            // each key keeps index order.
            HashMap<String, String[]> map = new HashMap<>();
            map.put("section-number", section_number);
            map.put("first-statement-in-section", first_statement_in_section);
            map.put("last-statement-in-section", last_statement_in_section);
            map.put("section-read-time-in-seconds", section_read_time_in_seconds);
            map.put("section-read-date-time", section_read_date_time);
            map.put("section-read-with-navigation", section_read_with_navigation);

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(map));
            writer.flush();
            writer.close();
            os.close();
            // Blocks until the reply arrives; only 200 counts as success, so any other 2xx status
            // takes the error branch.
            int responseCode = conn.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String response = "";
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                conn.disconnect();

                // Needs a JSON object with a "success" object; if one is missing, the throw lands
                // in the catch before the event or the database update, leaving the sections
                // unmarked locally.
                JSONObject obj = new JSONObject(response);

                SyncOfflineResponse syncResponse = new Gson().fromJson(obj.getJSONObject("success").toString(), SyncOfflineResponse.class);
                EventBus.getDefault().post(syncResponse);
                // update read sections read online

                quranDatabaseManager.updateReadSections(true, readSections);
                Log.d("up syncing", obj.toString());
                AppPreferences.setSyncing(getApplicationContext(), false);
            } else {
                AppPreferences.setSyncing(getApplicationContext(), false);
                // Failure reaches EventBus subscribers as a CreateGroupResponse with an empty
                // first value and the app's error string.
                EventBus.getDefault().post(new CreateGroupResponse("", getApplicationContext().getString(R.string.error)));

                String response = "";
                String line;
                // getErrorStream is null when no error body was sent; the reader then throws, and
                // the catch runs before handleException.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();
                conn.disconnect();

                Log.d("up syncing", response.toString());
                ConsumeAPIs consumeAPIs = new ConsumeAPIs(getApplicationContext(), ConsumeAPIs.ACTIONS.REGISTER_GCM);
                consumeAPIs.handleException(response);
                // Sends control to the catch, which prints the status code in the stack trace.
                throw new Exception("" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            intent.putExtra("state", "error");
            AppPreferences.setSyncing(getApplicationContext(), false);
        } finally {
            // Lowers the flag even after unchecked exceptions from the try.
            AppPreferences.setSyncing(getApplicationContext(), false);
        }
        Log.d("IntentService Sections", readSections.toString());
    }

    /**
     * Keys are written as given plus "[]", and only the values are URL-encoded as UTF-8, so a
     * space becomes "+" and a colon "%3A". The throws clause comes from the charset-name overload
     * of encode.
     */
    private String getPostDataString(HashMap<String, String[]> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        int i;

        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            for (i = 0; i < entry.getValue().length; i++) {
                // Puts "&" between pairs but never before the first; a key with an empty array
                // adds no pair.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(entry.getKey() + "[]");
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue()[i], "UTF-8"));
            }
        }
        return result.toString();
    }
}
