/*
 * Bundles one pending image upload for ImageUploadTask: the API path, the bitmap to send and the
 * handler that gets the server's reply.
 */
package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;

import com.loopj.android.http.JsonHttpResponseHandler;

final class ImageUpload {

	private final EditProfileFragment fragment;
	
	String path;
	Bitmap bitmap;
	JsonHttpResponseHandler handler;
	
	ImageUpload(final EditProfileFragment parent, final String url, final Bitmap data,
			final JsonHttpResponseHandler callback) {
		fragment = parent;
		
		path = url;
		bitmap = data;
		handler = callback;
	}
}
