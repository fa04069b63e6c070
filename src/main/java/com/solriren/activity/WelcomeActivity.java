/*
 * Shows the first onboarding screen: it marks the welcome as seen, tags analytics hits with the
 * stored user id, and lets the user pick the app language from a spinner. A chosen language is
 * saved under LANGUAGE in the default shared preferences and applied by setLocale, which changes
 * the resource configuration and recreates the activity. The new instance's onCreate reads that
 * value back, so the preference write must come before recreate. The continue button opens the
 * daily goal screen and finishes this one.
 */
package com.solriren.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.R;
import com.solriren.analytics.MyApp;
import com.solriren.utils.Utils;

import java.util.Locale;

public class WelcomeActivity extends AppCompatActivity {
    Typeface typefaceBold;
    Spinner languages;
    Tracker GaTracker;
    /**
     * Static, so it survives recreate() within the same process; once it holds "Welcome Screen",
     * the screen event is not sent again.
     */
    protected static String GAString = "";
    protected SharedPreferences sharedpreferences;
    /**
     * Language code used by this instance: the saved LANGUAGE preference, or the device language
     * when none is saved.
     */
    String languageToLoad;
    ArrayAdapter<String> languagesAdapter;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // If the font asset can't be loaded, the exception is only logged and typefaceBold stays
        // null.
        try {
            typefaceBold = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald-Bold.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        GaTracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("WELCOME_SEEN", true);
        editor.commit();

        // Attaches the stored user id to the tracker so later hits carry it; an empty id is
        // skipped.
        if (!sharedpreferences.getString("USER_ID", "").equals("")) {
            GaTracker.set("&uid", sharedpreferences.getString("USER_ID", ""));
        }

        // Report the screen only once per process
        if (!GAString.contains("Welcome")) {
            GAString = "Welcome Screen";
            sendGAEvent("User Flow", "Change Screen", GAString);
        }

        languageToLoad = sharedpreferences.getString("LANGUAGE", Locale.getDefault().getLanguage());

        // Applies the saved language only when it differs from the current default, so this does
        // not loop. Example: with "ar" saved on an English device, setLocale recreates once; the
        // new instance then finds "ar" equals "ar".
        if (!Locale.getDefault().getLanguage().equals(languageToLoad)) {
            setLocale(languageToLoad);
        }

        //Logic of languages
        languagesAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.languages));
        languages = (Spinner) findViewById(R.id.welcome_languages);
        languagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languages.setAdapter(languagesAdapter);

        // setDropDownVerticalOffset needs API 16, hence the TargetApi annotation. Above API 19 the
        // list drops 42dp, on 16 to 19 it drops 20dp, and older versions keep the default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            languages.setDropDownVerticalOffset(Utils.dpToPx(this, 42));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            languages.setDropDownVerticalOffset(Utils.dpToPx(this, 20));
        }

        // Spinner positions must follow the order of R.array.languages (en, ar, hi, ms, in); any
        // other saved code selects position 0.
        if (languageToLoad.equals("ar")) {
            languages.setSelection(1);
        } else if (languageToLoad.equals("hi")) {
            languages.setSelection(2);
        } else if (languageToLoad.equals("ms")) {
            languages.setSelection(3);
        } else if (languageToLoad.equals("in")) {
            languages.setSelection(4);
        } else {
            languages.setSelection(0);
        }

        languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Each branch checks languageToLoad, so a selection that reports the language
                // already in use does not call setLocale and recreate again.
                if (pos == 0 && !languageToLoad.equals("en")) {
                    setLocale("en");
                } else if (pos == 1 && !languageToLoad.equals("ar")) {
                    setLocale("ar");
                } else if (pos == 2 && !languageToLoad.equals("hi")) {
                    setLocale("hi");
                } else if (pos == 3 && !languageToLoad.equals("ms")) {
                    setLocale("ms");
                } else if (pos == 4 && !languageToLoad.equals("in")) {
                    setLocale("in");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //end languages

        Button button = (Button) findViewById(R.id.continue_welcome);
        button.setTypeface(typefaceBold);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing removes this screen from the back stack, so back from the goal screen
                // does not return here.
                Intent i = new Intent(WelcomeActivity.this, WelcomeDailyGoalActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    protected void sendGAEvent(String category, String action, String label) {
        GaTracker.send(
                new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                        .setLabel(label).build());
    }

    /**
     * Commits before recreating because the new instance's onCreate reads LANGUAGE to pick the
     * spinner position and decide whether to apply a locale.
     */
    @SuppressWarnings("deprecation")
    public void setLocale(String lang) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("LANGUAGE", lang);
        editor.commit();

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // Updates the base context's resources, so strings loaded after recreate come from the new
        // locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        recreate();
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so back never closes this
        // screen.
        this.moveTaskToBack(true);
    }
}
