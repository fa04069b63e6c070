/*
 * Plays the device side for the tests under Robolectric. server() starts a StandInServer and
 * points ConsumeAPIs.baseUrl at it, and post() sends form requests to that server. launch() and
 * next() build activities, and settle() drains the main looper and runs the services the app
 * started. waitFor() repeats settle() with short real sleeps, so network threads and AsyncTasks
 * can finish. online() switches the shadow network, and screen() gathers visible texts.
 */
package com.solriren;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solriren.data.QuranDatabaseManager;
import com.solriren.helperClasses.ConsumeAPIs;
import com.solriren.service.QuranIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device for the app under Robolectric: runs the services the app starts, opens the
 * activities it starts, lets time pass, and points ConsumeAPIs at the stand-in server.
 */
public class Host {

    /**
     * Kept so the next server() call can stop the previous server. It is shared by every test in
     * the JVM.
     */
    private static StandInServer server;

    /** A fresh stand-in server on a free loopback port (the one before is stopped). */
    public static synchronized StandInServer server() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Port 0 asks for any free port, and getPort() reads back the one actually bound.
        server = StandInServer.start(0);
        // ConsumeAPIs.baseUrl is static, so every app request made after this goes to the new
        // server.
        ConsumeAPIs.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The first-run data load, as the splash starts it. */
    public static QuranDatabaseManager load() {
        // runService() runs the service in place, so the load is complete when this returns.
        runService(new Intent(app(), QuranIntentService.class));
        return new QuranDatabaseManager(app());
    }

    /** A connected Wi-Fi network, or none. */
    public static void online(boolean on) {
        // A null active network is what makes the app see no connection. When on is true, a
        // connected Wi-Fi entry is set instead.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A request to the stand-in server as a device would send it: the reply's "success" object, or its "error" object. */
    public static JsonObject post(String token, String path, String... form) throws Exception {
        // The token always goes in the query string, so an empty token gives "?token=".
        HttpURLConnection c = (HttpURLConnection) new URL(ConsumeAPIs.baseUrl + path + "?token=" + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder b = new StringBuilder();
        // form must hold names and values in turn; with an odd count, form[i + 1] throws
        // ArrayIndexOutOfBoundsException. Only the values are URL-encoded.
        for (int i = 0; i < form.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(b.toString().getBytes("UTF-8"));
        }
        // Any status but 200 reads the error stream and returns the reply's error object instead
        // of success.
        boolean ok = c.getResponseCode() == 200;
        // The \A delimiter makes next() return the whole body as one token.
        String text = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
        return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject(ok ? "success" : "error");
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible, before settle() runs the work it queued.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the first app activity started since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        Intent intent = null;
        // Every started intent is drained, so the next call sees only newer ones. Implicit intents
        // with no component, such as choosers, are skipped. When no intent names a component, the
        // method returns null.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (intent == null && i.getComponent() != null) {
                intent = i;
            }
        }
        // The class is loaded from the component name, and the same intent is passed so its extras
        // reach the screen.
        return intent == null ? null : launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Runs the main looper and every service started so far, until both are quiet. */
    public static void settle() {
        // Idling first lets posted work run before the pending services are taken.
        shadowOf(Looper.getMainLooper()).idle();
        // A service can start further services or post to the looper, so services are taken one at
        // a time until none remain.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            runService(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                // An IntentService is run through handleIntent() on this thread. Any other service
                // gets create() and then a single onStartCommand with startId 1.
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
            } else {
                ServiceController<? extends Service> c = Robolectric.buildService(type, intent).create();
                c.get().onStartCommand(intent, 0, 1);
            }
        } catch (ClassNotFoundException e) {
            // A component that names no loadable class fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    /** Lets background work (network threads, AsyncTasks) finish until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 seconds of wall-clock time. Each round settles first, so looper work posted by
        // background threads is handled before the condition is checked.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void pass(long millis) {
        // idleFor moves the main looper's clock forward and runs the delayed messages that fall
        // due in that span. Services are settled afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The screen's class and its shown texts. */
    public static String screen(Activity activity) {
        StringBuilder b = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        texts(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    static void texts(View v, StringBuilder b) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and newlines become spaces so each text stays inside one pair
        // of brackets.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(" [").append(((TextView) v).getText().toString().replace('\n', ' ')).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
