/*
 * Fetches a GCM instance-ID token for the app's sender ID and stores it in preferences. When a
 * network is available, it then registers the device with the backend. The latitude, longitude and
 * UDID are read from default shared preferences, and an empty string is sent for any value that is
 * absent.
 */
package com.solriren.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.utils.AppConstants;
import com.solriren.utils.AppPreferences;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService(String name) {
        super(name);
    }

    /**
     * Android creates the service through this no-argument constructor; the worker thread name is
     * empty.
     */
    public RegistrationIntentService() {
        super("");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        InstanceID instance = InstanceID.getInstance(this);
        try {
            // getToken blocks on the network, so it runs on the IntentService worker thread. If it
            // throws IOException, nothing is stored or registered.
            String token = instance.getToken(AppConstants.GCM_SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            AppPreferences.setGCMToken(getApplicationContext(), token);
            Log.d("gcm_token", "token received");
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            ConsumeAPIs consumeAPIs = new ConsumeAPIs(getApplicationContext(), ConsumeAPIs.ACTIONS.REGISTER_GCM, token);
            // The token has already been saved above, so an offline device keeps it even though
            // registration is skipped.
            if(ConsumeAPIs.isNetworkAvailable(getApplicationContext()))
                consumeAPIs.registerDevice(sharedpreferences.getString("latitude", ""), sharedpreferences.getString("longitude", ""), sharedpreferences.getString("UDID", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
