/*
 * Receives the resized avatar that Picasso decodes from the camera file and keeps it in
 * avatarBitmap, whose non-null value makes the next save upload an avatar.
 */
package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

final class AvatarTarget implements Target {

	private final EditProfileFragment fragment;
	
	AvatarTarget(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
		fragment.avatarBitmap = bitmap;
		// The same bitmap is shown at once, so the user sees the photo before it is uploaded.
		fragment.avatarView.setImageBitmap(fragment.avatarBitmap);
	}

	@Override
	public final void onBitmapFailed(final Drawable errorDrawable) {
	}

	@Override
	public final void onPrepareLoad(final Drawable placeHolderDrawable) {
	}

}
