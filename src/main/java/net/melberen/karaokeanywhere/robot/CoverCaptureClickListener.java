/*
 * Starts the camera when the cover image is tapped, pointing its output at a fresh cache file that
 * EditProfileFragment.onActivityResult later decodes into the pending cover bitmap.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import net.melberen.karaokeanywhere.robot.Services.UiHelper;

final class CoverCaptureClickListener implements View.OnClickListener {

		private final EditProfileFragment fragment;
		
		CoverCaptureClickListener(final EditProfileFragment parent) {
			fragment = parent;
		}
		
		@Override
		public void onClick(final View view) {
			if (UiHelper.canHandleIntent(fragment.getActivity(), MediaStore.ACTION_IMAGE_CAPTURE)) {
				// An earlier cover capture file is removed first so repeated taps do not pile up
				// temp files in the cache directory.
				if (fragment.coverFile != null && fragment.coverFile.exists())
					fragment.coverFile.delete();
				
				fragment.coverFile = fragment.createCacheFile("avatar-ka");
				
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.cameraOutput(intent, fragment.coverFile));
				// The request code routes the result to the cover branch of onActivityResult,
				// which loads coverFile through CoverTarget.
				fragment.startActivityForResult(intent, EditProfileFragment.REQUEST_COVER_CAPTURE);
			} else {
				// No activity resolves ACTION_IMAGE_CAPTURE, so a toast replaces the camera.
				Toast.makeText(fragment.getActivity(), "No camera available", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
