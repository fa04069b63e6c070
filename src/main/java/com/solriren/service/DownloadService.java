/*
 * Downloads one translation and turns it into a database table. downloadTranslation POSTs the
 * translation id as "lang-code", saves the reply to "something.txt" in the files directory with
 * percent progress sent to the "receiver" extra, then parseXml pairs that file line by line with
 * the bundled Arabic text, numbering sura and aya from the bundled XML. On a non-200 reply the
 * service subscribes to EventBus and passes the error body to ConsumeAPIs; the resulting
 * TokenRefreshed event makes OnEvent retry or report failure through exceptionOccured.
 */
package com.solriren.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.Mushaf;
import com.solriren.data.models.QforCallBack;
import com.solriren.data.models.TokenRefreshed;
import com.solriren.data.models.Translation;
import com.solriren.data.models.UpdateTranslationName;
import com.solriren.helperClasses.ConsumeAPIs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadService extends IntentService {
    private ResultReceiver receiver;
    /**
     * Shared with DownSyncingOfflineDataService; ERROR is sent with progress 0 from
     * exceptionOccured.
     */
    public static final int UPDATE_PROGRESS = 8344;
    public static final int ERROR = 404;
    private Translation translation;
    private XmlPullParser myparser;
    private XmlPullParserFactory xmlFactoryObject;
    QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(this);
    private QforCallBack qforCallBack;
    /**
     * Passed back unchanged in UpdateTranslationName.
     */
    private int position = 0;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        receiver = intent.getParcelableExtra("receiver");
        translation = (Translation) intent.getSerializableExtra("object");
        qforCallBack = (QforCallBack) intent.getSerializableExtra("callback");
        position = intent.getIntExtra("position", 0);
        // MalformedURLException, FileNotFoundException and ProtocolException are all IOExceptions,
        // so every branch ends the same way; runtime exceptions are not caught here.
        try {
            downloadTranslation();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            exceptionOccured(receiver);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            exceptionOccured(receiver);
        } catch (ProtocolException e) {
            e.printStackTrace();
            exceptionOccured(receiver);
        } catch (IOException e) {
            e.printStackTrace();
            exceptionOccured(receiver);
        }

    }


    private void downloadTranslation() throws IOException {
        String urlString = ConsumeAPIs.baseUrl + "book-reading/get-book-translation?token=" + PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Token", "");
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestProperty("Accept", "application/json");
        conn.setReadTimeout(16000);
        conn.setConnectTimeout(16000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // The body must be written and closed before getResponseCode, which sends the request; it
        // holds only lang-code and the translation id, form-encoded in UTF-8.
        OutputStream os = conn.getOutputStream();

        HashMap<String, String> map = new HashMap<>();
        map.put("lang-code", translation.getId());


        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(getPostDataString(map));

        writer.flush();
        writer.close();
        os.close();
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {

            setProgress(0);
            // getContentLength is -1 when the server sends no length, which the loop below checks
            // before computing a percentage.
            int fileLength = conn.getContentLength();
            InputStream input = new BufferedInputStream(conn.getInputStream());
            OutputStream output = new FileOutputStream(new File(getFilesDir(), "something.txt"));
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // Copies in 1 KB chunks. With a 4096-byte body the first chunk reports 1024 × 100 /
            // 4096 = 25, the last 100.
            while ((count = input.read(data)) != -1) {
                total += count;

                // writing data to file; without a known length (-1) no percentage can be shown
                if (fileLength > 0)
                    setProgress((int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            Log.d("Downloading", "Translation");

            // Reads the file just closed above, so it must follow the closes; every download
            // reuses the same file name.
            parseXml();
            // Passed an empty third argument, after parseXml has inserted the rows.
            quranDatabaseManager.insertTranslation(new Mushaf(translation.getTransDisplayName(), translation.getTransTableName(), ""));
            EventBus.getDefault().post(new UpdateTranslationName(position, translation.getTransDisplayName()));
            setProgress(100);

            // Unregisters after stopping because a first failure may have subscribed the service
            // before this successful retry.
            stopSelf();
            EventBus.getDefault().unregister(this);


        } else {
            String msg = "";
            // An error status without a body has no error stream; msg then stays empty.
            InputStream errorStream = conn.getErrorStream();
            BufferedReader br = errorStream == null ? null : new BufferedReader(new InputStreamReader(errorStream));
            String line;
            while (br != null && (line = br.readLine()) != null) {
                msg += line;
            }
            // Registered before handleException so the resulting TokenRefreshed event reaches
            // OnEvent, which retries or reports an error. A retry that fails again is still
            // registered from the first failure.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            // What follows happens through the TokenRefreshed event, not a return value; this call
            // ends without sending progress.
            new ConsumeAPIs(getApplicationContext()).handleException(msg);
            Log.d("Error", msg);


        }

    }


    private void setProgress(int progress) {
        Bundle resultData = new Bundle();
        resultData.putInt("progress", progress);
        resultData.putString("message", getString(R.string.downloading));
        receiver.send(UPDATE_PROGRESS, resultData);
    }

    /**
     * Sends ERROR with progress 0 and posts the toast to the main looper, because onHandleIntent
     * runs on a worker thread. Drops the subscription an error path made, as nothing is retried.
     */
    private void exceptionOccured(ResultReceiver receiver) {
        EventBus.getDefault().unregister(this);
        Bundle resultData = new Bundle();
        resultData.putInt("progress", 0);
        receiver.send(ERROR, resultData);
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.translation_download_error),
                        Toast.LENGTH_LONG).show();
            }
        });

        stopSelf();

    }

    /**
     * Joins entries as key=value pairs separated by &, both sides URL-encoded: {"lang-code": "ur"}
     * gives "lang-code=ur". An empty map gives an empty string; order follows HashMap iteration.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Walks the bundled XML until its end or a "rukus" element, acting only on closing sura tags.
     * For each it takes the ayas count and reads that many lines from the Arabic text and from the
     * translation, one row per verse. _id runs across the whole text while aya restarts per sura:
     * a first sura of 7 verses gives _id 1 to 7, and the next starts at _id 8 with aya 1.
     */
    public void parseXml() {
        int sura_index = 0;
        int aya_index = 0;
        BufferedReader buffreader = null;
        BufferedReader bufferedReaderTranslation = null;

        List<ContentValues> downloaded_translation = new ArrayList<>();


        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();
            myparser = xmlFactoryObject.newPullParser();
            InputStream xmlStream = getApplicationContext().getAssets().open("xmlFiles/quran-data.xml");
            InputStream file = getApplicationContext().getAssets().open("mushafs/quran-simple-enhanced.txt");

            InputStream translationFile = new FileInputStream(new File(getFilesDir(), "something.txt"));

            if (file != null) {

                buffreader = new BufferedReader(new InputStreamReader(file));

                bufferedReaderTranslation = new BufferedReader(new InputStreamReader(translationFile));
            }


            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            myparser.setInput(xmlStream, null);
            int event = myparser.getEventType();
            String name = "";
            // The name tested is the one from the previous event, so the loop ends just after the
            // first rukus event has been processed.
            while ((event != XmlPullParser.END_DOCUMENT) && !"rukus".equals(name)) {
                name = myparser.getName();

                switch (event) {
                    case XmlPullParser.END_TAG:
                        if (name.equals("sura")) {
                            String ayas = myparser.getAttributeValue(null, "ayas");
                            String aya_text = "";
                            int count = Integer.parseInt(ayas);
                            sura_index++;
                            String aya_trans;


                            for (int i = 1; i <= count; i++) {
                                aya_text = buffreader.readLine();
                                // Only the Arabic text decides when a sura stops early; a shorter
                                // translation file leaves text null for the remaining rows.
                                if (aya_text != null) {
                                    aya_index++;

                                    aya_trans = bufferedReaderTranslation.readLine();


                                    ContentValues translationValues = new ContentValues();


                                    translationValues.put("_id", aya_index);
                                    translationValues.put("sura", sura_index);
                                    translationValues.put("aya", i);
                                    translationValues.put("text", aya_trans);

                                    downloaded_translation.add(translationValues);


                                } else {

                                    break;
                                }

                            }
                        }


                        break;
                }
                event = myparser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The target table is named by the translation, the same name recorded as the Mushaf
        // afterwards.
        quranDatabaseManager.insertNewQuran(translation.getTransTableName(), downloaded_translation);

    }

    /**
     * Called by EventBus for TokenRefreshed while the service is registered; a refreshed token
     * retries the whole download, otherwise the error path runs.
     */
    @Subscribe
    public void OnEvent(TokenRefreshed event) {
        try {
            if (event.isRefreshed()) {
                downloadTranslation();
                return;
            } else {
                exceptionOccured(receiver);
                return;
            }


        } catch (IOException e) {
            e.printStackTrace();
            exceptionOccured(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
