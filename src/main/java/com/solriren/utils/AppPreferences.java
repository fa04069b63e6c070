/*
 * Wraps the app's default SharedPreferences behind static getters and setters, each pairing an
 * AppConstants key or a literal one with a default that is returned when nothing is stored. Every
 * write uses commit(), which saves before returning, so callers on the main thread wait for it.
 * Per-group data is stored under a base key plus the group reference: a JSON array string of
 * notifications and an unread counter, which putNotification, getAllNotifications and
 * resetNotifications read and rewrite together. Counters such as launches and read-more clicks are
 * read, incremented and written back in two separate calls.
 */
package com.solriren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solriren.data.models.GroupNotification;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    public static void setPhoneNumber(Context context, String phone) {
        // commit() returns whether the write succeeded; this setter and every other one drop that
        // result.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.PHONE_NUMBER, phone).commit();
    }

    public static String getPhoneNumber(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.PHONE_NUMBER, "");
    }

    public static void setGroupReference(Context context, String groupReference) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.GROUP_REFERENCE, groupReference).commit();
    }

    public static String getGroupReference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.GROUP_REFERENCE, "");
    }

    public static void setGroupFirstTime(Context context, boolean firstTime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConstants.FIRST_TIME, firstTime).commit();
    }

    public static boolean getGroupFirstTime(Context context) {
        // Defaults to true, so a fresh install reports first time until false is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConstants.FIRST_TIME, true);
    }

    public static void setCountryName(Context context, String countryName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.COUNTRY_NAME, countryName).commit();
    }

    public static String getCountryName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.COUNTRY_NAME, "");
    }

    /**
     * Read from a literal key rather than an AppConstants one; with nothing stored, the caller
     * gets the string "0.0", not an empty one.
     */
    public static String getLatitude(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("latitude", "0.0");
    }

    public static String getLongitude(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("longitude", "0.0");
    }

    public static void setGCMToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.GCM_TOKEN, token).commit();
    }


    public static String getGCMToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.GCM_TOKEN, "");
    }

    /*PREFERENCE TO PUT AND GET OBJECT*/
    public static void putNotification(Context context, JSONObject notificationJsonObject) {
        JSONArray notifications;
        try {
            notifications = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.NOTIFICAION + notificationJsonObject.getString("groupReference"), new JSONArray().toString()));
            notifications.put(notificationJsonObject);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.NOTIFICAION + notificationJsonObject.getString("groupReference"), notifications.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Clears the unread count and keeps only notifications at most five days old
    public static void resetNotifications(Context context, String groupReference) {
        JSONArray notifications = null;
        try {
            // Starts from an empty array; if a JSONException stops the loop, the entries put so
            // far are still written below and replace the stored list.
            notifications = new JSONArray(new JSONArray().toString());

            // Reads through getAllNotifications, so a malformed store yields an empty list and the
            // rewrite below clears it.
            List<GroupNotification> groupNotifications = getAllNotifications(context, groupReference);
            for (int i = 0; i < groupNotifications.size(); i++) {
                // time must be a decimal string of epoch milliseconds; a null or non-numeric value
                // throws NumberFormatException, which the JSONException catch does not cover, so
                // the method exits before the count or the list is rewritten.
                long dateTime = Long.parseLong(groupNotifications.get(i).getTime());
                // Whole days since the push: sent 5 days and 23 hours ago is 5, kept; a month ago, dropped.
                long notificationsIn = (System.currentTimeMillis() - dateTime) / (24 * 60 * 60 * 1000);

                // A time in the future yields a negative age, which also passes this test.
                if (notificationsIn <= 5) {
                    // Each rewritten entry holds just these six fields, serialized by Gson and
                    // parsed back into a JSONObject so it fits the JSONArray.
                    GroupNotification groupNotification = new GroupNotification();
                    groupNotification.setGroupReference(groupNotifications.get(i).getGroupReference());
                    groupNotification.setMessage(groupNotifications.get(i).getMessage());
                    groupNotification.setTitle(groupNotifications.get(i).getTitle());
                    groupNotification.setBadge(groupNotifications.get(i).getBadge());
                    groupNotification.setType(groupNotifications.get(i).getType());
                    groupNotification.setTime(groupNotifications.get(i).getTime());

                    notifications.put(new JSONObject(new Gson().toJson(groupNotification)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The count is zeroed even when no entry survives, and both writes run after the try
        // whether or not a JSONException occurred.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.NOTIFICAION_COUNT + groupReference, 0).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.NOTIFICAION + groupReference, notifications.toString()).commit();

    }

    //get notifications by group reference
    public static List<GroupNotification> getAllNotifications(Context context, String groupReference) {
        JSONArray notifications;
        List<GroupNotification> groupNotificationList = new ArrayList<>();
        try {
            notifications = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.NOTIFICAION + groupReference, new JSONArray().toString()));
            Type listType = new TypeToken<List<GroupNotification>>() {
            }.getType();
            groupNotificationList = new Gson().fromJson(notifications.toString(), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupNotificationList;
    }


    public static void setShouldShowNotification(Context context, String groupreference, boolean showNotification) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConstants.SHOWNOTIFICAION + groupreference, showNotification).commit();
    }

    /**
     * Defaults to true: notifications for a group show until this is switched off for it.
     */
    public static boolean shouldShowNotification(Context context, String groupreference) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConstants.SHOWNOTIFICAION + groupreference, true);
    }

    public static void setAdminGroupNotificationsToggle(Context context, String groupreference, String showNotification) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.SHOWADMINNOTIFICAION + groupreference, showNotification).commit();
    }

    public static String getAdminGroupNotificationsToggle(Context context, String groupreference) {
        // The toggle is stored as text; an unset group reads as "1".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.SHOWADMINNOTIFICAION + groupreference, "1");
    }

    public static int getNotificationCount(Context context, String groupreference) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.NOTIFICAION_COUNT + groupreference, 0);
    }

    /**
     * Read and write are separate steps; the new value is the stored count plus one, starting from
     * 0 when unset.
     */
    public static void incrementNotificationCount(Context context, String groupreference) {
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.NOTIFICAION_COUNT + groupreference, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.NOTIFICAION_COUNT + groupreference, ++count).commit();
    }

    public static void incrementLaunchesCount(Context context) {
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.LAUNCHES, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.LAUNCHES, ++count).commit();
    }

    public static int getLaunchesCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.LAUNCHES, 0);
    }

    /**
     * Returns the stored index and advances it for the next call, wrapping to 0 after maxSize - 1.
     * With maxSize 3, successive calls return 0, 1, 2, 0: at count 2 the test 2 == 3 - 1 holds, so
     * 0 is stored and 2 returned. With maxSize 1 it always returns 0.
     */
    public static int getNextUserAgent(Context context, int maxSize) {
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.USER_AGENT, 0);

        if (count == (maxSize - 1)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.USER_AGENT, 0).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.USER_AGENT, count + 1).commit();
        }
        return count;
    }

    public static void resetLaunchesCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.LAUNCHES, 0).commit();
    }


    public static void saveMyGoogleName(Context context, String name) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.GOOGLE_NAME, name).commit();
    }

    public static String getMyGoogleName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.GOOGLE_NAME, "");
    }

    public static void saveMyGoogleId(Context context, String googleId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.GOOGLE_ID, googleId).commit();
    }

    public static String getMyGoogleId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.GOOGLE_ID, "");
    }

    public static void setHasRated(Context context, boolean hasRated) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConstants.RATED_APP, hasRated).commit();
    }

    public static boolean hasRated(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConstants.RATED_APP, false);
    }

    /**
     * The offline upload service raises this at its start and lowers it on each exit from its
     * request block, so isSyncing reports an upload in progress.
     */
    public static void setSyncing(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConstants.SYNCING, value).commit();
    }

    public static boolean isSyncing(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConstants.SYNCING, false);
    }

    /**
     * Uses a key separate from SYNCING, so the two flags never affect each other.
     */
    public static void setUserSettingsSyncing(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConstants.SYNCING_USER_SETTINGS, value).commit();
    }

    public static boolean isUserSettingsSyncing(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConstants.SYNCING_USER_SETTINGS, false);
    }

    public static void setTranslationsResponse(Context context, String translationResponse) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConstants.TRANSLATIONS_LIST, translationResponse).commit();
    }

    public static String getTranslationsResponse(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.TRANSLATIONS_LIST, "");
    }

    /**
     * True once a full day has passed since the stored fetch time. Because getFetchTranslationTime
     * defaults to the current time, with nothing stored the difference is about zero and this
     * returns false.
     */
    public static boolean shouldFetchTranslation(Context context) {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - getFetchTranslationTime(context);
        // The int product 86,400,000 fits in an int before it is widened for the long comparison.
        return diff >= 24 * 60 * 60 * 1000;
    }

    public static void setFetchTranslationTime(Context context, long millis) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(AppConstants.TRANSLATIONS_LIST_TIME, millis).commit();
    }

    public static long getFetchTranslationTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(AppConstants.TRANSLATIONS_LIST_TIME, System.currentTimeMillis());
    }

    public static void setShowNotificationType(Context context, int type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.NOTIFICATION_TYPE, type).commit();
    }

    public static int getShowNotificationType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.NOTIFICATION_TYPE, 0);
    }

    public static void setShowInviteDialog(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppConstants.SHOW_INVITE_DIALOG, value).commit();
    }

    public static boolean shouldShowInviteDialog(Context context) {
        // Off by default; the dialog shows only after true has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AppConstants.SHOW_INVITE_DIALOG, false);
    }

    /**
     * Counts read-more clicks; resetReadMoreCount puts the count back to 0.
     */
    public static void incrementReadMoreCount(Context context) {
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.READ_MORE, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.READ_MORE, ++count).commit();
    }

    public static int getReadMoreCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(AppConstants.READ_MORE, 0);
    }

    public static void resetReadMoreCount(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(AppConstants.READ_MORE, 0).commit();
    }

    /**
     * This class has no setter for this key; an unset payload returns an empty string.
     */
    public static String getPayLoad(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.PAYLOAD, "");
    }
}
