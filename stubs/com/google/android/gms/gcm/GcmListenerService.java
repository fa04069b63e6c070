// Stand-in for Google Cloud Messaging's GcmListenerService: a started intent's extras are handed to onMessageReceived as a message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The sender is the extra "from", or else the intent's action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        onMessageReceived(extras.getString("from", intent.getAction()), extras);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
