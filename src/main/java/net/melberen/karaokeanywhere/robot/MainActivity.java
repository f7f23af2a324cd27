/*
 * Sets up the tabbed pager and overrides Back. On the Browse page, Back first returns an opened
 * list to firstPageSource, and only after that asks before leaving through ExitAppClickListener.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * The home screen: a browse list, the public feed and the profile editor as action bar tabs.
 */
public final class MainActivity extends MiniPlayerActivity {

	/** Source of the first page's browse list. */
	String firstPageSource = "lists/home";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);
		showTabs(new MainPagerAdapter(this, getSupportFragmentManager()),
				new ActionBarPageChangeListener(this, getSupportActionBar()));
	}

	/**
	 * On the Browse tab, a list opened from the home list goes back to the home list; otherwise
	 * Back asks before leaving.
	 */
	@Override
	public void onBackPressed() {
		// ViewPager fragments are tagged "android:switcher:<pager id>:<position>", so position 0
		// is the Browse list. The lookup gives null before that page has been created.
		ListBrowserFragment browse = (ListBrowserFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		// Compares against the source the list last loaded, even one still loading. After opening
		// Artists, Back therefore reloads "lists/home" instead of showing the dialog.
		if (((ViewPager) findViewById(R.id.pager)).getCurrentItem() == 0 && browse != null && !firstPageSource.equals(browse.source)) {
			browse.load(firstPageSource);
			return;
		}
		// The "No" button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle("Exit")
				.setMessage("Do you want to leave Karaoke Anywhere?")
				.setPositiveButton("Yes", new ExitAppClickListener(this)).setNegativeButton("No", null).show();
	}
}
