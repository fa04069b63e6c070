/*
 * Shared base for the app's screens. It owns the static QuranDatabaseManager, location permission
 * and GPS setup, the navigation buttons, and checks that turn stored progress into notifications.
 * Each onCreate replaces the static database manager, so subclasses read it only after calling
 * super.onCreate. Subclasses must call initView, which creates the GPS tracker that
 * onRequestPermissionsResult later uses; they may then adjust the buttons it wires. The
 * notification checks compare database values with SharedPreferences flags, so each message
 * appears once per change or per day.
 */
package com.solriren.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;

import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.GPSTracker;
import com.solriren.utils.AppPreferences;
import com.solriren.utils.Utils;

public abstract class BaseActivity extends BaseMenuActivity {
    /**
     * Request codes for the permission dialog; LOCATION_REQUEST is 1338, though the result handler
     * below ignores the code.
     */
    private static final int INITIAL_REQUEST = 1337;
    private static final int LOCATION_REQUEST = INITIAL_REQUEST + 1;
    private static String TAG = BaseActivity.class.getSimpleName();
    private static final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    protected ImageButton buttonUser, buttonGlobe, buttonReading, groups;
    public BroadcastReceiver mReceiver;
    /**
     * Static and shared by every screen; each onCreate below overwrites it with a manager built on
     * the newest activity.
     */
    public static QuranDatabaseManager quranDatabaseManager;
    public ConsumeAPIs consumeAPIs;
    GPSTracker gpsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quranDatabaseManager = new QuranDatabaseManager(BaseActivity.this);


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public BaseActivity getExtendingActivity() {

        return getExtendingBaseActivity();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores the request code and grant results and checks the permission again; gpsTracker
        // is created in initView, which must have run first.
        if (canAccessLocation()) {
            gpsTracker.getLocation();
        }
    }

    private boolean canAccessLocation() {
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    // Only reports a granted permission on runtime-permission devices (API 23+)
    private boolean hasPermission(String perm) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PackageManager.PERMISSION_GRANTED == checkSelfPermission(
                perm));
    }

    protected void initView() {
        gpsTracker = new GPSTracker(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when the permission is missing; the answer arrives in
            // onRequestPermissionsResult.
            if (!canAccessLocation()) {
                requestPermissions(LOCATION_PERMS, LOCATION_REQUEST);
            }
        } else {
            // Below API 23 the settings alert is shown at most once, since the flag is committed
            // before the alert and never reset in this class.
            if (!gpsTracker.getIsGPSTrackingEnabled() && !sharedpreferences.getBoolean("LoctionNotificationShown", false)) {
                SharedPreferences.Editor editor1 = sharedpreferences.edit();
                editor1.putBoolean("LoctionNotificationShown", true);
                editor1.commit();
                gpsTracker.showSettingsAlert();
            }
        }

        // Subclasses that call super.initView can replace these listeners afterwards, because the
        // buttons are assigned here.
        buttonGlobe = findViewById(R.id.homePage);
        buttonGlobe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BaseActivity.this, CommunityActivity.class);
                startActivity(i);

            }
        });

        groups = findViewById(R.id.groups);
        groups.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BaseActivity.this, GroupsActivity.class);
                startActivity(i);

            }
        });

        buttonReading = findViewById(R.id.readingPage);
        buttonReading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the stored group reference before opening the reading screen from the
                // navigation buttons.
                AppPreferences.setGroupReference(BaseActivity.this, "");
                Intent i = new Intent(BaseActivity.this, ReadingActivity.class);
                startActivity(i);

            }
        });

        buttonUser = findViewById(R.id.userPage);
        buttonUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(BaseActivity.this, UserPlanTrackActivity.class);
                startActivity(i);

            }
        });

    }




    public void checkRegisterNotification() {
        // The register screen opens once each time the flag is raised, because the flag is reset
        // right after the launch.
        boolean showRegister = sharedpreferences.getBoolean("SHOW_REGISTER", false);
        if (showRegister) {
            Intent i = new Intent(this, RegisterActivity.class);
            startActivityForResult(i, Utils.REGISTER_REQUEST_CODE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("SHOW_REGISTER", false);
            editor.commit();
        }
    }

    public void checkLevelNotification() {
        // Read the level until two consecutive reads agree
        int level = quranDatabaseManager.getUserLevel();
        while (level != quranDatabaseManager.getUserLevel()) {
            level = quranDatabaseManager.getUserLevel();
        }

        // The last announced level is stored under Level, with a default of 0. For example, if 2
        // is stored and 3 is read, it saves 3 and shows the level message; equal values show
        // nothing.
        int showLevel = sharedpreferences.getInt("Level", 0);
        if (showLevel != level) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("Level", level);
            editor.commit();

            String Message = getString(R.string.level_achieved, level);
            displayNotification(Message);
        }
    }

    public void checkDailyTargetNotification() {
        String date = quranDatabaseManager.getDate();
        // Announces at most once per date. TargetDate is saved only once the target is completed,
        // so an unfinished target is checked again on later calls that day.
        String savedDate = sharedpreferences.getString("TargetDate", "");
        if (!savedDate.equals(date)) {
            if (quranDatabaseManager.isDailyTargetCompleted()) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("TargetDate", date);
                editor.commit();
                String Message = getString(R.string.daily_target_achieved);
                displayNotification(Message);
            }
        }
    }

    public void registerDevice() {
        String latitude = sharedpreferences.getString("latitude", "");
    }

    /**
     * Implemented by each screen to return itself, backing getExtendingActivity.
     */
    public abstract BaseActivity getExtendingBaseActivity();

    @Override
    public void onBackPressed() {
        // With the drawer closed, back sends the whole task to the background instead of finishing
        // this activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

}
