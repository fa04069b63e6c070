/*
 * Shows the list of ayas of the day in a RecyclerView, and falls back to one generated entry when
 * the database holds none. The fallback takes the number stored under AYA_OF_THE_DAY. When that is
 * unset, it uses today's saved random pick, or else a fresh random pick that is saved to
 * preferences and the database. Moves into and out of the screen are logged as analytics events
 * built from the shared previousActivity trail. When the reading screen returns with RESULT_OK,
 * the adapter refreshes its user settings.
 */
package com.solriren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solriren.R;
import com.solriren.data.models.AyaOfDay;
import com.solriren.view_controllers.AyaOfDayAdapter;

import java.util.ArrayList;
import java.util.Random;

public class AyatsOfDaysActivity extends BaseActivity {

    Context context;
    AyaOfDayAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ayats_of_days);
        // The aya list below comes from quranDatabaseManager, which BaseActivity.onCreate
        // creates, so super.onCreate must run before it is read.
        super.onCreate(savedInstanceState);
        this.context = this;

        // The event fires only when the trail does not already name this screen; after a return
        // from onBackPressed, for example, it sends "Community Overview to Ayats Of the Day".
        if (!previousActivity.contains("Ayats Of the Day")) {
            sendGAEvent("User Flow", "Change Screen", previousActivity + "Ayats Of the Day");
            previousActivity = "Ayats Of the Day to ";
        }
        initView();
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        ArrayList<AyaOfDay> ayas = quranDatabaseManager.getAyasOfDays();
        if (ayas.size() <= 0) {
            int ayaNumber = sharedpreferences.getInt("AYA_OF_THE_DAY", 0);
            String date = quranDatabaseManager.getDate();
            if (ayaNumber == 0) {
                // Reuse today's random aya if one was already picked, otherwise pick a new one
                int random = sharedpreferences.getInt("Rand_Aya", 0);
                String prefsDate = sharedpreferences.getString("AYA_DATE", "");
                if (!prefsDate.equals(date) || random == 0) {
                    // Yields a number from 2 to 6235 inclusive.
                    ayaNumber = new Random().nextInt(6234) + 2;

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("Rand_Aya", ayaNumber);
                    editor.putString("AYA_DATE", date);
                    editor.commit();

                    // Stores the new pick in the database as well, so the same date keeps the same
                    // pick.
                    quranDatabaseManager.insertAyaOfTheDay(new AyaOfDay(ayaNumber, 0, date, ""));
                } else {
                    ayaNumber = random;
                }

            }
            // The fallback entry is built in memory with only its number and date set.
            AyaOfDay ayaOfDay = new AyaOfDay();
            ayaOfDay.setAya_number(ayaNumber);
            ayaOfDay.setDate(date);
            ayas.add(ayaOfDay);
        }
        // The fallback above guarantees at least one entry, so index 0 always exists; the first
        // aya is marked visible.
        ayas.get(0).setIsVisible(true);
        adapter = new AyaOfDayAdapter(this, ayas);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        // The third toolbar icon is reused as a back button on this screen.
        ImageView back = findViewById(R.id.third_icon);
        back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));
        back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onBackPressed();
                                    }
                                }
        );
        super.initView();
        // Must follow super.initView, which assigns buttonGlobe and its click listener; clearing
        // the listener stops the globe from launching the community screen again.
        buttonGlobe.setOnClickListener(null);
        buttonGlobe.setBackgroundColor(getResources().getColor(R.color.lightTeal));
    }

    @Override
    public void onBackPressed() {
        // Replaces the base back behaviour: it logs the return to Community Overview once and
        // finishes this screen instead of moving the task to the back.
        if (!previousActivity.contains("Community Overview")) {
            sendGAEvent("User Flow", "Change Screen", previousActivity + "Community Overview");
            previousActivity = "Community Overview to ";
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == READING_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                adapter.updateUserSettingsObject();

            }

        }
    }

    /**
     * Gives BaseActivity.getExtendingActivity this instance.
     */
    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }
}
