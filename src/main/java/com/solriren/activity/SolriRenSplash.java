/*
 * Launch screen. It first applies the saved language, then initialises ads, starts
 * RegistrationIntentService, counts the launch, resets offline-reading preferences, stores a UDID
 * and decides whether the register prompt should show. On a first run (IS_DATA_INSERTED false) it
 * starts QuranIntentService, shows a timed slideshow and waits for the service's broadcast before
 * opening WelcomeActivity. Otherwise it shows a static splash and, after three seconds, opens
 * CommunityActivity or WelcomeActivity depending on WELCOME_SEEN. Both routes leave through
 * closeThisActivity.
 */
package com.solriren.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.solriren.R;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.parsers.ParseURL;
import com.solriren.service.QuranIntentService;
import com.solriren.service.RegistrationIntentService;
import com.solriren.utils.AppPreferences;

import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SolriRenSplash extends Activity {
    protected SharedPreferences sharedpreferences;
    ImageView slidingimage;
    /**
     * Slides are shown in this order, cycling.
     */
    private int[] IMAGE_IDS = {
            R.drawable.ad3, R.drawable.ad1, R.drawable.ad2};
    Animation slideIn;
    /**
     * The index grows without bound, and the modulo in AnimateandSlideShow keeps it inside the
     * array.
     */
    public int currentimageindex = 0;
    private static final String TAG = "SolriRenSplash";
    private BroadcastReceiver mReceiver;
    private Timer timer;

    protected void onCreate(Bundle savedInstanceState) {

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to the device language. If the saved language differs, setLocale stores it and
        // recreates the activity, and this instance stops here: the recreated one counts the
        // launch and starts the services.
        String languageToLoad = sharedpreferences.getString("LANGUAGE", Locale.getDefault().getLanguage());
        if (!Locale.getDefault().getLanguage().equals(languageToLoad)) {
            setLocale(languageToLoad);
            // super.onCreate must still be called before returning, because Activity throws if a
            // subclass skips it.
            super.onCreate(savedInstanceState);
            return;
        }

        MobileAds.initialize(getBaseContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // The store page is fetched with ParseURL only while the app is not yet rated and a
        // network is available.
        if (!AppPreferences.hasRated(this) && ConsumeAPIs.isNetworkAvailable(this)) {
            new ParseURL(this).execute("https://play.google.com/store/apps/details?id=com.solriren");
        }

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

        AppPreferences.incrementLaunchesCount(this);

        super.onCreate(savedInstanceState);


        // All edits below are gathered in one editor and written together at the commit. Each
        // launch resets the offline reading range, and BOOKMARK_POSITION goes back to -1.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("READ_OFFLINE_SECTION", 0);
        editor.putString("READ_OFFLINE_FROM", "");
        editor.putInt("READ_OFFLINE_START", 0);
        editor.putInt("READ_OFFLINE_END", 0);
        editor.putInt("BOOKMARK_POSITION", -1);

        // A UDID is taken from ANDROID_ID only when none is stored, so the first stored value is
        // kept on later launches.
        if (sharedpreferences.getString("UDID", "").equals("")) {

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            editor.putString("UDID", android_id);


        }

        boolean showDialog = false;

        // While unregistered, REGISTER_COUNT cycles from 1 to 5. At 1 a random target from 1 to 5
        // is drawn, and the prompt shows on the launch where the count equals it. Example: stored
        // 5 becomes 6 and resets to 1, and the target drawn is 3. Launches 1 and 2 show nothing,
        // launch 3 shows the prompt, and 4 and 5 show nothing.
        if (!sharedpreferences.getBoolean("REGISTERED", false)) {

            int count = sharedpreferences.getInt("REGISTER_COUNT", 0);
            int num = sharedpreferences.getInt("REGISTER_AT", 0);

            count = count + 1;
            if (count > 5)
                count = 1;
            editor.putInt("REGISTER_COUNT", count);

            if (count == 1) {
                Random r = new Random();
                num = r.nextInt(5) + 1;
                editor.putInt("REGISTER_AT", num);
            }

            if (num == count) {
                showDialog = true;
            }


        } else {

            // Only registered users get the Facebook SDK initialised here.
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        // SHOW_REGISTER is recomputed on every launch, and it is always false for registered
        // users.
        editor.putBoolean("SHOW_REGISTER", showDialog);
        // commit writes everything synchronously on the main thread.
        editor.commit();

        if (!sharedpreferences.getBoolean("IS_DATA_INSERTED", false)) {
            setContentView(R.layout.ad_splash_layout);
            Intent msgIntent = new Intent(SolriRenSplash.this, QuranIntentService.class);
            startService(msgIntent);


            // The first-run path waits for this action and then opens WelcomeActivity. The
            // slideshow keeps running until then.
            IntentFilter intentFilter = new IntentFilter("com.solriren.QuranBroadcast");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "Received broadcast");
                    closeThisActivity(new Intent(getBaseContext(), WelcomeActivity.class));
                }
            };
            // Not exported, so only the app's own broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mReceiver, intentFilter);
            }

            slideIn = AnimationUtils.loadAnimation(SolriRenSplash.this,
                    R.anim.right_in);

            slidingimage = (ImageView) findViewById(R.id.splash);

            showSlider();


        } else {
            setContentView(R.layout.simple_splash_layout);
            TextView textView = ((TextView) findViewById(R.id.reading_group_with));
            // The value 20 is passed as the format argument of the friends string.
            String reading_group_with = "<b><font color=#fefefc>" + getString(R.string.reading_group) +
                    "<br/>" + getString(R.string.with) + "</font> <font color=#ffcc00>" + getString(R.string.friends, 20) + "</font><b>";
            textView.setText(Html.fromHtml(reading_group_with));
            TextView solriren_pro = (TextView) findViewById(R.id.solriren_pro);
            String solriren = "<b><font color=#fefefc>" + getString(R.string.app_name) + "</font> <font color=#ffcc00>" + (getString(R.string.pro)) + "</font><b>";
            solriren_pro.setText(Html.fromHtml(solriren));
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {


                    // WELCOME_SEEN picks the destination after the 3000 ms delay.
                    if (sharedpreferences.getBoolean("WELCOME_SEEN", false)) {
                        closeThisActivity(new Intent(getBaseContext(), CommunityActivity.class));
                    } else {

                        closeThisActivity(new Intent(getBaseContext(), WelcomeActivity.class));
                    }
                }
            }, 3000);
        }


    }


    /**
     * killProcess on its own pid ends the app process right after the next screen is requested.
     * Nothing left in this process, such as the slideshow timer or the receiver, outlives it.
     */
    private void closeThisActivity(Intent i) {
        startActivity(i);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());


    }


    private void showSlider() {

        // The Handler is created on the main thread. Timer tasks run on the Timer's own thread, so
        // they post to this handler to touch views.
        final Handler mHandler = new Handler();

// Create runnable for posting
        final Runnable mUpdateResults = new Runnable() {
            public void run() {

                AnimateandSlideShow();

            }
        };

        int delay = 1000; // delay for 1 sec.

        int period = 3000; // repeat every 3 sec.

        timer = new Timer();

        // The first slide appears after 1 second, and then every 3 seconds at a fixed rate.
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {

                mHandler.post(mUpdateResults);

            }

        }, delay, period);

    }

    private void AnimateandSlideShow() {


        // Example: index 4 gives 4 % 3 = 1, so ad1 is shown.
        slidingimage.setImageResource(IMAGE_IDS[currentimageindex % IMAGE_IDS.length]);
        currentimageindex++;

        slidingimage.startAnimation(slideIn);

    }

    /**
     * Saves the language, makes it the default locale and resource configuration, then recreates
     * the activity. Example: device "en" with saved "ar" leads to a recreated onCreate where the
     * default is "ar", so the check passes and normal startup continues.
     */
    public void setLocale(String lang) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("LANGUAGE", lang);
        editor.commit();

        Locale locale = new Locale(lang);

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        recreate();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both exist only on the first run.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

}
