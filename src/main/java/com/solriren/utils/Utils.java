/*
 * Gathers static helpers for Facebook invites, sharing, wall posts and friend lists, plus input
 * and info dialogs. inviteFriends stores the context and callback manager in static fields and
 * shows an info dialog. Its yes button either opens the app invite dialog or sends an unregistered
 * user to RegisterActivity for a result. A successful invite leads, through a geocoder country
 * check on the saved coordinates and a time zone check, to a share dialog and a one-time phone
 * number prompt whose answer is sent to the server. Friend list requests fill the static lists
 * asynchronously, page by page, and every context that is cast must be an Activity.
 */
package com.solriren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.Utility;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.solriren.R;
import com.solriren.activity.RegisterActivity;
import com.solriren.data.models.FacebookFriend;
import com.solriren.data.models.QforCallBack;
import com.solriren.dialogs.CreateOrJoinGroupDialog;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.helperClasses.QforEditTextNormal;
import com.solriren.helperClasses.QforTextViewBold;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class contains all the static utility methods of this application,
 * for Facebook invites and sharing and for showing different dialogs and toasts.
 */
public class Utils {

    /**
     * Callback manager kept from the last inviteFriends call; showFaceBookInviteDialog falls back
     * to it when passed null, so a caller resuming after registration can pass null.
     */
    public static CallbackManager callbackManager;
    /**
     * Context kept from the last inviteFriends call and used as the same fallback; since it is
     * cast to Activity later, it holds an Activity reference in a static field.
     */
    public static Context context;
    /**
     * Request code for starting RegisterActivity from inviteFriends; the calling activity sees it
     * in onActivityResult when registration returns.
     */
    public static final int REGISTER_REQUEST_CODE = 300;
    /**
     * Filled by getInvitableFriendList; each call replaces it with a new list, and every page
     * callback appends to that list as results arrive.
     */
    public static ArrayList<FacebookFriend> allFriends = new ArrayList<>();
    /**
     * Filled by getAllFriendList page callbacks, which only append to it in this file.
     */
    public static ArrayList<FacebookFriend> friendsUsingApp = new ArrayList<>();


    /**
     * This method is responsible for invoking facebook invite dialog window to invite friends from facebook.
     *
     * @param userId   User id
     * @param context  Context of activity
     * @param callback Call back for getting facebook result
     */
    public static void inviteFriends(String userId, final Context context, final CallbackManager callback) {
        // Both statics are stored first so that a later showFaceBookInviteDialog(null, null) can
        // reuse them.
        Utils.callbackManager = callback;
        Utils.context = context;
        // The SDK is initialized only if needed, with the application context so the SDK does not
        // hold on to the activity.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        // The invite info text is passed as the title argument; the listener runs when the user
        // confirms in InviteFriendsDialog.
        showAlert(context, "", context.getString(R.string.invite_dialog_info), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "REGISTERED" flag in the default shared preferences counts as false when it
                // was never written, so a new install always goes to registration first.
                if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REGISTERED", false)) {
                    showFaceBookInviteDialog(context, callback);
                } else {
                    Toast.makeText(context, context.getString(R.string.register_first), Toast.LENGTH_LONG).show();
                    // The isFromInvites extra marks that registration started from the invite
                    // flow; the result returns to the calling Activity under
                    // REGISTER_REQUEST_CODE, and the cast fails for a non-Activity context.
                    Intent in = new Intent(context, RegisterActivity.class);
                    in.putExtra("isFromInvites", true);
                    ((Activity) context).startActivityForResult(in, REGISTER_REQUEST_CODE);
                }

            }
        });
    }

    /**
     * This is the main method for opening the app invites dialog from facebook. It takes context and callback manager and,
     * after a successful invite, shows the share and phone number dialogs:
     * 1) If the location is in Pakistan, only when the time zone is Pakistan too
     * 2) Otherwise always
     *
     * @param context  Current context of activity
     * @param callback Facebook callback manager input
     */
    public static void showFaceBookInviteDialog(Context context, CallbackManager callback) {
        // A null argument falls back to the value stored by inviteFriends; if neither was set, the
        // null carries on into the dialog code.
        if (callback == null) {
            callback = callbackManager;
        }
        if (context == null) {
            context = Utils.context;
        }
        String appLinkUrl, previewImageUrl;
        AppInviteDialog mInvititeDialog = new AppInviteDialog((Activity) context);
        // A final copy is needed for the anonymous callback because the context parameter is
        // reassigned above.
        final Context appContext = context;
        // Results reach this callback only through the given CallbackManager, which the Facebook
        // SDK feeds from the activity's onActivityResult.
        mInvititeDialog.registerCallback(callback, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {

                // Latitude and longitude are stored as strings in AppPreferences and parsed here.
                // Inside Pakistan the prompts also depend on the time zone check; anywhere else
                // the share and phone dialogs always follow a successful invite.
                if (isYourCountryPakistan(
                        appContext,
                        Double.parseDouble(AppPreferences.getLatitude(appContext)),
                        Double.parseDouble(AppPreferences.getLongitude(appContext))
                )) {
                    showMessageDialogIfTimeZoneIsPK(appContext);
                } else {
                    showPhoneNumberDialog(appContext);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling only logs, and no share or phone dialog follows.
                Log.d("Result", "Cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                // Errors are only logged; the user sees nothing more from this flow.
                Log.d("Result", "Error " + e.getMessage());
            }
        });
        // App link and preview image that make up the invite card.
        appLinkUrl = "https://fb.me/272458896456218";
        previewImageUrl = "https://fbcdn-sphotos-g-a.akamaihd.net/hphotos-ak-xlp1/t31.0-8/13392275_1747334088877843_7933651089771266554_o.png";

        // When the invite dialog cannot be shown on this device, nothing is displayed and no
        // callback fires.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show((Activity) context, content);
        }
    }

    /**
     * Shows the phone number dialog only if the time zone is Pakistan
     */
    private static void showMessageDialogIfTimeZoneIsPK(final Context context) {
        // Language comes from the "LANGUAGE" preference, defaulting to the device locale's
        // language code such as "en".
        SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        String mLanguage = pref.getString("LANGUAGE", Locale.getDefault().getLanguage());

        // TimeZone.getDisplayName() is localized by the default locale, so for English only the
        // English word is matched, e.g. "Pakistan Standard Time" lowercased contains "pakistan".
        if (mLanguage.contains("en")) {
            if (TimeZone.getDefault().getDisplayName().toLowerCase().contains("pakistan")) {
                showPhoneNumberDialog(context);
            }
        } else if (TimeZone.getDefault().getDisplayName().toLowerCase().contains("\u0628\u0627\u0643\u0633\u062a\u0627\u0646")
                || TimeZone.getDefault().getDisplayName().toLowerCase().contains("\u092a\u093e\u0915\u093f\u0938\u094d\u0924\u093e\u0928")
                || TimeZone.getDefault().getDisplayName().toLowerCase().contains("pakistan")) {
            showPhoneNumberDialog(context);
        }
    }

    /**
     * Opens the share dialog and, if no phone number is saved yet, asks for one and sends it to the server
     *
     * @param context Current Context
     */
    private static void showPhoneNumberDialog(final Context context) {
        // Share card linking to the app's store listing, with title, description and image.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.solriren"))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentDescription("Q for Quran is an Android app that helps you to build a daily relationship with Al Quran by reading Al-Quran online in small steps every day. Make your own weekly plan to fit your level of reading and get suggestions from the app based on your reading habits. Help finishing Al-Quran Online regularly with the global community. Share the most important learning with your closest friends and family through social media. Share Q for Quran!")
                .setImageUrl(Uri.parse("https://fbcdn-sphotos-g-a.akamaihd.net/hphotos-ak-xlp1/t31.0-8/13392275_1747334088877843_7933651089771266554_o.png"))
                .build();

        // The share dialog is started before the phone check, so the phone prompt appears whether
        // or not the user finishes sharing.
        ShareDialog.show((Activity) context, content);
        // An empty saved phone number means none has been stored yet; once a number is saved
        // elsewhere, only the share dialog appears.
        if (AppPreferences.getPhoneNumber(context).equalsIgnoreCase("")) {

            takeNumericInput(context, new QforCallBack() {
                @Override
                public void onResponse(String response) {
                    // Empty responses are ignored; takeNumericInput calls back only with non-empty
                    // text.
                    if (!response.equalsIgnoreCase("")) {
                        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // The number travels as the SAVE_USER_PHONE action of a device
                        // registration, together with the saved latitude, longitude and UDID, each
                        // "" if missing.
                        ConsumeAPIs consume = new ConsumeAPIs(context, ConsumeAPIs.ACTIONS.SAVE_USER_PHONE, response);
                        // When offline the number is dropped, not queued, and since the saved
                        // number stays empty the prompt returns on the next successful invite.
                        if (ConsumeAPIs.isNetworkAvailable(context)) {
                            consume.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
                        }
                    }
                }
            });
        }
    }

    /**
     * To get the list of facebook friends who can be invited to the app, following all result pages.
     *
     * @param context  Current Context
     * @param callback Facebook callback
     */
    public static void getInvitableFriendList(final Context context, CallbackManager callback) {
        // Reset before the first request so that results from an earlier call are dropped; pages
        // of this call then append to the new list.
        allFriends = new ArrayList<>();
        FacebookSdk.sdkInitialize(context.getApplicationContext());

        // GET /me/invitable_friends with the current access token; the callback below handles the
        // first page and every later page.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/" + "invitable_friends", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // A failed request (offline, expired token) has no JSON body and no next page.
                            JSONArray mFriends = response.getJSONObject() == null ? new JSONArray() : response.getJSONObject().getJSONArray("data");
                            // Each entry needs id, name and picture.data.url; a missing key throws
                            // JSONException, which skips the rest of this page and the request for
                            // the next one.
                            for (int j = 0; j < mFriends.length(); j++) {
                                FacebookFriend item = new FacebookFriend();
                                item.setId(mFriends.getJSONObject(j).getString("id"));
                                item.setName(mFriends.getJSONObject(j).getString("name"));
                                item.setIcon(mFriends.getJSONObject(j).getJSONObject("picture").
                                        getJSONObject("data").getString("url"));
                                allFriends.add(item);
                            }
                            // The SDK returns null here when the response has no next-page link,
                            // which ends the chain.
                            GraphRequest mGraphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

                            // Fetch the next page with the same callback
                            if (mGraphRequest != null) {
                                // Reusing this callback makes each page parse, append and request
                                // the following page, until the null above stops it.
                                mGraphRequest.setCallback(this);
                                mGraphRequest.executeAsync();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logged after every page, including failed ones.
                        Log.e("Friends List", response.toString());
                    }
                });

        // The fields parameter asks only for name, id and picture, the three values the parser
        // reads.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,id,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * To post a link to the app on the user's facebook wall
     *
     * @param context Current context
     */
    public static void postOnWall(final Context context) {

        // Initialized on each call because this method can be used without inviteFriends having
        // run first.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        // POST to /me/feed with the current token; it needs a token with publishing permission,
        // and the response is only logged.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/feed",
                null,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("ShareGraph", response.toString());
                    }
                }
        );
        Bundle parameters = new Bundle();
        // The builder only gathers the link values; this content is never shown, and its fields
        // are copied into the Graph parameters below.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://fb.me/272458896456218"))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentDescription("Q for Quran is an Android app that helps you to build a daily relationship with Al Quran by reading Al-Quran online in small steps every day. Make your own weekly plan to fit your level of reading and get suggestions from the app based on your reading habits. Help finishing Al-Quran Online regularly with the global community. Share the most important learning with your closest friends and family through social media. Share Q for Quran!")
                .setImageUrl(Uri.parse("https://fbcdn-sphotos-g-a.akamaihd.net/hphotos-ak-xlp1/t31.0-8/13392275_1747334088877843_7933651089771266554_o.png"))
                .build();
        parameters.putString("message", context.getString(R.string.app_name));
        // Utility.getUriString turns the Uri values into the plain strings the Graph API expects.
        parameters.putString("link", Utility.getUriString(content.getContentUrl()));
        parameters.putString("picture", Utility.getUriString(content.getImageUrl()));
        parameters.putString("name", content.getContentTitle());
        parameters.putString("description", content.getContentDescription());
        // No ref is set on the builder, so this passes whatever getRef returns for an unset value.
        parameters.putString("ref", content.getRef());
        request.setParameters(parameters);

        // Runs asynchronously; success or failure appears only in the log.
        request.executeAsync();
    }

    /**
     * To get the list of facebook friends who also use this app, following all result pages.
     *
     * @param context  Current context
     * @param callback Facebook callback
     */
    public static void getAllFriendList(final Context context, CallbackManager callback) {
        // Same paging pattern as getInvitableFriendList, but for /me/friends into friendsUsingApp;
        // this method does not initialize the SDK itself.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(), "/me/" + "friends", null,
                HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // A failed request (offline, expired token) has no JSON body and no next page.
                            JSONArray mFriends = response.getJSONObject() == null ? new JSONArray() : response.getJSONObject().getJSONArray("data");
                            for (int j = 0; j < mFriends.length(); j++) {
                                FacebookFriend item = new FacebookFriend();
                                item.setId(mFriends.getJSONObject(j).getString("id"));
                                item.setName(mFriends.getJSONObject(j).getString("name"));
                                item.setIcon(mFriends.getJSONObject(j).getJSONObject("picture").
                                        getJSONObject("data").getString("url"));
                                // Pages append in the order they arrive, across repeated calls
                                // too.
                                friendsUsingApp.add(item);
                            }
                            GraphRequest mGraphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

                            // Fetch the next page with the same callback
                            if (mGraphRequest != null) {
                                // The next page reuses this callback, so the chain continues until
                                // no next page is returned.
                                mGraphRequest.setCallback(this);
                                mGraphRequest.executeAsync();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("Friends List", response.toString());
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,id,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * To input the phone number in dialog. It returns the callback to the method that has initiated it
     *
     * @param context Current context
     */
    public static void takeNumericInput(final Context context, final CallBack callBack) {
        // A final StringBuilder lets the anonymous click handler build the result; it is appended
        // once, just before the callback.
        final StringBuilder number = new StringBuilder();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        QforTextViewBold tvtitle = new QforTextViewBold(context);
        tvtitle.setPadding(20, 20, 20, 20);
        tvtitle.setText(context.getString(R.string.add_phone));
        builder.setCustomTitle(tvtitle);
        // Not cancelable, so back presses and outside taps do nothing; only the two buttons close
        // it.
        builder.setCancelable(false);
        // Set up the input
        final EditText input = new EditText(context);
        // The phone input type brings up a dial-pad keyboard, but any text can still be entered.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(params);
        input.setGravity(Gravity.START);
        // Set up the buttons; their click handling is attached when the dialog is shown
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setView(input);

        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton returns the buttons only after the dialog is shown, which is why this
                // wiring sits in onShow.
                Button yes = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                yes.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf"));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input sets an error on the field and keeps the dialog open; e.g.
                        // "123" is passed to the callback as "123" and the dialog then closes.
                        if (!input.getText().toString().equalsIgnoreCase("")) {
                            number.append(input.getText().toString());
                            callBack.onResponse(number.toString());
                            dialog.cancel();
                        } else {
                            input.setError(context.getString(R.string.could_not_empty));
                        }
                    }
                });

                Button cancel = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf"));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes without any callback, so the caller never learns the
                        // prompt was dismissed.
                        dialog.cancel();
                    }
                });
            }
        });

        mAlertDialog.show();
    }

    /**
     * To input a text in dialog. It returns the callback to the method that has initiated it,
     * with an empty string if cancelled
     *
     * @param context Current context
     */
    public static void takeStringInput(final Context context, final CallBack callBack, String dialogTitle, String content) {
        // Same pattern as number above; the text is appended once, on a valid OK.
        final StringBuilder text = new StringBuilder();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        QforTextViewBold tvtitle = new QforTextViewBold(context);
        tvtitle.setPadding(20, 20, 20, 20);
        tvtitle.setText(dialogTitle);
        builder.setCustomTitle(tvtitle);
        // Not cancelable, so the user must choose OK or Cancel.
        builder.setCancelable(false);
        // Set up the input
        final QforEditTextNormal input = new QforEditTextNormal(context);
        // setMaxEms limits the field's width in ems, not how many characters can be typed.
        input.setMaxEms(50);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Set up the buttons; their click handling is attached when the dialog is shown
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setView(input);
        // Prefilled with the given content, so OK returns it unchanged unless the user edits it;
        // clearing it and pressing OK shows the toast.
        input.setText(content);

        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                Button yes = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                yes.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf"));
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Non-empty text is returned and the dialog closes; empty text leaves it
                        // open.
                        if (!input.getText().toString().equalsIgnoreCase("")) {
                            text.append(input.getText().toString());
                            callBack.onResponse(text.toString());
                            dialog.cancel();
                        } else {
                            Toast.makeText(context, context.getString(R.string.could_not_empty), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                Button cancel = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancel.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf"));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel reports "" so the caller can tell cancellation apart, since OK
                        // never returns an empty string.
                        callBack.onResponse("");
                        dialog.cancel();
                    }
                });
            }
        });

        mAlertDialog.show();
    }

    /**
     * Call back with int or string responses
     */
    public interface CallBack {

        /**
         * Implementers must provide both overloads; the dialogs here call only the String one.
         */
        void onResponse(int number);

        void onResponse(String number);

    }

    /**
     * Shows the invite friends dialog; the listener handles the facebook invite action
     */
    public static void showAlert(Context context, String info, String title, View.OnClickListener yesListener) {


        // The dialog is made non-cancelable so the user must answer it; the cast requires an
        // Activity context.
        InviteFriendsDialog dialog = new InviteFriendsDialog((Activity) context, yesListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showGroupAlert(Context context, String info, String title, View.OnClickListener yesListener) {

        // Same pattern as showAlert, showing the create-or-join group dialog with the given
        // listener.
        CreateOrJoinGroupDialog dialog = new CreateOrJoinGroupDialog((Activity) context, yesListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reverse-geocodes the point to at most one address and checks its country name; any exception
     * or empty result leaves the country "" and returns false.
     */
    public static boolean isYourCountryPakistan(Context context, double latitude, double longitude) {
        Geocoder myLocation = new Geocoder(context);
        List<Address> myList = null;
        try {
            // The geocoder lookup may block while it resolves, and any exception it throws is only
            // printed.
            myList = myLocation.getFromLocation(latitude, longitude, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String country = "";
        if (myList != null && myList.size() > 0) {
            Address address = myList.get(0);
            country = address.getCountryName();
        }
        // Matching is on the lowercased name, e.g. "Pakistan" gives true; the second string is an
        // escaped spelling matched the same way.
        return (country.toLowerCase().contains("pakistan") || country.toLowerCase().contains("\u0628\u0627\u0643\u0633\u062a\u0627\u0646"));
    }


    /**
     * Converts dp to pixels by scaling with the screen's horizontal dpi over the default density
     * of 160.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // E.g. dp 10 on a screen with xdpi 320 gives round(10 * 2.0) = 20 pixels.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
