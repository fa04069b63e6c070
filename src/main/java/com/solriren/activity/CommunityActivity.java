/*
 * Shows a community reading-progress screen with three counts, an aya-of-the-day card with share
 * and view-all actions, and a button that leads into reading. onCreate sets the layout, logs the
 * screen change, then calls initView, which loads fonts and sets up ConsumeAPIs. When online,
 * initView registers the device and listens for a broadcast whose reply fills communityProgress;
 * offline, it reads the locally stored progress instead. Each count goes through withSuffix and
 * then getNumber, which leaves its result in the shared fields formatedNumber and Unit; these are
 * read right away, before the next count overwrites them. onResume runs setAyaOfTheDay again, so
 * on first start the card is filled twice.
 */
package com.solriren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.R;
import com.solriren.data.models.AyaOfDay;
import com.solriren.data.models.CommunityProgress;
import com.solriren.data.models.UserSettings;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class CommunityActivity extends BaseActivity {
    private static final String TAG = "CommunityActivity";
    CommunityProgress communityProgress;
    Typeface arial_bold_font;
    Context context;
    String formatedNumber;
    String Unit;
    TextView ayaText;

    int ayaNumber;
    Typeface typefaceRegular;
    Typeface typefaceBold;
    private Typeface noor_e_huda_font;
    private Typeface noor_e_hira_font;
    private UserSettings userSettings;
    TextView refrenceText;
    TextView translationText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.community_progress);
        context = this;
        super.onCreate(savedInstanceState);
        // The extra is removed so later reads of this same intent no longer see it and the label
        // is not set a second time.
        if (getIntent().hasExtra("PREVIOUS_IS_DAILY")) {
            previousActivity = "Daily Target Startup Screen to ";
            getIntent().removeExtra("PREVIOUS_IS_DAILY");
        }
        // The flow event and the notification check run only when the label does not already name
        // this screen. The label is then set so that the next event is built on "Community
        // Overview to ".
        if (!previousActivity.contains("Community Overview")) {
            sendGAEvent("User Flow", "Change Screen", previousActivity + "Community Overview");
            previousActivity = "Community Overview to ";
            checkRegisterNotification();
        }
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setAyaOfTheDay();
    }


    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered only online, and kept for every later reply until the screen closes.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }


    @Override
    protected void initView() {
        // The expand button only shows the pro-feature message.
        ImageButton mapExpand = (ImageButton) findViewById(R.id.expand);
        mapExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayNotification(getString(R.string.pro_feature));
            }
        });

        // consumeAPIs is created before the receiver exists, because a successful reply is read
        // from its communityProgress field.
        consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.COMMUNITY);
        // A font that fails to load is only printed, and its field stays null.
        try
        {
            noor_e_huda_font = Typeface.createFromAsset(getAssets(), "fonts/noorehuda.ttf");
            noor_e_hira_font = Typeface.createFromAsset(getAssets(), "fonts/noorehira.ttf");
            arial_bold_font = Typeface.createFromAsset(getAssets(), "fonts/Arial-Bold.ttf");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.initView();
        // Removing the listener means tapping the globe here runs nothing, and the tint marks it
        // as the current screen.
        buttonGlobe.setOnClickListener(null);
        buttonGlobe.setBackgroundColor(getResources().getColor(R.color.lightTeal));


        try {
            typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
            typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (ConsumeAPIs.isNetworkAvailable(this)) {
            // Missing latitude, longitude or UDID values are sent as empty strings.
            consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
            IntentFilter intentFilter = new IntentFilter("com.solriren.ConsumeAPI");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "Received broadcast");
                    String state = intent.getStringExtra("state");
                    String responseMessage = intent.getStringExtra("ApiResponse");
                    if (state.equals("error")) {
                        Log.e(TAG, "Error " + responseMessage);
                        // The token error is matched without regard to case, anywhere in the
                        // response text.
                        if (responseMessage.toLowerCase().contains("InvalidTokenProvided".toLowerCase())) {
                            // an expired session logs a registered user out
                            if (sharedpreferences.getBoolean("REGISTERED", false)) {
                                Toast.makeText(CommunityActivity.this, getString(R.string.fb_session_expired), Toast.LENGTH_LONG).show();
                                logout(false);
                            }
                        }
                        // Any error falls back to the progress already stored in the local
                        // database.
                        communityProgress = quranDatabaseManager.getCommunityProgress();
                    } else {
                        Log.e(TAG, "Success");
                        // Only a successful reply is merged into the local read counts through
                        // syncData.
                        communityProgress = consumeAPIs.communityProgress;
                        if (communityProgress != null) {
                            syncData();
                        }
                    }
                    // Both paths render only a non-null result. Otherwise the progress bar stays
                    // visible, because only setFontAndValues hides it.
                    if (communityProgress != null) {
                        setFontAndValues();
                    }

                }
            };
            registerAppReceiver(mReceiver, intentFilter);

        } else {
            // No receiver is registered on this path, so onDestroy has nothing to unregister.
            communityProgress = quranDatabaseManager.getCommunityProgress();
            if (communityProgress != null) {
                setFontAndValues();
            }
        }
        Button button = (Button) findViewById(R.id.continue_reading);
        button.setTypeface(typefaceBold);

        // While AYA_DEFAULT_FONT is still 0, the button shows the start-reading label instead of
        // the label from the layout.
        if (sharedpreferences.getFloat("AYA_DEFAULT_FONT", 0) == 0) {
            button.setText(getString(R.string.start_reading));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group reference is cleared before reading starts, and this screen finishes
                // so that Back does not return to it.
                AppPreferences.setGroupReference(CommunityActivity.this, "");
                Intent i = new Intent(CommunityActivity.this, ReadingActivity.class);
                startActivity(i);
                CommunityActivity.this.finish();
            }
        });
        setAyaOfTheDay();
    }

    private void setAyaOfTheDay() {
        // The aya is chosen in order: a non-zero AYA_OF_THE_DAY value; otherwise Rand_Aya if
        // AYA_DATE equals the database's current date; otherwise a new random number.
        ayaNumber = sharedpreferences.getInt("AYA_OF_THE_DAY", 0);
        if (ayaNumber == 0) {
            String date = quranDatabaseManager.getDate();
            int rand_aya = sharedpreferences.getInt("Rand_Aya", 0);
            if (sharedpreferences.getString("AYA_DATE", "").equals(date) && rand_aya != 0) {
                ayaNumber = rand_aya;
            } else {

                Random r = new Random();
                // nextInt(6234) gives 0 to 6233, so ayaNumber ranges from 2 to 6235; a draw of 0
                // gives 2.
                ayaNumber = r.nextInt(6234) + 2;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("Rand_Aya", ayaNumber);
                editor.putString("AYA_DATE", date);
                // commit writes synchronously, so a call from onResume on the same date reuses
                // this number instead of drawing again.
                editor.commit();
                // Each new pick is also recorded in the database, with 0 and an empty string for
                // its other values.
                quranDatabaseManager.insertAyaOfTheDay(new AyaOfDay(ayaNumber, 0, date, ""));

            }
        }
        ayaText = (TextView) findViewById(R.id.ayaTextCommunity);
        userSettings = quranDatabaseManager.getUserSettings();
        Cursor aya = null;
        // Without user settings no row is queried, and the text views keep whatever text they
        // already held.
        if(userSettings!=null)
        aya = quranDatabaseManager.getAyaByNumber("mushaf_noor_e_huda", userSettings.getTranslation_name(), ayaNumber);
        if(aya!=null) {
            // The first row supplies the text, sura, aya and TE_text columns used below.
            aya.moveToFirst();
            ayaText.setText(aya.getString(aya.getColumnIndex("text")));
        }
        ayaText.setTypeface(noor_e_huda_font);
        TextView ayaTranslationText = (TextView) findViewById(R.id.ayaTranslationTextCommunity);
        translationText = ayaTranslationText;
        String suraName = "";
        TextView ayaRefrence = (TextView) findViewById(R.id.ayaReference);
        refrenceText = ayaRefrence;
        if(aya!=null) {
            int suraId = aya.getInt(aya.getColumnIndex("sura"));
            int ayaId = aya.getInt(aya.getColumnIndex("aya"));
            suraName = quranDatabaseManager.getSuraArabicName(suraId);
            ayaTranslationText.setText(aya.getString(aya.getColumnIndex("TE_text")));
            ayaRefrence.setText(suraName);
            ayaRefrence.setTypeface(noor_e_hira_font);
            // The reference reads the sura name, a colon, three spaces and the aya number, for
            // example "<name>:   5".
            ayaRefrence.setText(ayaRefrence.getText() + ":  " + " " + ayaId);
            // The cursor is closed here, only after every column has been read.
            aya.close();
        }
        // When no LANGUAGE is stored, the device language decides. Arabic hides the translation
        // and keeps the aya text visible.
        if (sharedpreferences.getString("LANGUAGE", Locale.getDefault().getLanguage()).equals("ar")) {
            ayaText.setVisibility(View.VISIBLE);
            ayaTranslationText.setVisibility(View.GONE);
        }
        // A final copy lets the click listener read the sura name.
        final String _suraName = suraName;
            ImageButton share = (ImageButton) findViewById(R.id.share_aya);
        Drawable drawable = share.getDrawable();
        // mutate gives this button its own drawable state, so the grey tint does not spread to
        // other users of the same image.
        drawable.mutate().setColorFilter(getResources().getColor(R.color.lightDarkGrey), PorterDuff.Mode.SRC_IN);
        share.setImageDrawable(drawable);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp is taken in GMT with English formatting, so the analytics label
                // does not depend on the device locale.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTimeInMillis(System.currentTimeMillis());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String date_time = formatter.format(calendar.getTime());
                // The shared text is the aya, the sura in parentheses, the translation and the
                // share message. The event is sent only when ShareAboutApp returns true.
                if (ShareAboutApp(ayaText.getText() + " - (" + _suraName + ")" + "\n\n" + translationText.getText() + "\n\n" + getString(R.string.share_message))) {
                    sendGAEvent("Sharing", "Ayat of the day: " + ayaNumber + " (" + date_time + ")");
                }

                // saveShare takes no arguments, so the share type 1 and the aya number are
                // committed to preferences just before it is called. This happens only when online
                // and a non-empty Token is stored.
                if (ConsumeAPIs.isNetworkAvailable(context) && sharedpreferences.getString("Token", "").length() > 0) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("SHARE_TYPE", 1);
                    editor.putInt("SHARE_NUMBER", ayaNumber);
                    editor.commit();
                    consumeAPIs.saveShare();
                }

            }
        });
        ImageView viewAll = (ImageView) findViewById(R.id.viewAll);
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CommunityActivity.this, AyatsOfDaysActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Fills the counts screen from communityProgress and then hides the loading bar. The caller
     * must ensure communityProgress is not null.
     */
    private void setFontAndValues() {
        TextView tv = (TextView) findViewById(R.id.communityProgress);
        tv.setTypeface(arial_bold_font);

        TextView tv1 = (TextView) findViewById(R.id.ayaOfTheDay);
        tv1.setTypeface(arial_bold_font);
        TextView tv2 = (TextView) findViewById(R.id.communityVerses);
        // getNumber must run right before each setText, because formatedNumber and Unit hold only
        // the latest count.
        getNumber(withSuffix(communityProgress.getCommunityVerses()));
        tv2.setText("" + formatedNumber);
        tv2.setTypeface(typefaceRegular);
        TextView tv3 = (TextView) findViewById(R.id.communityVersesText);
        tv3.setTypeface(typefaceRegular);
        tv3.setText(getString(R.string.verses, Unit));

        TextView tv4 = (TextView) findViewById(R.id.communityQurans);
        getNumber(withSuffix(communityProgress.getCommunityEvents()));
        tv4.setText("" + formatedNumber);
        tv4.setTypeface(typefaceRegular);

        TextView tv5 = (TextView) findViewById(R.id.communityQuransText);
        tv5.setTypeface(typefaceRegular);
        tv5.setText(getString(R.string.quran_in_progress, Unit));

        ImageView imageView = (ImageView) findViewById(R.id.readersCircle);
        getNumber(withSuffix(communityProgress.getReaders()));
        // A percentage of 100 always draws a full ring; only the text inside varies.
        circularImageBar(imageView, 100, "" + formatedNumber, Unit, getString(R.string.readers));
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Splits a withSuffix result such as "1.5 K" into formatedNumber "1.5" and the localized
     * thousand unit. A string with no space leaves Unit empty. An unknown suffix letter leaves
     * Unit at its previous value.
     */
    public void getNumber(String number) {
        if (number.contains(" ")) {
            String[] numbers = number.split(" ");
            formatedNumber = numbers[0];
            if (numbers[1].equals("K")) {
                Unit = getString(R.string.thousand);
            } else if (numbers[1].equals("M")) {
                Unit = getString(R.string.million);
            } else if (numbers[1].equals("G")) {
                Unit = getString(R.string.billion);
            } else if (numbers[1].equals("T")) {
                Unit = getString(R.string.trillion);
            } else if (numbers[1].equals("P")) {
                Unit = getString(R.string.quadrillion);
            } else if (numbers[1].equals("E")) {
                Unit = getString(R.string.quintillion);
            }
        } else {
            Unit = "";
            formatedNumber = number;
        }
        // strip a trailing ".0" of whole values
        if (formatedNumber.endsWith(".0")) {
            formatedNumber = formatedNumber.substring(0, formatedNumber.length() - 2);
        }
    }

    /**
     * Values under 1000 are returned as plain digits. Above that, exp is the power of 1000
     * reached, and the result is rounded to exp decimals, so K keeps one decimal and M keeps two.
     */
    public String withSuffix(long count) {
        String s = "";
        if (count < 1000) {
            s = "" + count;
        } else {
            // For 1500, log(1500)/log(1000) is about 1.06, so exp is 1 and the suffix is 'K'.
            int exp = (int) (Math.log(count) / Math.log(1000));
            double mul = Math.pow(10, exp);
            // For 1500: 1.5 × 10 = 15, rounded to 15, then divided by 10 gives 1.5, giving "1.5
            // K". For 2,345,678: exp is 2, 2.345678 × 100 rounds to 235, giving "2.35 M".
            double round = Math.round(count / Math.pow(1000, exp) * mul) / mul;
            s = String.valueOf(round) + " " + "KMGTPE".charAt(exp - 1);
        }
        return s;
    }


    private void circularImageBar(ImageView image, float percentage, String value, String unit, String text) {

        // Draws into a fixed 300-pixel square bitmap; every coordinate below assumes that size.
        Bitmap bg = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg); // defines bg as your canvas

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // draws the background circle for the bar
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#f0efeb")); // color of the background circle
        p.setStrokeWidth(10);
        p.setStyle(Paint.Style.STROKE);
        // diameter holds 150, half the height, so the circle has radius 140 around the centre
        // (150,150).
        int diameter = height / 2;

        canvas.drawCircle(width / 2, height / 2, diameter - 10, p);

        // drawing the progress arc
        p.setColor(Color.parseColor("#3ab5b2")); // color of the progress arc
        p.setStrokeWidth(10);
        p.setStyle(Paint.Style.FILL);
        RectF rect = new RectF();
        p.setStyle(Paint.Style.STROKE);

        // These bounds also give radius 140 around (150,150), so the arc sits exactly on the grey
        // circle.
        rect.set(10.0f, 10.0f, 290.0f, 290.0f); // bounds matching the background circle
        float angle = 360 * percentage / 100;
        // The sweep starts at 270 degrees, the top, and runs clockwise by 3.6 degrees per percent.
        canvas.drawArc(rect, 270, angle, false, p);

        // drawing the value text above everything else
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint
                .setColor(Color.parseColor("#615e4b"));
        textPaint.setTextSize(70);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typefaceRegular);
        // The value is drawn at size 70, centred 10 pixels below the middle.
        canvas.drawText(value, 150, (height / 2) + 10,
                textPaint);
        textPaint.setTypeface(typefaceRegular);
        textPaint.setColor(getResources().getColor(R.color.lightDarkGrey));
        textPaint.setTextSize(28);

        // With no unit, the label takes the unit's line, 55 pixels below the middle. Otherwise the
        // unit takes that line and the label moves to 90 pixels below.
        if (unit.equals(""))
            canvas.drawText(text, width / 2, (height / 2) + 55,
                    textPaint);
        else {
            canvas.drawText(unit, width / 2, (height / 2) + 55,
                    textPaint);
            canvas.drawText(text, width / 2, (height / 2) + 90,
                    textPaint);
        }

        image.setImageBitmap(bg);
    }

    private void syncData() {
        // Adds the server's user verses to the offline reads and stores the sum only when it
        // exceeds the local total, so the count never decreases here.
        int numberOfReads = quranDatabaseManager.getReadAyasTotal();
        int communityReads = quranDatabaseManager.getReadAyasOffline();
        int userReads = communityReads + communityProgress.getUserVerses();
        int level = quranDatabaseManager.getUserLevel();
        if (numberOfReads < userReads) {
            quranDatabaseManager.updateUserReadVerses(userReads);
            if (userReads > 300) {
                // Above 300 reads, each further 100 adds a level on top of 5. For 760 reads,
                // 460/100 + 5 = 9.6, which is floored to 9.
                int l = (int) Math.floor(((userReads - 300) / 100.0f) + 5);
                // A level is recorded only when it is above 5 and above the current level. 301 to
                // 399 reads give 5 and record nothing.
                if (l > 5 && l > level) {
                    // total is the read count at which level l begins; level 9 begins at 4 × 100 +
                    // 300 = 700.
                    int total = (l - 5) * 100 + 300;
                    quranDatabaseManager.insertLevel(l, total);
                }
            }
        }
    }

}
