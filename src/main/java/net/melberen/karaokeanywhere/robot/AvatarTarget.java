package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;

import com.squareup.picasso.Target;

/**
 * Keeps the loaded capture for the next save and previews it in avatarView.
 */
final class AvatarTarget implements Target {

	private final EditProfileFragment fragment;
	
	AvatarTarget(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void a(final Bitmap bitmap) {
		fragment.avatarBitmap = bitmap;
		fragment.avatarView.setImageBitmap(fragment.avatarBitmap);
	}

}
