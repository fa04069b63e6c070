/*
 * One instance carries one action with its positional params, and its worker thread writes the
 * public result fields before it broadcasts or posts. The token and user id live in the default
 * SharedPreferences, so every post, in any instance, sends whatever the latest registration
 * stored. post is also public and blocking, for callers that run their own thread and parse the
 * reply themselves. saveShare and saveBookmark skip registration and send with the stored token.
 */
package com.solriren.helperClasses;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.CommunityProgress;
import com.solriren.data.models.CreateGroupResponse;
import com.solriren.data.models.GetGroupInfoResponse;
import com.solriren.data.models.GetGroupsListResponse;
import com.solriren.data.models.GetMemberListResponse;
import com.solriren.data.models.GetTranslationsListResponse;
import com.solriren.data.models.JoinGroupResponse;
import com.solriren.data.models.LeaveGroupResponse;
import com.solriren.data.models.PendingApprovalAcceptRejectResponse;
import com.solriren.data.models.ReadSection;
import com.solriren.data.models.RemoveMemberResponse;
import com.solriren.data.models.SearchGroupsResponse;
import com.solriren.data.models.ToggleGroupNotificationsResponse;
import com.solriren.data.models.TokenRefreshed;
import com.solriren.data.models.TransferOwnerShipResponse;
import com.solriren.data.models.UpdateGroupResponse;
import com.solriren.data.models.UserInfo;
import com.solriren.utils.AppConstants;
import com.solriren.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * All calls to the app's server. The constructor picks the action and registerDevice sends it:
 * on a worker thread the device is registered (again) first, which stores the server's "Token" and
 * "USER_ID", and then the action is performed. The result reaches the caller the way it waits
 * for it: an EventBus event, a "com.solriren.ConsumeAPI" broadcast with the result left in a public
 * field, or "com.solriren.FB_LOGOUT" for the instance built without an action.
 */
public class ConsumeAPIs {

    /**
     * A null action is allowed as well and means register only; group actions with an event class
     * share one post at the end of perform.
     */
    public enum ACTIONS {
        FB_LOGIN, READING, COMMUNITY, REGISTER_GCM, NOTIFICATIONS_SETTING, SAVE_USER_PHONE, TRANSLATIONS,
        CREATE_GROUP, GET_MY_GROUP_LIST, SEARCH_GROUPS, JOIN_GROUP, GET_GROUP_INFO, GET_GROUP_MEMBERS_LIST,
        ACCEPT_MEMBER, REJECT_MEMBER, REMOVE_MEMBER, TRANSFER_OWNERSHIP, LEAVE_GROUP, TOGGLE_GROUP_NOTIFICATION
    }

    /**
     * Read from the system property solriren.baseUrl; paths are appended directly, so it ends
     * with "/".
     */
    public static String baseUrl = System.getProperty("solriren.baseUrl", "http://localhost:8765/");

    /**
     * Set by register only when the reply has a "user" object; otherwise it keeps its earlier
     * value, null on a new instance.
     */
    public UserInfo userInfo;
    /**
     * The caller sets this before a READING call; each READING reply then replaces it with the
     * reply's "section", or null.
     */
    public ReadSection readSection;
    /**
     * Filled by COMMUNITY before the success broadcast, so a receiver may read it.
     */
    public CommunityProgress communityProgress;

    private Context context;
    private ACTIONS action;
    /**
     * Positional arguments indexed by eventOf and perform: CREATE_GROUP needs four entries,
     * REGISTER_GCM, NOTIFICATIONS_SETTING, SAVE_USER_PHONE, SEARCH_GROUPS and the group actions
     * read params[0], and the rest read none.
     */
    private String[] params;
    /**
     * The event of a group action whose screen tests type and message; set before the request so
     * that a failure is posted as this event too.
     */
    private Class<?> event;
    /**
     * One Gson instance parses every reply and event of this instance.
     */
    private Gson gson = new Gson();

    /**
     * Without an action registerDevice only registers and then broadcasts
     * "com.solriren.FB_LOGOUT".
     */
    public ConsumeAPIs(Context context) {
        // An empty array rather than null, and with no action nothing indexes it.
        this(context, null, new String[0]);
    }

    public ConsumeAPIs(Context context, ACTIONS action) {
        // Only for actions that read no params; CREATE_GROUP built this way makes eventOf throw
        // ArrayIndexOutOfBoundsException from the constructor.
        this(context, action, new String[0]);
    }

    public ConsumeAPIs(Context context, ACTIONS action, String param) {
        this(context, action, new String[]{param});
    }

    public ConsumeAPIs(Context context, ACTIONS action, String[] params) {
        this.context = context;
        this.action = action;
        this.params = params;
        // Fixed once here, so perform and fail agree on the event class.
        this.event = eventOf(action, params);
    }

    /**
     * Maps an action to the event Gson builds from its reply; null for actions reported by
     * broadcast, by their own event type, or not at all.
     */
    private static Class<?> eventOf(ACTIONS action, String[] params) {
        if (action == null) {
            return null;
        }
        switch (action) {
            case CREATE_GROUP:
                // params[3] must be non-null: {"Name","Desc","w1",""} gives CreateGroupResponse,
                // {"Name","Desc","","g7"} gives UpdateGroupResponse.
                return params[3].equals("") ? CreateGroupResponse.class : UpdateGroupResponse.class;
            case JOIN_GROUP:
                return JoinGroupResponse.class;
            case ACCEPT_MEMBER:
            case REJECT_MEMBER:
                return PendingApprovalAcceptRejectResponse.class;
            case REMOVE_MEMBER:
                return RemoveMemberResponse.class;
            case TRANSFER_OWNERSHIP:
                return TransferOwnerShipResponse.class;
            case LEAVE_GROUP:
                return LeaveGroupResponse.class;
            case TOGGLE_GROUP_NOTIFICATION:
                return ToggleGroupNotificationsResponse.class;
            default:
                return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network as well as when the active one is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns at once; all work runs on a new thread, and a call made earlier on the same instance
     * may still be running.
     */
    public void registerDevice(final String latitude, final String longitude, final String udid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A kept translations list is used while it is fresh, or whenever offline.
                    String translations = AppPreferences.getTranslationsResponse(context);
                    // Example: a kept list while offline is posted; a kept list, online and due
                    // for refresh falls through and is fetched.
                    if (action == ACTIONS.TRANSLATIONS && !translations.equals("")
                            && !(isNetworkAvailable(context) && AppPreferences.shouldFetchTranslation(context))) {
                        // Posted from the worker thread, and no registration is done on this path.
                        EventBus.getDefault().post(gson.fromJson(translations, GetTranslationsListResponse.class));
                        return;
                    }
                    // Callers that wait on a broadcast must hear at once when there is no network.
                    if (!isNetworkAvailable(context)) {
                        // Lands in the catch below, so fail reports "No network connection".
                        throw new IOException("No network connection");
                    }
                    // Registration precedes every action, so each action costs two requests and
                    // the action's post reads the token just stored.
                    perform(register(latitude, longitude, udid));
                } catch (Exception e) {
                    e.printStackTrace();
                    // For a server rejection the message is the error body from post, which fail
                    // tries to parse as JSON.
                    fail(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Fire-and-forget: SHARE_TYPE and SHARE_NUMBER default to 0, and a failure is only logged.
     */
    public void saveShare() {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        send("book-reading/save-share", form("share-type", "" + sharedpreferences.getInt("SHARE_TYPE", 0),
                "aya-number", "" + sharedpreferences.getInt("SHARE_NUMBER", 0)));
    }

    /**
     * Same path as saveShare, sending only the aya number.
     */
    public void saveBookmark() {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        send("book-reading/save-bookmark", form("aya-number", "" + sharedpreferences.getInt("SHARE_NUMBER", 0)));
    }

    /**
     * A rejected token is replaced by registering again. TokenRefreshed(true) is posted only when a
     * new token was stored, TokenRefreshed(false) in every other case.
     */
    public void handleException(final String errorBody) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false when the body lacks the marker or registration throws.
                boolean refreshed = false;
                try {
                    // A null errorBody throws here, is caught, and still ends in
                    // TokenRefreshed(false).
                    if (errorBody.contains("InvalidTokenProvided")) {
                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // Reuses the location and UDID stored in preferences; register stores the
                        // new token.
                        register(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
                        // Reached only when register returned without throwing.
                        refreshed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted on every path, so a waiting listener always hears back.
                EventBus.getDefault().post(new TokenRefreshed(refreshed));
            }
        }).start();
    }

    /**
     * Registers the device (and the Facebook user when FB_TOKEN is set) and stores the server's
     * token and user id. Returns the server's reply.
     */
    private JsonObject register(String latitude, String longitude, String udid) throws IOException {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Sent with the token held now, which may be stale or empty; FB_TOKEN defaults to "".
        JsonObject reply = post("user/register-device", form("udid", udid, "latitude", latitude, "longitude", longitude,
                "fb-token", sharedpreferences.getString("FB_TOKEN", ""), "gcm-token", AppPreferences.getGCMToken(context)));
        // commit writes at once, before perform reads the token; a reply missing "token" or
        // "user_id" throws here, so the action is never performed.
        sharedpreferences.edit().putString("Token", reply.get("token").getAsString())
                .putString("USER_ID", reply.get("user_id").getAsString()).commit();
        if (reply.has("user")) {
            userInfo = gson.fromJson(reply.get("user"), UserInfo.class);
        }
        return reply;
    }

    /**
     * Group actions break to the shared post at the end; every other case returns on its own.
     */
    private void perform(JsonObject registration) throws IOException {
        if (action == null) {
            // The logout broadcast carries the registration reply itself.
            broadcast("com.solriren.FB_LOGOUT", "success", registration.toString());
            return;
        }
        JsonObject reply;
        switch (action) {
            case FB_LOGIN:
                // Without a "user" in the reply only the broadcast goes out.
                if (userInfo != null) {
                    EventBus.getDefault().post(userInfo);
                }
                broadcast("com.solriren.ConsumeAPI", "success", registration.toString());
                return;
            case READING:
                // The held section is handed in; unless the reading is finished the next one
                // comes back.
                Map<String, String> reading = form("group-reference", AppPreferences.getGroupReference(context));
                // Taken locally because readSection is replaced below.
                ReadSection held = readSection;
                if (held != null) {
                    reading.put("reading-section-id", "" + held.getSectionId());
                    reading.put("section-read-time-in-seconds", "" + held.getTime_spent());
                    reading.put("is-finish", "" + held.isFinish());
                    reading.put("section-read-with-navigation", "" + held.getReading_type());
                }
                // Example: a held section with isFinish 1 is saved; a null one or isFinish 0 asks
                // for a section instead, still sending any held fields.
                reply = post(held != null && held.isFinish() == 1 ? "book-reading/save-reading-section" : "book-reading/get-reading-section", reading);
                // No "section" key clears it, so the next READING call sends no section fields.
                readSection = reply.has("section") ? gson.fromJson(reply.get("section"), ReadSection.class) : null;
                broadcast("com.solriren.ConsumeAPI", "success", reply.toString());
                return;
            case COMMUNITY:
                reply = post("community/get-community-progress", form());
                // Any of the seven keys missing throws, which fail reports as the error broadcast.
                communityProgress = new CommunityProgress(reply.get("community_verses").getAsInt(), reply.get("readers").getAsInt(),
                        reply.get("community_events").getAsInt(), reply.get("user_verses").getAsInt(), reply.get("user_verses_week").getAsInt(),
                        reply.get("user_qurans").getAsInt(), reply.get("user_qurans_week").getAsInt());
                // Kept for the home screen's offline card.
                new QuranDatabaseManager(context).updateCommunityProgress(communityProgress);
                broadcast("com.solriren.ConsumeAPI", "success", reply.toString());
                return;
            case REGISTER_GCM:
                // This action and the next two report neither success nor failure: fail has no
                // branch for them.
                post("user/register-gcm-token", form("gcm-token", params[0]));
                return;
            case NOTIFICATIONS_SETTING:
                post("user/update-notification-setting", form("notification-frequency", params[0]));
                return;
            case SAVE_USER_PHONE:
                reply = post("user/save-phone-number", form("phone", params[0]));
                // The number is kept locally only when the reply's type equals the success
                // constant.
                if (reply.get("type").getAsString().equals(AppConstants.SAVE_PHONE_SUCCESS_RESPONSE)) {
                    AppPreferences.setPhoneNumber(context, params[0]);
                }
                return;
            case TRANSLATIONS:
                reply = post("book-reading/get-translations-list", form());
                // The raw reply and its fetch time are kept for the freshness test in
                // registerDevice.
                AppPreferences.setTranslationsResponse(context, reply.toString());
                AppPreferences.setFetchTranslationTime(context, System.currentTimeMillis());
                EventBus.getDefault().post(gson.fromJson(reply, GetTranslationsListResponse.class));
                return;
            // The four list replies are posted only on success.
            case GET_MY_GROUP_LIST:
                EventBus.getDefault().post(gson.fromJson(post("group/get-my-groups", form()), GetGroupsListResponse.class));
                return;
            case SEARCH_GROUPS:
                EventBus.getDefault().post(gson.fromJson(post("group/search-groups", form("search-text", params[0])), SearchGroupsResponse.class));
                return;
            case GET_GROUP_INFO:
                EventBus.getDefault().post(gson.fromJson(post("group/get-group-info", form("group-reference", params[0])), GetGroupInfoResponse.class));
                return;
            case GET_GROUP_MEMBERS_LIST:
                EventBus.getDefault().post(gson.fromJson(post("group/get-group-members", form("group-reference", params[0])), GetMemberListResponse.class));
                return;
            case CREATE_GROUP:
                // {name, description, walletRef, ""} creates a group, {name, description, "", groupReference} updates one;
                // eventOf has told them apart.
                if (event == CreateGroupResponse.class) {
                    // The wallet reference is sent only on create; an update sends the group
                    // reference instead.
                    reply = post("group/create-group", form("group-title", params[0], "group-description", params[1], "group-wallet-reference", params[2]));
                } else {
                    reply = post("group/update-group", form("group-reference", params[3], "group-title", params[0], "group-description", params[1]));
                }
                break;
            case JOIN_GROUP:
                reply = post("group/join-group", form("group-reference", params[0]));
                break;
            case ACCEPT_MEMBER:
                reply = post("group/accept-join-request", form("group-join-request-reference", params[0]));
                break;
            case REJECT_MEMBER:
                reply = post("group/reject-join-request", form("group-join-request-reference", params[0]));
                break;
            case REMOVE_MEMBER:
                reply = post("group/remove-member", form("group-join-request-reference", params[0]));
                break;
            case TRANSFER_OWNERSHIP:
                reply = post("group/transfer-ownership", form("group-join-request-reference", params[0]));
                break;
            case LEAVE_GROUP:
                reply = post("group/leave-group", form("group-reference", params[0]));
                break;
            default:
                // TOGGLE_GROUP_NOTIFICATION: "groupReference;1" or "groupReference;0"
                String[] toggle = params[0].split(";");
                reply = post("group/toggle-group-notifications", form("group-reference", toggle[0], "notifications", toggle[1]));
        }
        // event is non-null for every action that reaches this line.
        EventBus.getDefault().post(gson.fromJson(reply, event));
    }

    /**
     * Reports a failure: state "error" with the error text to the screens waiting on a broadcast,
     * the kept translations list to the translations dialog, the error's type and message as the
     * event of a group action whose screen tests them.
     */
    private void fail(String response) {
        // The branch follows the action: broadcast, translations event, group event, or nothing.
        if (action == null) {
            broadcast("com.solriren.FB_LOGOUT", "error", "" + response);
        } else if (action == ACTIONS.FB_LOGIN || action == ACTIONS.READING || action == ACTIONS.COMMUNITY) {
            broadcast("com.solriren.ConsumeAPI", "error", "" + response);
        } else if (action == ACTIONS.TRANSLATIONS) {
            // The dialog shows even its local entries only on this event.
            String kept = AppPreferences.getTranslationsResponse(context);
            // An empty list is posted when nothing is kept, so the listener still receives a
            // translations list.
            EventBus.getDefault().post(gson.fromJson(kept.equals("") ? "{\"translations\":[]}" : kept, GetTranslationsListResponse.class));
        } else if (event != null) {
            // Default when the text is not a server error body: for example "timeout" gives type
            // "error" and message "timeout".
            JsonObject error = new JsonObject();
            error.addProperty("type", "error");
            error.addProperty("message", "" + response);
            try {
                // A body such as {"error":{"type":...,"message":...}} replaces the default; text
                // that does not parse keeps it.
                error = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("error");
            } catch (Exception e) {
                // not a server error body: the text stays the message
            }
            EventBus.getDefault().post(gson.fromJson(error, event));
        }
    }

    /**
     * Sent from the main thread, so a receiver the caller registers right after registerDevice is
     * already in place.
     */
    private void broadcast(String name, String state, String response) {
        final Intent intent = new Intent(name);
        // Limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("state", state);
        // Receivers read the "state" and "ApiResponse" extras.
        intent.putExtra("ApiResponse", response);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Posts on its own thread without registering first; a failure is only logged.
     */
    private void send(final String path, final Map<String, String> form) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(path, form);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Pairs run key, value, key, value; an odd count throws on the last key. LinkedHashMap keeps
     * the order, so form("a","1","b","2") is sent as "a=1&b=2".
     */
    private static Map<String, String> form(String... keysAndValues) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    /**
     * POSTs the form with the stored token and returns the reply's "success" object. Any other
     * status throws an IOException carrying the error body.
     */
    public JsonObject post(String path, Map<String, String> form) throws IOException {
        // The token travels in the query string, "" when no registration has stored one yet.
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("Token", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path + "?token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
        conn.setRequestProperty("Accept", "application/json");
        conn.setReadTimeout(16000);
        // A stall longer than 16 seconds throws a timeout IOException.
        conn.setConnectTimeout(16000);
        conn.setRequestMethod("POST");
        // Needed before getOutputStream to send a request body.
        conn.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Separator only between pairs, never leading.
            if (body.length() > 0) {
                body.append("&");
            }
            // Keys and values must be non-null; a value such as "My group" is encoded as My+group.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        OutputStream os = conn.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();
        // Only 200 counts as success; every other status, 201 included, reads the error stream.
        boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
        // "\\A" makes the whole stream one token; an empty stream gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String response = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        if (!ok) {
            // The body becomes the message that handleException and fail inspect.
            throw new IOException(response);
        }
        // A 200 body that is not a JSON object throws a runtime exception, not an IOException; a
        // reply without "success" returns null.
        return JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("success");
    }
}
