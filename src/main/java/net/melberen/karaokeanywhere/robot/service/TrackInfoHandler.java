/*
 * Handles the API reply for a CDG or MP4 source. The mp3 and cdg fields become the service's
 * paths, and onPreRoll is signalled only when both are present; otherwise, or on request failure,
 * an error is reported.
 */
package net.melberen.karaokeanywhere.robot.service;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class TrackInfoHandler extends JsonHttpResponseHandler {
	final KaraokePlayerService service;
	
	TrackInfoHandler(final KaraokePlayerService service) {
		this.service = service;
	}
	
	@Override
	public final void onFailure(final int statusCode, final Header[] headers, final String body, final Throwable error) {
		service.reportError("Error retrieving track");
	}

	@Override
	public final void onSuccess(final JSONObject json) {
		service.mp3Path = json.optString("mp3", null);
		service.cdgPath = json.optString("cdg", null);
		if (service.mp3Path == null || service.cdgPath == null) {
			service.reportError("Error retrieving track");
		} else {
			if (service.listener != null) {
				service.listener.onPreRoll();
			}
		}
	}
}
