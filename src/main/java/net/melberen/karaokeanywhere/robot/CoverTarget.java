/*
 * Receives the resized cover that Picasso decodes from the camera file and keeps it in
 * coverBitmap, whose non-null value makes the next save upload a default cover.
 */
package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class CoverTarget implements Target {

	private final EditProfileFragment fragment;
	
	CoverTarget(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
		fragment.coverBitmap = bitmap;
		// The same bitmap is shown at once, so the user sees the photo before it is uploaded.
		fragment.albumView.setImageBitmap(fragment.coverBitmap);
	}

	@Override
	public final void onBitmapFailed(final Drawable errorDrawable) {
	}

	@Override
	public final void onPrepareLoad(final Drawable placeHolderDrawable) {
	}

}
