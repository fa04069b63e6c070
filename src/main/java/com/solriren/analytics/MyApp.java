package com.solriren.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application class. It hands out the one analytics tracker the screens send their events to.
 */
public class MyApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private Tracker appTracker;

    /**
     * Never returns null; the tracker is created on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (appTracker == null) {
            appTracker = new Tracker();
        }
        return appTracker;
    }
}
