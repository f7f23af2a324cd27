/*
 * Adds one CommentsFragment for the "srcId" recording to the container.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The comments of the recording whose id is the "srcId" extra.
 */
public final class CommentActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);
		// After re-creation the fragment manager restores the existing fragment, so adding again
		// would stack a second one. A missing extra gives id 0.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, CommentsFragment.newInstance(getIntent().getIntExtra("srcId", 0))).commit();
		}
	}
}
