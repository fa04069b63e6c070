/*
 * Single shared entry point for stored group notifications, delegating to AppPreferences with a
 * static application context. The context is only set by getInstance, so it must be called before
 * the other methods. Counts and lists are looked up per group reference, saving takes a JSON
 * string, and reset empties the stored array.
 */
package com.solriren.helperClasses;

import android.content.Context;
import android.preference.PreferenceManager;

import com.solriren.data.models.GroupNotification;
import com.solriren.utils.AppPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QforNotificationManager {

    private static Context c;
    private static QforNotificationManager INSTANCE = null;
    /**
     * Read by getAllNotifications, which falls back to preferences while it is null.
     */
    private static ArrayList notifications;

    /**
     * Every call replaces the shared context with the application context of the latest call, so
     * no activity is kept alive by this static field.
     */
    public static QforNotificationManager getInstance(Context _c){
        c = _c.getApplicationContext();
        if(INSTANCE!=null)
            return INSTANCE;

        else{
            INSTANCE = new QforNotificationManager();
            return INSTANCE;
        }
    }

    /**
     * Returns the stored count for one group, read from AppPreferences with the shared context.
     */
    public int getNotificationsCount(String group_reference){
        return AppPreferences.getNotificationCount(c, group_reference);
    }

    public ArrayList<GroupNotification> getAllNotifications(String group_reference){
        // While the cached list is null, each call reads the group's notifications from
        // preferences again.
        if(notifications==null){
            return (ArrayList) AppPreferences.getAllNotifications(c, group_reference);
        }
        return notifications;
    }

    public void saveNotification(String notification){

        try {
            // The text must be a JSON object; malformed input only prints a stack trace and
            // nothing is stored.
            AppPreferences.putNotification(c, new JSONObject(notification));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reset(){
        // Writes an empty JSON array under notificationsArray in the default shared preferences;
        // commit writes it before returning.
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit()
                .putString("notificationsArray", new JSONArray().toString())
                .commit();
    }
}
