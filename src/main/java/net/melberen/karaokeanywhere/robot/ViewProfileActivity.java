/*
 * Adds a ProfileFragment for the "srcId" user to the container.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.Bundle;

/**
 * The profile of the user whose id is the "srcId" extra; their recordings play in the mini player.
 */
public final class ViewProfileActivity extends MiniPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mini_container);
		// Added only on first creation, so re-creation keeps the restored fragment; a missing
		// extra gives id 0.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, ProfileFragment.newInstance(getIntent().getIntExtra("srcId", 0))).commit();
		}
	}
}
