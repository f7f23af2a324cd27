/*
 * Chooses once, from its extras, between a web page and the store fragment, and lets the hosted
 * fragment block Back through setBlockBack.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts the store for the track and context in the extras, or, given a "url" extra, that web page
 * (the help page).
 */
public final class StoreActivity extends ActionBarActivity {

	private boolean blockBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		if (savedInstanceState == null) {
			String url = getIntent().getStringExtra("url");
			// A "url" extra takes priority over "trackId" and "storeContext". Without it, both of
			// those are passed on as they are, possibly null.
			Fragment fragment = (url != null) ? WebFragment.newInstance(url)
					: StoreFragment.newInstance(getIntent().getStringExtra("trackId"), getIntent().getStringExtra("storeContext"));
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	/**
	 * While set, Back does nothing, so a purchase under verification is not left.
	 */
	public final void setBlockBack(boolean block) {
		blockBack = block;
	}

	@Override
	public void onBackPressed() {
		// While blocked, Back is dropped entirely rather than queued, and the block lasts until
		// setBlockBack(false) is called.
		if (!blockBack) {
			super.onBackPressed();
		}
	}
}
