/*
 * Pulls the user's reading history from the server and stores each history entry as a local read
 * section, then recomputes read verses and level. The syncing preference is set for the whole run
 * and cleared in finally; WifiReceiver checks it before scheduling another sync. Progress goes out
 * through the ResultReceiver in the "downSyncReceiver" extra, so setProgress needs that extra.
 * Unsynced sections handed over in "readSections" go to UpSyncingOfflineDataService only after the
 * history pass.
 */
package com.solriren.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.DownSyncOfflineResponse;
import com.solriren.data.models.ReadSection;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class DownSyncingOfflineDataService extends IntentService {
    private ResultReceiver receiver;
    /**
     * Same value as DownloadService.UPDATE_PROGRESS, so a receiver cannot tell the two services
     * apart by result code alone.
     */
    public static final int UPDATE_PROGRESS = 8344;

    public DownSyncingOfflineDataService() {
        super("down_syncing");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppPreferences.setSyncing(getApplicationContext(), true);
        QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(getApplicationContext());
        receiver = intent.getParcelableExtra("downSyncReceiver");
        // Unsynced sections collected by WifiReceiver; null when there were none, in which case no
        // upload follows.
        ArrayList<ReadSection> readSections = (ArrayList<ReadSection>) intent.getSerializableExtra("readSections");
        try {
            String response = "";
            // The session token comes from default shared preferences under "Token" and travels in
            // the query string; a missing token sends an empty value.
            String urlString = ConsumeAPIs.baseUrl + "book-reading/get-reading-history?token=" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Token", "");
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            conn.setReadTimeout(16000);
            conn.setConnectTimeout(16000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                JSONObject obj = new JSONObject(response);
                // Only the "success" object of the reply is mapped; a reply without it throws
                // JSONException, which the catch below handles.
                DownSyncOfflineResponse historyResponse = new Gson().fromJson(obj.getJSONObject("success").toString(), DownSyncOfflineResponse.class);
                long total = 0;
                setProgress(0);
                int userLevel = quranDatabaseManager.getUserLevel();
                // Numeric fields arrive as strings and are parsed here, so a non-numeric value
                // throws and ends the loop, leaving earlier entries stored. With 4 entries
                // progress reports 25, 50, 75 and 100.
                if (historyResponse.getHistory() != null && historyResponse.getHistory().size() > 0) {
                    for (int i = 0; i < historyResponse.getHistory().size(); i++) {
                        total++;
                        ReadSection section = new ReadSection(0, Integer.parseInt(historyResponse.getHistory().get(i).getDistributed_section_number()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getNumber_of_statements_in_section()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getFirst_statement_number()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getLast_statement_number()),
                                Integer.parseInt(historyResponse.getHistory().get(i).getNavigated_reading()),
                                historyResponse.getHistory().get(i).getCompletion_time_stamp(),
                                Long.parseLong(historyResponse.getHistory().get(i).getReading_time_in_seconds()),
                                true);
                        quranDatabaseManager.insertReadSection(section);
                        setProgress((int) (total * 100 / historyResponse.getHistory().size()));
                    }
                }
                // Local offline ayas plus the user's verses from community progress; this sum is
                // saved before any level work.
                int verses = quranDatabaseManager.getReadAyasOffline() + quranDatabaseManager.getCommunityProgress().getUserVerses();

                quranDatabaseManager.updateUserReadVerses(verses);
                // Level is 5 plus one per 100 verses beyond 300, rounded down: 750 verses give
                // (750 − 300) / 100 = 4.5, plus 5 is 9.5, floored to 9. A level is stored only
                // when above 5 and above the level read earlier, so 301 to 399 verses store
                // nothing.
                if (verses > 300) {
                    float exactLevel = verses;

                    exactLevel -= 300;


                    exactLevel /= 100.0f;

                    exactLevel = exactLevel + 5;

                    int level = (int) Math.floor(exactLevel);
                    if (level > 5) {
                        if (level > userLevel) {
                            // Stores the threshold of the level reached, not the actual count:
                            // level 9 gives (9 − 5) × 100 + 300 = 700.
                            verses = (level - 5) * 100;
                            verses += 300;
                            quranDatabaseManager.insertLevel(level, verses);
                        }
                    }
                }
                userLevel = quranDatabaseManager.getUserLevel();

                while (userLevel != quranDatabaseManager.getUserLevel()) {
                    userLevel = quranDatabaseManager.getUserLevel();
                }
                checkDailyTargetNotification(quranDatabaseManager);
                setProgress(100);
                Log.d("Down syncing", obj.toString());


            } else {
                response = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    response += line;
                }
                Log.d("Down syncing", response);
                // Turns a non-200 status into an exception carrying the code, so both failure
                // paths end in the same catch.
                throw new Exception("" + responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            intent.putExtra("state", "error");
        } finally {
            // Cleared on success and failure alike; the up-sync check below needs it false.
            AppPreferences.setSyncing(getApplicationContext(), false);
        }
        // Starts the upload only if sections were handed over, the network is still up and no
        // other sync has set the flag since it was cleared.
        if (readSections != null && readSections.size() != 0 && ConsumeAPIs.isNetworkAvailable(getApplicationContext()) && !AppPreferences.isSyncing(getApplicationContext())) {
            Intent upSyncIntent = new Intent(getApplicationContext(), UpSyncingOfflineDataService.class);
            upSyncIntent.putExtra("readSections", readSections);
            getApplicationContext().startService(upSyncIntent);
        }

    }

    /**
     * Stores the date under "TargetDate" only when it differs from the stored one and the daily
     * target is already completed, so the "daily target achieved" message is not shown for it.
     */
    public void checkDailyTargetNotification(QuranDatabaseManager quranDatabaseManager) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor;
        String date = quranDatabaseManager.getDate();
        if (!sharedpreferences.getString("TargetDate", "").equals(date)) {
            if (quranDatabaseManager.isDailyTargetCompleted()) {
                editor = sharedpreferences.edit();
                editor.putString("TargetDate", date);
                editor.commit();
            }
        }
    }

    private void setProgress(int progress) {
        Bundle resultData = new Bundle();
        resultData.putInt("progress", progress);
        resultData.putString("message", getString(R.string.downloading_offline));
        receiver.send(UPDATE_PROGRESS, resultData);
    }
}
