/*
 * Shows a sign-up screen with two styled headings, then lets the user either skip or log in with
 * Facebook. Skipping stores SHOW_REGISTER as false and closes the screen. A successful login
 * stores the token and sends registerDevice with the stored location and UDID. It then waits for a
 * "com.solriren.ConsumeAPI" broadcast, whose "state" extra decides between an error toast and
 * marking the user registered. The activity also listens on EventBus for UserInfo and saves it to
 * the database. onActivityResult must forward to the CallbackManager, and onDestroy releases the
 * bus and any pending receiver.
 */
package com.solriren.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.solriren.R;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.UserInfo;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppPreferences;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * activity class used to register the current device on the Server,
 * Using Facebook login
 */
public class RegisterActivity extends Activity {
    private static final String TAG = "RegisterActivity";

    //protected variables
    protected QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(this);
    protected SharedPreferences sharedpreferences;
    /**
     * Holds the broadcast receiver only while a registration reply is awaited; it goes back to
     * null once a reply is handled, and onDestroy relies on that.
     */
    protected BroadcastReceiver mReceiver;
    private EventBus bus = EventBus.getDefault();
    //facebook variables
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    ConsumeAPIs consumeAPIs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The FB_LOGIN action is fixed when this instance is built; the same instance later sends
        // registerDevice, and the receiver reads its userInfo field.
        consumeAPIs = new ConsumeAPIs(this, ConsumeAPIs.ACTIONS.FB_LOGIN);
        // Registered here so onEvent can receive UserInfo; onDestroy pairs this with unregister.
        bus.register(this);
        //facebook settings
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Must exist before registerCallback below; onActivityResult feeds login results into it.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_register);
        TextView title = (TextView) findViewById(R.id.reading_group_with);
        String fontColor = "#fefefc";
        String highlightedColor = "#ffcc00";
        // Bold HTML: the reading_group and with strings, split by a line break, in the light
        // colour, then the friends string formatted with 20 in the highlight colour; Html.fromHtml
        // turns it into styled text.
        String text = "<b><font color=" + fontColor + ">" + getString(R.string.reading_group) + "<br/>" + getString(R.string.with) + "</font> <font color=" + highlightedColor + ">" + getString(R.string.friends, 20) + "</font><b>";
        Spanned formattedText = Html.fromHtml(text);

        title.setText(formattedText);


        TextView appName = (TextView) findViewById(R.id.solriren_pro);

        // Same two-colour scheme: app name in the light colour, the pro string highlighted.
        text = "<b><font color=" + fontColor + ">" + getString(R.string.app_name) + "</font> <font color=" + highlightedColor + ">" + getString(R.string.pro) + "</font><b>";
        formattedText = Html.fromHtml(text);
        appName.setText(formattedText);

        Button skip = (Button) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("SHOW_REGISTER", false);
                // commit writes synchronously, so the flag is stored before finish closes the
                // screen.
                editor.commit();
                finish();
            }
        });

        loginButton = (LoginButton) findViewById(R.id.login_button);
        // These permissions are requested when the user taps the login button.
        loginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday", "user_friends" , "read_custom_friendlists"));

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SharedPreferences.Editor editor = sharedpreferences.edit();

                // Store the access token for the recently logged in user
                editor.putString("FB_TOKEN", loginResult.getAccessToken().getToken());
                editor.commit();


                // Each value falls back to "" when it was never stored.
                consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));


                // Subscribe to receive the new login response
                IntentFilter intentFilter = new IntentFilter("com.solriren.ConsumeAPI");
                // A new receiver is created for each successful Facebook login. Any state other
                // than "error" counts as success. It unregisters itself on either reply, and
                // onDestroy unregisters it if the screen closes before the reply.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Log.d(TAG, "Received broadcast");
                        String state = intent.getStringExtra("state");
                        if (state.equals("error")) {
                            Toast.makeText(RegisterActivity.this, getString(R.string.login_error), Toast.LENGTH_LONG).show();
                            unregisterReceiver(this);
                            mReceiver = null;
                        } else {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            Toast.makeText(RegisterActivity.this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
                            editor.putBoolean("SHOW_REGISTER", false);
                            editor.putBoolean("REGISTERED", true);
                            editor.commit();
                            // Request success, handle the result object here
                            if (consumeAPIs.userInfo != null) {
                                quranDatabaseManager.updateUserInfo(consumeAPIs.userInfo);
                            }
                            // getExtras is checked for null so launches without extras skip the
                            // invite flag; it is set only when isFromInvites is true.
                            if(getIntent().getExtras()!=null&&getIntent().getExtras().getBoolean("isFromInvites"))
                            {
                                AppPreferences.setShowInviteDialog(context,true);
                            }
                            unregisterReceiver(this);
                            mReceiver = null;
                            finish();
                        }
                    }
                };
                // Not exported, so only the app's own broadcasts reach it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(mReceiver, intentFilter);
                }


            }

            @Override
            public void onCancel() {
                Toast.makeText(RegisterActivity.this, getString(R.string.login_canceled), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(RegisterActivity.this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the LoginButton's onSuccess, onCancel and onError would never be
        // called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        // Non-null only while a login reply is still pending.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Subscribe
    public void onEvent(UserInfo userInfo) {
        // UserInfo posted on the bus is saved the same way as in the broadcast success path.
        quranDatabaseManager.updateUserInfo(userInfo);
    }
}
