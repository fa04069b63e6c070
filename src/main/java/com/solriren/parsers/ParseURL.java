package com.solriren.parsers;

import android.content.Context;
import android.os.AsyncTask;

import com.solriren.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's store page in the background and marks the app as rated when the user's
 * Google name appears on it (the page lists reviews under their authors' names). Each run sends
 * the next user agent of the rotation. Any failure leaves the flag unchanged.
 */
public class ParseURL extends AsyncTask<String, Void, Void> {

    private static final String[] USER_AGENTS = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15",
            "Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0"
    };

    private Context context;

    public ParseURL(Context context) {
        // The application context, so the task does not hold on to the splash screen.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            String googleName = AppPreferences.getMyGoogleName(context);
            // Without a known name nothing can be matched.
            if (googleName.equals(""))
                return null;
            URL url = new URL(urls[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent",
                    USER_AGENTS[AppPreferences.getNextUserAgent(context, USER_AGENTS.length)]);
            conn.setReadTimeout(16000);
            conn.setConnectTimeout(16000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder page = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    page.append(line);
                }
                br.close();
                if (page.indexOf(googleName) >= 0) {
                    AppPreferences.setHasRated(context, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
