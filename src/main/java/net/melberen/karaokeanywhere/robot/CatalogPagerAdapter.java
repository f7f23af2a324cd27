/*
 * Supplies the catalog activity's two pager pages, the streaming and downloadable lists, each a
 * list browser fragment built from the activity's target data and current search query, along with
 * their upper-cased tab titles.
 */
package net.melberen.karaokeanywhere.robot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.loopj.android.http.RequestParams;

import java.util.Locale;

/**
 * PagerAdapter for CatalogActivity. 
 *
 */
public final class CatalogPagerAdapter extends FragmentPagerAdapter {
	/** Pointer to the containing activity */
	final CatalogActivity activity;
	
	/**
	 * Constructor
	 * 
	 * @param fragmentManager The FragmentManager object for this activity.
	 */
	public CatalogPagerAdapter(CatalogActivity a, FragmentManager fragmentManager) {
		super(fragmentManager);
		activity = a;
	}

	@Override
	public final Fragment getItem(int position) {
		Fragment rv = null;
		// Positions other than 0 and 1 fall through and return null; getCount keeps the pager
		// within that range.
		switch (position) {
		case 0: // Streaming
			// A non-null search query is sent as the "query" request parameter; without one, the
			// fragment gets null parameters.
			rv =  ListBrowserFragment.newInstance(
					activity.targetData,
					"streaming",
					activity.searchQuery != null ? new RequestParams("query", activity.searchQuery) : null
			);
			break;
		case 1: // Downloadable
			rv =  ListBrowserFragment.newInstance(
					activity.targetData,
					"downloadable",
					activity.searchQuery != null ? new RequestParams("query", activity.searchQuery) : null
			);
			break;
		}
		return rv;
	}

	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Titles are upper-cased with the default locale, so casing follows the device's language
		// rules.
		Locale l = Locale.getDefault();
		String rv = null;
		
		switch (position) {
		case 0: 
			rv = activity.getString(R.string.catalog_title_section1).toUpperCase(l);
			break;
		case 1: 
			rv = activity.getString(R.string.catalog_title_section2).toUpperCase(l);
			break;
		}
		
		return rv;
	}
}
