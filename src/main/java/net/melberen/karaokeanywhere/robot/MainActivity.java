package net.melberen.karaokeanywhere.robot;

import android.app.AlertDialog;
import android.os.Bundle;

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

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("Exit")
				.setMessage("Do you want to leave Karaoke Anywhere?")
				.setPositiveButton("Yes", new ExitAppClickListener(this)).setNegativeButton("No", null).show();
	}
}
