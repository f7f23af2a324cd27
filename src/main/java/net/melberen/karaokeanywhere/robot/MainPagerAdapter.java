/*
 * Supplies the three pages of MainActivity's ViewPager. Page 0 browses the source held in
 * activity.firstPageSource, page 1 browses the public feed, and any other position gives an
 * EditProfileFragment. Titles come from three string resources, upper-cased in the default locale.
 */
package net.melberen.karaokeanywhere.robot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {

    final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        switch(position)
        {
            // firstPageSource is read only when this page's fragment is first created, so it must
            // be set before the pager first asks for page 0.
            case 0: return ListBrowserFragment.newInstanceForSource(activity.firstPageSource);
            case 1: return ListBrowserFragment.newInstanceForSource("feed/public");
            default: return new EditProfileFragment();
        }
    }

    @Override
    public final int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return activity.getString(R.string.main_title_section1).toUpperCase(l);
            case 1:
                return activity.getString(R.string.main_title_section2).toUpperCase(l);
            case 2:
                return activity.getString(R.string.main_title_section3).toUpperCase(l);
        }
        // This is reached only for a position other than 0, 1 or 2, which getCount never asks the
        // pager to show.
        return null;
    }
}
