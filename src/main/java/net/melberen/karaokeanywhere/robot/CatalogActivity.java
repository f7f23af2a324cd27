/*
 * Reads the catalogue target and any search query from its intent, then passes itself to the pager
 * adapter and the page listener through showTabs.
 */
package net.melberen.karaokeanywhere.robot;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * A target's tracks in two tabs, streaming and downloadable. A search intent lists the catalogue's
 * tracks that match its query.
 */
public final class CatalogActivity extends MiniPlayerActivity {

	String targetData;

	String searchQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);

		Intent intent = getIntent();
		// Without a "targetData" extra, as with a plain search intent, the whole catalogue target
		// "tracks" is used.
		targetData = intent.hasExtra("targetData") ? intent.getStringExtra("targetData") : "tracks";
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Remains null unless the intent's action is a search.
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
		}

		showTabs(new CatalogPagerAdapter(this, getSupportFragmentManager()),
				new CatalogPageListener(this, getSupportActionBar()));
	}
}
