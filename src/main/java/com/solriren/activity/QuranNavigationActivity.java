/*
 * Screen for choosing where to read. It has three tabs (surahs, juz, bookmarks) over a ViewPager
 * fed by QNavPageAdapter, built on BaseActivity's shared layout and drawer. Tabs and pages stay in
 * step both ways: swipes move the tab indicator, and tab taps set the pager's page. Calling
 * setNavigatedTrue posts FinishReadingActivity, clears the group reference and switches back
 * presses from a plain finish() to the base handling. Screen changes are reported with sendGAEvent
 * using the shared previousActivity prefix, and circularImageBar draws a percentage ring into any
 * ImageView.
 */
package com.solriren.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.solriren.R;
import com.solriren.data.models.FinishReadingActivity;
import com.solriren.helperClasses.QNavPageAdapter;
import com.solriren.utils.AppPreferences;

import org.greenrobot.eventbus.EventBus;

public class QuranNavigationActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    QNavPageAdapter fragmentAdapter;
    private boolean hasNavigated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so it is already in place when BaseActivity's
        // onCreate runs.
        setContentView(R.layout.activity_quran_navigation);
        super.onCreate(savedInstanceState);

        ImageView buttonIcon3 = (ImageView) findViewById(R.id.third_icon);
        buttonIcon3.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_en));

        buttonIcon3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                onBackPressed();
            }
        });
        // previousActivity holds a "Screen to " prefix. Example: "Community to " produces the
        // label "Community to Quran Navigation". The event is skipped when the prefix already
        // names this screen, and the prefix is then set for the next screen.
        if (!previousActivity.contains("Quran Navigation")) {
            sendGAEvent("User Flow", "Change Screen", previousActivity + "Quran Navigation");
            previousActivity = "Quran Navigation to ";
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout1);

        viewPager = (ViewPager) findViewById(R.id.quranNavViewPager);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.surahs)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.juz)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.bookmarks)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        fragmentAdapter = new QNavPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // Page swipes update the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab LayoutTab) {
                // Tab taps move the pager to the matching page, so the tab order must match
                // QNavPageAdapter's page order.
                viewPager.setCurrentItem(LayoutTab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab LayoutTab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab LayoutTab) {

            }
        });

        // initView runs after this screen's own views are set up. buttonReading then has its click
        // listener removed and a lightTeal background, so tapping it here does nothing.
        super.initView();
        buttonReading.setOnClickListener(null);
        buttonReading.setBackgroundColor(getResources().getColor(R.color.lightTeal));
    }

    @Override
    public BaseActivity getExtendingBaseActivity() {
        return this;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }


    @Override
    public void onBackPressed() {
        // The label is the same whether or not the user picked a place. previousActivity then gets
        // the prefix for the screen reached next.
        sendGAEvent("User Flow", "Change Screen", "Quran Navigation to Quran Reading");
        previousActivity = "Quran Reading to ";
        // Until setNavigatedTrue has been called, back simply finishes this activity. After that,
        // BaseActivity's back handling runs instead.
        if (hasNavigated)
            super.onBackPressed();
        else
            finish();
    }

    public void setNavigatedTrue() {
        // Subscribers to FinishReadingActivity receive the event before the flag and the group
        // reference change.
        EventBus.getDefault().post(new FinishReadingActivity());
        hasNavigated = true;
        // A sura, juz or bookmark is read personally, so a group reference left by the group
        // screen must not send the reading to the group's section.
        AppPreferences.setGroupReference(this, "");
    }

    /**
     * Draws a 150x150 badge: a grey ring of radius 65 centred at (75,75), a teal arc over the same
     * circle, and the whole-number percentage in the middle. Example: 25 gives a 90-degree sweep
     * and the text "25%". Values above 100 just draw the full circle.
     */
    public void circularImageBar(ImageView imageView, float percentage) {
        int x = 150, y = 150;
        Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int radius = 65;
        paint.setColor(Color.parseColor("#f0efeb"));
        paint.setStrokeWidth(7);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        paint.setColor(Color.parseColor("#3ab5b2"));
        paint.setStrokeWidth(7);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        // Insetting by 10 on a 150 square gives a 130-wide oval, so the arc's radius of 65 matches
        // the grey ring.
        rectF.set(10, 10, width - 10, height - 10);
        //startAngle is the top of the screen
        canvas.drawArc(rectF, 270, ((float) 360 * (percentage) / 100), false, paint);
        Paint text = new Paint();
        text.setAntiAlias(true);
        text.setColor(Color.parseColor("#2CC0B4"));
        text.setTextSize(30);
        text.setTextAlign(Paint.Align.CENTER);
        // If the font asset cannot be loaded, the exception is printed and the text keeps the
        // default typeface.
        try {
            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
            text.setTypeface(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cast truncates, so 66.7 shows as "66%". The y offset of 15 lowers the 30px text's
        // baseline so the text sits near the centre.
        canvas.drawText(((int) percentage) + "%", x / 2, y / 2 + 15, text);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Choosing this screen's own drawer item only closes the drawer. Every other item is
        // passed to BaseActivity.
        if (item.getItemId() == R.id.quran_nav) {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else
            return super.onNavigationItemSelected(item);

        return true;
    }
}
