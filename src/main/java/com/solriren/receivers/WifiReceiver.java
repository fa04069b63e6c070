package com.solriren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;

import com.solriren.activity.BaseMenuActivity;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.data.models.ReadSection;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.service.DownSyncingOfflineDataService;
import com.solriren.service.UpSyncingOfflineDataService;
import com.solriren.utils.AppPreferences;

import java.util.ArrayList;

/**
 * Starts a sync a few seconds after a broadcast whose "networkInfo" extra reports a connected
 * network.
 */
public class WifiReceiver extends BroadcastReceiver {
    private Context context;
    Handler handler;
    // Set from a connect event until its delayed check runs; static because each broadcast may
    // reach a new receiver.
    private static boolean pending;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pending = false;
            // Runs on the handler's thread and uses the context saved by the latest onReceive.
            QuranDatabaseManager quranDatabaseManager = new QuranDatabaseManager(context);
            ArrayList<ReadSection> readSections = quranDatabaseManager.getOfflineNonSyncedReadSections();
            ArrayList<ReadSection> downSyncReadSections = quranDatabaseManager.getOfflineReadSyncedSections();
            // Down-sync first when nothing synced is stored locally yet; otherwise only push unsynced sections
            if ((downSyncReadSections == null || downSyncReadSections.size() == 0) && (ConsumeAPIs.isNetworkAvailable(context))) {
                Intent intent = new Intent(context, DownSyncingOfflineDataService.class);
                // Unsynced sections go along so the down-sync service can push them once it
                // finishes.
                intent.putExtra("downSyncReceiver", new BaseMenuActivity.DownloadReceiver(new Handler()));
                if (readSections != null && readSections.size() > 0) {
                    intent.putExtra("readSections", readSections);
                }
                context.startService(intent);
            } else if (readSections != null && readSections.size() != 0 && ConsumeAPIs.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, UpSyncingOfflineDataService.class);
                intent.putExtra("readSections", readSections);
                context.startService(intent);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        NetworkInfo extraNetworkInfo = intent.getParcelableExtra("networkInfo");
        if (extraNetworkInfo != null) {
            if (extraNetworkInfo.isConnected()) {
                // Skipped while the syncing flag is set or a check is already waiting, so a second
                // connect event does not start a parallel sync.
                if (!AppPreferences.isSyncing(context) && !pending) {
                    pending = true;
                    handler = new Handler();
                    // Waits 3000 ms before reading the database; network availability is checked
                    // again when the runnable runs.
                    handler.postDelayed(runnable, 3000);
                }
            }
        }
    }
}
