/*
 * Inflates the mini player bar and wires its stop button to a StopMiniPlayerClickListener that
 * holds this fragment; the hosting MiniPlayerActivity fills in the rest of the bar.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The mini player bar. MiniPlayerActivity fills in its title, subtitle, spinner and stop button.
 */
public final class MiniPlayerFragment extends Fragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mini_player, container, false);
		view.findViewById(R.id.btnStop).setOnClickListener(new StopMiniPlayerClickListener(this));
		return view;
	}
}
