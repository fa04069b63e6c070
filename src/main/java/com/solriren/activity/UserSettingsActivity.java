/*
 * Shows and edits the reader's settings screen: interface language, notification frequency, Arabic
 * preview size, sajda and transliteration toggles, translation choice, and mushaf with its font.
 * onCreate reads the user row from QuranDatabaseManager and values from sharedpreferences, fills
 * each widget, and only then attaches the listeners, so filling a widget does not call its
 * listener directly. Spinners still report their first selection once after layout, and the
 * language and font listeners ignore that report by comparing it with the current value. Most
 * changes go through setSetting, which writes one column with sync reset to 0 and reloads
 * userSettings. Picking a translation first needs storage write permission, then a dialog or an
 * UpdateTranslationName event updates the table and the spinner label.
 */
package com.solriren.activity;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.QforCallBack;
import com.solriren.data.models.UpdateTranslationName;
import com.solriren.data.models.UserInfo;
import com.solriren.data.models.UserSettings;
import com.solriren.dialogs.QforTranslationsDialog;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppPreferences;
import com.solriren.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class UserSettingsActivity extends BaseMenuActivity {
    ArrayAdapter<String> languagesAdapter, notiFrequencyAdapter;
    Spinner languages, notifications;
    RadioButton mushaf;
    ToggleButton sajda, transliteration;
    Spinner translation;
    private TextView tvTextEnglish, tvTextArabic;
    private UserSettings userSettings;
    private boolean onetime = true;

    private static final String TAG = "UserSettingsActivity";
    ArrayAdapter<String> madniFontAdapter, arabicFontAdapter;

    private SeekBar fontSeek;
    private Spinner fontFamily;
    /**
     * Index of the chosen entry in fontFamily. The font listener compares every reported position
     * against it, so it must equal the spinner's selection before that listener first fires.
     * Otherwise the callback after layout would overwrite FONT and mushaf_id.
     */
    int font = 1;

    protected QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(this);

    //event bus variable
    private EventBus bus = EventBus.getDefault();

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_user_settings);
        super.onCreate(savedInstanceState);
        // register event bus
        bus.register(this);

        ImageView back = (ImageView) findViewById(R.id.third_icon);
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Adapter to handle language spinner's entries
        languagesAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, getResources().getStringArray(R.array.languages));

        // Adapter to handle notifications spinner's entries
        notiFrequencyAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, getResources().getStringArray(R.array.notifications_frequency));

        madniFontAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
                getResources().getStringArray(R.array.madni_fonts));

        arabicFontAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
                getResources().getStringArray(R.array.arabic_fonts));

        TextView tv = (TextView) findViewById(R.id.userName);
        ImageView imageView__userImg = (ImageView) findViewById(R.id.userImg);

        UserInfo mUser = quranDatabaseManager.getUserInfo();
        // The name and picture appear only for a registered user whose stored name is not null;
        // otherwise the layout's defaults stay. Picasso shows user1 while loading and also when
        // the load fails.
        if (sharedpreferences.getBoolean("REGISTERED", false) && mUser.getName()!=null) {
            tv.setText(mUser.getName());
            Picasso.with(this).load(mUser.getPicture_path()).placeholder(R.drawable.user1).fit().error(R.drawable.user1).into(imageView__userImg);
        }

        // Font Size
        userSettings = quranDatabaseManager.getUserSettings();

        tvTextArabic = (TextView) findViewById(R.id.textArabic);
        tvTextEnglish = (TextView) findViewById(R.id.textEnglish);
        tvTextArabic.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/noorehira.ttf"));

        // On the first run TRANS_DEFAULT_FONT is still 0, so the layout's own pixel sizes of both
        // preview texts are stored as base sizes and the Arabic text is left unchanged. On later
        // runs the Arabic size is the base plus the stored font_size. For example, a base of 48px
        // and font_size 10 give 58px.
        if (sharedpreferences.getFloat("TRANS_DEFAULT_FONT", 0) != 0) {
            tvTextArabic.setTextSize(COMPLEX_UNIT_PX, userSettings.getFont_size() + sharedpreferences.getFloat("AYA_DEFAULT_FONT", 0));
        } else {
            sharedpreferences.edit().putFloat("TRANS_DEFAULT_FONT", tvTextEnglish.getTextSize()).commit();
            sharedpreferences.edit().putFloat("AYA_DEFAULT_FONT", tvTextArabic.getTextSize()).commit();
        }

        fontSeek = ((SeekBar) findViewById(R.id.font_seekBar));
        // The progress is set before the listener is attached, so loading the stored value does
        // not write it back to the table.
        fontSeek.setProgress(userSettings.getFont_size());
        fontSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of the bar writes font_size at once, not only when the drag ends. The
                // preview uses the same rule as onCreate: the stored base plus progress, in
                // pixels.
                setSetting("font_size", seekBar.getProgress());
                tvTextArabic.setTextSize(COMPLEX_UNIT_PX, sharedpreferences.getFloat("AYA_DEFAULT_FONT", 0) + seekBar.getProgress());
            }
        });

        languages = (Spinner) findViewById(R.id.languages);
        languages.setAdapter(languagesAdapter);
        notifications = (Spinner) findViewById(R.id.spNotifications);
        notifications.setAdapter(notiFrequencyAdapter);
        // The drop-down offset is applied only above KitKat. It is 42dp converted to pixels so
        // that the list opens below the spinner.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            languages.setDropDownVerticalOffset(Utils.dpToPx(this, 42));
            notifications.setDropDownVerticalOffset(Utils.dpToPx(this, 42));
        }

        // Maps the stored language code, or the device language when none is stored, to spinner
        // rows 0 to 4. Any other code selects row 0, English.
        languageToLoad = sharedpreferences.getString("LANGUAGE", Locale.getDefault().getLanguage());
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
        // Language setting
        languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Each branch calls setLocale only when the row differs from languageToLoad. This
                // makes the callback after layout do nothing for the five known codes. With a code
                // such as "fr", row 0 was selected above, so that first callback calls
                // setLocale("en").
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

        //adding item selected listener to change notifictaion type
        notifications.setSelection(AppPreferences.getShowNotificationType(this));

        notifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ConsumeAPIs consumeAPIs = new ConsumeAPIs(UserSettingsActivity.this);
                // A change is kept only while a network is available. When it is, the position is
                // stored locally, the user row is marked with sync 0, and the new frequency is
                // sent to the server. This also happens for the callback after layout, which
                // resends the stored value.
                if(consumeAPIs.isNetworkAvailable(UserSettingsActivity.this)){
                    // update local preferences
                    AppPreferences.setShowNotificationType(UserSettingsActivity.this,pos);

                    ContentValues cv = new ContentValues();
                    cv.put("sync", 0);

                    quranDatabaseManager.updateUserSetting(cv);

                    updateNotificationsFrequencyOnServer(pos);
                }else {
                    // Offline, the spinner is put back to the stored type and a toast is shown.
                    // The callback caused by that reset has pos equal to the stored type, so it
                    // shows no second toast.
                    if(AppPreferences.getShowNotificationType(UserSettingsActivity.this)!=pos) {
                        notifications.setSelection(AppPreferences.getShowNotificationType(UserSettingsActivity.this));
                        Toast.makeText(UserSettingsActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        sajda = (ToggleButton) findViewById(R.id.sajda_check);
        // The toggle starts unchecked and is checked only for a stored value of 1. Clicks store 1
        // or 0 to match the new checked state.
        if (userSettings.getSajda_indication() == 1) {
            sajda.setChecked(true);
        }
        sajda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sajda.isChecked()) {
                    setSetting("sajda_indications", 1);
                } else {
                    setSetting("sajda_indications", 0);
                }

            }
        });

        // selected translation name
        translation = (Spinner) findViewById(R.id.translations);



        // The spinner holds one entry, the current translation's display name. When translation is
        // disabled it is replaced by the translations array, with row 0 shown.
        ArrayAdapter<String> first = new ArrayAdapter<String>(this, R.layout.spinner_item,
                new String[]{userSettings.getTranslation_display_name()});


        translation.setAdapter(first);
        translation.setSelection(0);
        if(userSettings.getTranslation_enable()==0)
        {
            translation.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.translations)));
            translation.setSelection(0);
        }

        //checking storage write permission
        translation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns true for every touch, so the spinner's own drop-down never
                // opens. A press instead starts the permission check with request code 9, which
                // leads to showTranslationsDialog once the permission is granted.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkGrantPermission("android.permission.WRITE_EXTERNAL_STORAGE", 9);
                }
                return true;
            }
        });


        // Only the drop-down rows use the platform layout; the closed spinners keep spinner_item.
        madniFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arabicFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notiFrequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fontFamily = (Spinner) findViewById(R.id.fonts);
        // selected mushaf
        if (userSettings.getMushaf_name().equals("mushaf_arabic")) {
            // The Arabic mushaf gets the Arabic font list. Any other mushaf name is treated as
            // madni and gets the madni list.
            mushaf = (RadioButton) findViewById(R.id.mushaf_arabic);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                fontFamily.setDropDownVerticalOffset(Utils.dpToPx(this, 30));
            }
            fontFamily.setAdapter(arabicFontAdapter);
            // Its one font is at position 0, so the callback after layout writes nothing.
            font = 0;
        } else {
            mushaf = (RadioButton) findViewById(R.id.mushaf_madni);

            fontFamily.setAdapter(madniFontAdapter);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                fontFamily.setDropDownVerticalOffset(Utils.dpToPx(this, 30));
            }

            // Maps the stored mushaf name to a row of the madni list: mushaf_noor_e_huda to 0,
            // mushaf_madni to 1, and any other name to 2. setMushaf uses the reverse of this
            // mapping.
            if (userSettings.getMushaf_name().equals("mushaf_noor_e_huda")) {
                font = 0;
            } else if (userSettings.getMushaf_name().equals("mushaf_madni")) {
                font = 1;
            } else
                font = 2;
            fontFamily.setSelection(font);

        }
        // Marks the radio button of the current mushaf and colors it lightTeal.
        // onRadioButtonClicked later sets it back to black when the other button is chosen.
        mushaf.setChecked(true);
        mushaf.setTextColor(ContextCompat.getColor(this, R.color.lightTeal));

        fontFamily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The selected label, not pos, decides the font. For example, a label ending in
                // "3" gives font 2, and setMushaf then stores mushaf_id 3. A label whose last
                // character is not a digit makes parseInt throw NumberFormatException.
                String string = fontFamily.getSelectedItem().toString();
                // In either branch the initial selection equals font, so the callback Android
                // fires once after layout writes nothing. Only a real change stores FONT and
                // mushaf_id.
                if (pos != font) {
                    // the font number is the last character of the entry label
                    font = Integer.parseInt(string.substring(string.length() - 1)) - 1;
                    // FONT is written to the preferences first; then mushaf_id is derived from the
                    // same font value.
                    setFont();
                    setMushaf();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


        // transliteration setting
        transliteration = (ToggleButton) findViewById(R.id.transliteration_check);
        // The toggle is checked only for a stored value of 1; clicks store 1 or 0 to match.
        if (userSettings.getTransliteration_enable() == 1) {
            transliteration.setChecked(true);
        }
        transliteration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transliteration.isChecked()) {
                    setSetting("transliteration_enable", 1);
                } else {
                    setSetting("transliteration_enable", 0);
                }

            }
        });

        //  Pause indication heading click handling
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_pause_indication_heading);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PauseMarksActivity(UserSettingsActivity.this);
            }
        });

        //  Sajda indication heading click handling
        RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.sajdahs_heading);
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SajdasActivity(UserSettingsActivity.this);
            }
        });
    }


    /**
     * This method updates notification frequency on server
     * @param pos which is a belonging idx.
     */
    private void updateNotificationsFrequencyOnServer(int pos){
        // update server preferences with new notification type
        // for pos
        // 0 -> On
        // 1 -> Daily
        // 2 -> Weekly
        // 3 -> OFF
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Maps the spinner position to the server's setting: 0 is "on", 1 "daily", 2 "weekly", and
        // any other value "off". sharedpreferences is reloaded from the default preferences above,
        // so the location and UDID read below come from that file.
        ConsumeAPIs registerApis =null;
        if(pos == 0) {
            registerApis = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.NOTIFICATIONS_SETTING, "on");

        }else if(pos == 1){
            registerApis = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.NOTIFICATIONS_SETTING, "daily");
        }else if(pos == 2) {
            registerApis = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.NOTIFICATIONS_SETTING, "weekly");
        }else {
            registerApis = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.NOTIFICATIONS_SETTING, "off");

        }
        // Network availability is checked again before sending. Missing latitude, longitude or
        // UDID are sent as empty strings.
        if(registerApis.isNetworkAvailable(this))
            registerApis.registerDevice(sharedpreferences.getString("latitude",""),sharedpreferences.getString("longitude",""),sharedpreferences.getString("UDID",""));

    }


    /**
     * Mushaf font selection radio button, clicks handling
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.mushaf_madni:
                if (checked) {
                    // Acts only when the stored mushaf is Arabic, so clicking the already selected
                    // madni button changes nothing. mushaf_id 4 is the same id setMushaf gives
                    // font 0. Replacing the adapter leaves the spinner on row 0, and font is still
                    // 0 from the Arabic branch, so the font listener writes nothing more.
                    if (userSettings.getMushaf_name().equals("mushaf_arabic")) {
                        setSetting("mushaf_id", 4);
                        fontFamily.setAdapter(madniFontAdapter);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            fontFamily.setDropDownVerticalOffset(Utils.dpToPx(this, 30));
                        }
                        // The previously marked button is set back to black before mushaf points
                        // at the clicked one.
                        mushaf.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                        ((RadioButton) view).setTextColor(ContextCompat.getColor(this, R.color.lightTeal));
                        mushaf = (RadioButton) view;

                    }
                }
                break;
            case R.id.mushaf_arabic:
                if (checked) {
                    // Switching to Arabic stores mushaf_id 2 and resets font to 0. FONT is saved
                    // directly with setFont, because the new adapter's row 0 equals font and so
                    // the font listener will not save it.
                    if (!userSettings.getMushaf_name().equals("mushaf_arabic")) {
                        setSetting("mushaf_id", 2);
                        fontFamily.setAdapter(arabicFontAdapter);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            fontFamily.setDropDownVerticalOffset(Utils.dpToPx(this, 30));
                        }
                        font = 0;
                        ((RadioButton) view).setTextColor(ContextCompat.getColor(this, R.color.lightTeal));
                        setFont();
                        mushaf.setTextColor(ContextCompat.getColor(this, android.R.color.black));
                        ((RadioButton) view).setTextColor(ContextCompat.getColor(this, R.color.lightTeal));
                        mushaf = (RadioButton) view;
                    }
                }
                break;


        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Choosing this same screen from the drawer only closes the drawer instead of opening it
        // again.
        if (id == R.id.user_settings) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return super.onNavigationItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //What to do on back clicked
        switch (id) {
            // After onBackPressed, the home case falls through to the user_settings case, so both
            // return true.
            case android.R.id.home:
                onBackPressed();
            case R.id.user_settings:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * To update settings in the table
     */
    void setSetting(String settingField, int settingValue) {
        // RESULT_OK is set on every change so the caller can see that settings were edited. Every
        // write also resets sync to 0. userSettings is then read again, so that later checks such
        // as getMushaf_name in onRadioButtonClicked see the table as just written.
        setResult(RESULT_OK);
        ContentValues cv = new ContentValues();
        cv.put(settingField, settingValue);
        cv.put("sync", 0);

        quranDatabaseManager.updateUserSetting(cv);
        userSettings = quranDatabaseManager.getUserSettings();
    }

    /**
     * To change mushaf font
     */
    void setFont() {
        // Stores the current font index under FONT with a synchronous commit, and also marks the
        // result as OK.
        setResult(RESULT_OK);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("FONT", font);
        editor.commit();
    }

    /**
     * To update mushaf in the table
     */
    void setMushaf() {
        int mushaf;
        // Turns the font index back into a mushaf id: 0 gives 4, 1 gives 1, 2 gives 3, and any
        // other value gives 2.
        if (font == 0) {
            mushaf = 4;
        } else if (font == 1) {
            mushaf = 1;
        } else if (font == 2)
            mushaf = 3;
        else
            mushaf = 2;

        setSetting("mushaf_id", mushaf);

    }

    @Override
    public BaseActivity getExtendingActivity() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate, so events are no longer delivered to a destroyed
        // activity.
        bus.unregister(this);
    }


    @Subscribe
    public void onEventMainThread(final UpdateTranslationName event)
    {
        // With a plain @Subscribe, EventBus calls this method on the posting thread, so the table
        // writes and the spinner change are moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Translation is enabled before its id is stored. Each call goes through
                // setSetting, so userSettings is reloaded twice.
                setSetting("translation_enable", 1);
                setSetting("translations_id", event.getTranslationId());

                translation.setAdapter(new ArrayAdapter<String>(UserSettingsActivity.this, R.layout.spinner_item,
                        new String[]{event.getTranslationName()}));
                translation.setSelection(0);
            }
        });

    }

    /**
     * This method checks if app has given permission
     *
     * @param permissionString which shows the actual mapped string.
     * @param permissionRequestCode which shows the actual requested code for which the permission is demanded.
     */
    public void checkGrantPermission(final String permissionString, final int permissionRequestCode) {
        // Both branches below ask for the permission again, and the answer arrives in
        // onRequestPermissionsResult. The dialog opens straight away only when the permission is
        // already granted.
        if (ContextCompat.checkSelfPermission(UserSettingsActivity.this, permissionString) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(UserSettingsActivity.this,
                    permissionString)) {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(UserSettingsActivity.this,
                        new String[]{permissionString},
                        permissionRequestCode);
            } else {
                // Denied before: there is no explanation to show here, so it is requested again.
                ActivityCompat.requestPermissions(UserSettingsActivity.this,
                        new String[]{permissionString},
                        permissionRequestCode);
            }
        } else {
            // Permission has already been granted
            showTranslationsDialog();
        }

    }

    /**
     * After checking write permission show translations
     */
    private void showTranslationsDialog() {
        new QforTranslationsDialog(UserSettingsActivity.this, getString(R.string.select_translation), new QforCallBack() {
            @Override
            public void onResponse(int translationIdx) {
                // Index 0 switches translation off and leaves translations_id unchanged. Any other
                // index switches it on and stores that index as the id.
                if (translationIdx == 0) {
                    setSetting("translation_enable", 0);
                } else {
                    setSetting("translation_enable", 1);
                    setSetting("translations_id", translationIdx);
                }
            }

            @Override
            public void onResponse(String translationText) {
                // An empty text brings back the stored display name, read from the userSettings
                // that setSetting has just reloaded. Otherwise the returned text is shown as the
                // single entry.
                if (translationText.equalsIgnoreCase("")) {
                    translation.setAdapter(new ArrayAdapter<String>(UserSettingsActivity.this, R.layout.spinner_item,
                            new String[]{userSettings.getTranslation_display_name()}));
                    translation.setSelection(0);
                } else {
                    translation.setAdapter(new ArrayAdapter<String>(UserSettingsActivity.this, R.layout.spinner_item,
                            new String[]{translationText}));
                    translation.setSelection(0);
                }

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 9: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    showTranslationsDialog();

                }
                return;
            }
        }
    }
}
