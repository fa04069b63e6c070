package com.solriren.helperClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solriren.fragments.MonthlyStatsFragment;
import com.solriren.fragments.WeeklyStatsFragment;

/**
 * Chart pages of the daily target screen: 0 weekly, 1 monthly. Both implement
 * DailyTargetActivity.ChartDataViewers, which the screen relies on.
 */
public class StatsPageAdapter extends FragmentStatePagerAdapter {

    public StatsPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return new WeeklyStatsFragment();
        return new MonthlyStatsFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
