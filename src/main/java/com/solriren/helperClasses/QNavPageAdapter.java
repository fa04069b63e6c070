/*
 * Supplies the three pages of the Quran navigation ViewPager: surahs at 0, juz at 1 and bookmarks
 * at 2, each a new fragment.
 */
package com.solriren.helperClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solriren.fragments.BookmarksFragment;
import com.solriren.fragments.JuzFragment;
import com.solriren.fragments.SurahsFragment;

/**
 * Pages of the Quran navigation screen, in its tab order: surahs, juz, bookmarks.
 */
public class QNavPageAdapter extends FragmentStatePagerAdapter {

    public QNavPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SurahsFragment();
            case 1:
                return new JuzFragment();
            // Any position other than 0 or 1 gets the bookmarks page; getCount keeps positions at
            // 0..2.
            default:
                return new BookmarksFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
