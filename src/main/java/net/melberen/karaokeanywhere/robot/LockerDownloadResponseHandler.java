/*
 * Reads the download link, file name and track from a locker response, and starts DownloadService
 * with them as intent extras.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.service.DownloadService;

import org.json.JSONException;
import org.json.JSONObject;

final class LockerDownloadResponseHandler extends JsonHttpResponseHandler {

	final LockerDownloadClickListener parent;

	LockerDownloadResponseHandler(LockerDownloadClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onSuccess(JSONObject response) {
		SearchResult result;
		// A missing download_url or filename throws JSONException, which leaves result null, so no
		// download is started.
		try {
			result = new SearchResult();
			result.downloadUrl = response.getString("download_url");
			result.fileName = response.getString("filename");
			result.track = Track.parse(response.optJSONObject("track"));
		} catch (JSONException jsonExc) {
			result = null;
		}

		if (result != null) {
			// The service is started through the adapter's fragment activity, so the fragment must
			// still be attached when the response arrives.
			Intent intent = new Intent(this.parent.adapter.fragment.getActivity(), DownloadService.class);
			intent.putExtra("trackId", result.track.id);
			intent.putExtra("artist", result.track.artist);
			intent.putExtra("title", result.track.title);
			intent.putExtra("filename", result.fileName);
			intent.putExtra("url", result.downloadUrl);
			this.parent.adapter.fragment.getActivity().startService(intent);
		}
	}
}
