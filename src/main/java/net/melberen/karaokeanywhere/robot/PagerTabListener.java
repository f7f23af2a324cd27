/*
 * Moves the ViewPager to the tapped tab's position, so tab positions must match page indices one
 * to one.
 */
package net.melberen.karaokeanywhere.robot;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

/**
 * Turns the pager to the page of a tapped action bar tab.
 */
final class PagerTabListener implements ActionBar.TabListener {
	final ViewPager pager;

	PagerTabListener(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		pager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Nothing to do on unselect, since selecting the new tab already moves the pager.
	 */
	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}

	/**
	 * Tapping the current tab leaves the page where it is.
	 */
	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
	}
}
