/*
 * Keeps the action bar's selected tab in step with the pager: when a swipe selects a page, the tab
 * at the same index is selected, since the tabs are added in page order.
 */
package net.melberen.karaokeanywhere.robot;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

final class CatalogPageListener extends ViewPager.SimpleOnPageChangeListener {
	final CatalogActivity activity;
	final ActionBar actionBar;
	
	CatalogPageListener(CatalogActivity activity, ActionBar actionBar) {
		this.activity = activity;
		this.actionBar = actionBar;
	}
	
	@Override
	public final void onPageSelected(int position) {
		actionBar.setSelectedNavigationItem(position);
	}
}
