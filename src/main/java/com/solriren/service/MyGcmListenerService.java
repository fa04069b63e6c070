/*
 * Handles incoming push messages. Group messages must pass a per-group preference check and an age
 * check of at most five whole days; they are then counted, saved as JSON through the notification
 * store and shown. Messages with no group reference go straight to display. showNotification
 * builds the system notification. For the aya-of-the-day type it treats the message as an aya
 * number, records it, and shows the aya text instead. Tapping opens the group screen or the
 * community screen, built by the two intent helpers.
 */
package com.solriren.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.solriren.R;
import com.solriren.activity.CommunityActivity;
import com.solriren.activity.GroupsActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.AyaOfDay;
import com.solriren.data.models.GroupNotification;
import com.solriren.data.models.UserSettings;
import com.solriren.helperClasses.QforNotificationManager;
import com.solriren.utils.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class MyGcmListenerService extends GcmListenerService {

    public static final String GCM_KEY = "YOUR_GCM_SENDER_ID";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // A non-empty group reference whose preference check fails matches neither branch, so the
        // message is dropped. n-time must be a numeric millisecond timestamp; otherwise parseLong
        // throws NumberFormatException.
        if (data.getString("group-reference") != null && !data.getString("group-reference").equalsIgnoreCase("") && AppPreferences.shouldShowNotification(this.getApplicationContext(), data.getString("group-reference"))) {
            long notiTime = Long.parseLong(data.getString("n-time"));

            // Whole days since the push: up to 5 passes, a push of a month ago does not.
            if ((System.currentTimeMillis() - notiTime) / (24 * 60 * 60 * 1000) <= 5) {
                // Counting and saving happen here even when showNotification later declines to
                // post. A push three days old is stored and counted, but it is past the one-day
                // limit there and never appears in the tray.
                AppPreferences.incrementNotificationCount(this.getApplicationContext(), data.getString("group-reference"));
                GroupNotification groupNotification = new GroupNotification();
                groupNotification.setGroupReference(data.getString("group-reference"));
                groupNotification.setMessage(data.getString("message"));
                groupNotification.setTitle(data.getString("title"));
                groupNotification.setBadge(data.getString("badge"));
                groupNotification.setType(data.getString("type"));
                groupNotification.setTime(data.getString("n-time"));
                QforNotificationManager.getInstance(this.getApplicationContext()).saveNotification(new Gson().toJson(groupNotification));
                showNotification(this.getApplicationContext(), data);
            }
        } else if (data.getString("group-reference") == null || data.getString("group-reference").equalsIgnoreCase("")) {
            // Ungrouped messages skip the age check, counting and saving here, but
            // showNotification still applies its own one-day limit.
            showNotification(this.getApplicationContext(), data);
        }
    }

    private void showNotification(Context context, Bundle data) {
        if (data != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_q_white);
            builder.setContentTitle(data.getString("title"));
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);


            QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(context);
            UserSettings userSettings = quranDatabaseManager.getUserSettings();
            // For this type the message carries an aya number, which is parsed several times
            // below; non-numeric text throws NumberFormatException. The number is written to
            // preferences and the database before the age check at the end, so it is recorded even
            // if no notification is posted.
            if (data.getString("type") != null && data.getString("type").equalsIgnoreCase("AyaOfTheDay")) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("AYA_OF_THE_DAY", Integer.parseInt(data.getString("message")));
                String date = quranDatabaseManager.getDate();
                quranDatabaseManager.insertAyaOfTheDay(new AyaOfDay(Integer.parseInt(data.getString("message")), 1, date, ""));
                editor.commit();
                // The aya text comes from the table named by the user's mushaf setting, and the
                // translation comes from the translation setting, so userSettings must be non-null
                // here.
                String ayaText = quranDatabaseManager.getAyahTextByTable(Integer.parseInt(data.getString("message")), userSettings.getMushaf_name());
                GroupNotification groupNotification = new GroupNotification();
                groupNotification.setMessage(ayaText);
                groupNotification.setTitle(data.getString("title"));
                groupNotification.setBadge(data.getString("badge"));
                groupNotification.setType(data.getString("type"));
                groupNotification.setTime(data.getString("n-time"));
                groupNotification.setTranslation(quranDatabaseManager.getAyahTextByTable(Integer.parseInt(data.getString("message")), userSettings.getTranslation_name()));
                builder.setContentText(ayaText);
                QforNotificationManager.getInstance(this.getApplicationContext()).saveNotification(new Gson().toJson(groupNotification));
            } else {
                builder.setContentText(data.getString("message"));
            }
            // The saved aya entry above carries no group reference, so the branch depends only on
            // the incoming bundle.
            if (data.getString("group-reference") != null && !data.getString("group-reference").equalsIgnoreCase("")) {
                // Every pending intent uses request code 0. The action that each helper sets from
                // the current time makes each intent differ, so a new tap target is not matched to
                // an earlier one-shot pending intent.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, getGroupScreen(data), PendingIntent.FLAG_ONE_SHOT));
            } else {
                builder.setContentIntent(PendingIntent.getActivity(context, 0, getHomeScreen(data), PendingIntent.FLAG_ONE_SHOT));
            }
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setAutoCancel(true);
            // Only notify for messages sent within the last day
            if ((System.currentTimeMillis() - Long.parseLong(data.getString("n-time"))) < (24 * 60 * 60 * 1000)) {
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id is drawn from 1 to 99. If it equals the id of a notification still shown,
                // the new one replaces that notification.
                mNotifyManager.notify(getRandom(1, 100), builder.build());
            }
        }
    }

    /**
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     * @return the intent opening the group screen, or null if there is no group reference
     */
    private Intent getGroupScreen(Bundle data) {
        // This returns null when there is no group reference; its only caller checks for one
        // first.
        Intent i = null;
        if (data.getString("group-reference") != null && !data.getString("group-reference").equalsIgnoreCase("")) {
            i = new Intent(getApplicationContext(), GroupsActivity.class);
            i.putExtra("group_reference", data.getString("group-reference"));
            i.putExtra("ga_notification_category", "Notification");
            i.putExtra("ga_notification_action", data.getString("title"));
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            now.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // The label is the message followed by the current GMT time in parentheses, formatted
            // as year-month-day and 24-hour time.
            i.putExtra("ga_notification_label", data.getString("message") + " (" + sdf.format(now.getTime()) + ")");
            i.setAction(System.currentTimeMillis() + "");
        }
        return i;
    }

    private Intent getHomeScreen(Bundle data) {
        // This sets the same extras as the group intent except the group reference, and it opens
        // the community screen.
        Intent i = new Intent(getApplicationContext(), CommunityActivity.class);
        i.putExtra("ga_notification_category", "Notification");
        i.putExtra("ga_notification_action", data.getString("title"));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        now.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        i.putExtra("ga_notification_label", data.getString("message") + " (" + sdf.format(now.getTime()) + ")");
        i.setAction(System.currentTimeMillis() + "");
        return i;
    }

    private int getRandom(int minval, int maxval) {
        Random r = new Random();
        // nextInt(max - min) yields 0 to max-min-1, so getRandom(1, 100) returns 1 to 99. maxval
        // must exceed minval, or nextInt throws IllegalArgumentException.
        return r.nextInt(maxval - minval) + minval;
    }
}
