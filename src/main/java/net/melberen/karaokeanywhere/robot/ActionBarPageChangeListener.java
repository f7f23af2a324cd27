/*
 * Keeps the action bar's selected navigation item in step with the ViewPager. Whenever a page is
 * selected, the navigation item at the same position is selected, so tab indexes and page indexes
 * must match.
 */
package net.melberen.karaokeanywhere.robot;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

final class ActionBarPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final MainActivity activity;
    final ActionBar actionBar;

    ActionBarPageChangeListener(MainActivity parent, ActionBar mainActionBar)
    {
        this.activity = parent;
        this.actionBar = mainActionBar;
    }

    @Override
    public final void onPageSelected(int position) {
        this.actionBar.setSelectedNavigationItem(position);
    }
}
