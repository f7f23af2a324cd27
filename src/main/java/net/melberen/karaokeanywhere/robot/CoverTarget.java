package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;

import com.squareup.picasso.Target;

/**
 * Keeps the loaded capture for the next save and previews it in albumView.
 */
final class CoverTarget implements Target {

	private final EditProfileFragment fragment;
	
	CoverTarget(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void a(final Bitmap bitmap) {
		fragment.coverBitmap = bitmap;
		fragment.albumView.setImageBitmap(fragment.coverBitmap);
	}

}
