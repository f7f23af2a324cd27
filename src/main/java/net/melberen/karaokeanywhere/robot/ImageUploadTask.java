/*
 * Encodes each queued bitmap off the UI thread and sends it to its own path, with replies going to
 * each upload's handler.
 */
package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

final class ImageUploadTask extends AsyncTask<ImageUpload, Void, Integer> {

	private final EditProfileFragment fragment;
	
	ImageUploadTask(final EditProfileFragment parent) {
		fragment = parent;
	}
	
	@Override
	protected final Integer doInBackground(final ImageUpload... uploads) {
		for (int i = 0; i < uploads.length; i++) {
			final RequestParams params = new RequestParams();
			final ImageUpload upload = uploads[i];

			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; the whole encoded image
			// sits in memory as a byte array before being wrapped in a stream.
			upload.bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
			final byte[] image = byteStream.toByteArray();
			
			// Every image goes under the field name "file" with the file name "avatar.png", covers
			// included.
			params.put("file", new ByteArrayInputStream(image), "avatar.png");
			
			ApiClient.sendRequest(upload.path, params, upload.handler, true);
		}

		// No onPostExecute reads this value; results arrive only through the handlers.
		return 1;
	}

}
