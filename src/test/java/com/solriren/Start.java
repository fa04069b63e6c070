/*
 * Drives the app through a first launch and a later launch, printing Host's text rendering of
 * every screen it reaches. The first run keeps the Welcome's first language, picks the first goal
 * level and continues to the next screen. The later run launches the splash again and takes the
 * following screen only after 3000 ms have passed.
 */
package com.solriren;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.solriren.activity.SolriRenSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches SolriRenSplash as the launcher does, with the stand-in
 * server running, and prints each screen it reaches: first run, then a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        show(Host.launch(SolriRenSplash.class, launcher));
        Activity welcome = show(Host.next());
        ((Spinner) welcome.findViewById(R.id.welcome_languages)).setSelection(0);
        welcome.findViewById(R.id.continue_welcome).performClick();
        Activity goal = show(Host.next());
        RecyclerView levels = goal.findViewById(R.id.list);
        levels.findViewHolderForAdapterPosition(0).itemView.performClick();
        goal.findViewById(R.id.continue_welcome).performClick();
        show(Host.next());

        System.out.println("-- later run --");
        show(Host.launch(SolriRenSplash.class, launcher));
        // On a later run the splash starts nothing at once, so time must pass before the next
        // screen exists.
        Host.pass(3000);
        show(Host.next());
    }

    /**
     * Prints the screen and returns it unchanged, so each step's screen can be printed and used in
     * one expression.
     */
    private static Activity show(Activity activity) {
        System.out.println(Host.screen(activity));
        return activity;
    }
}
