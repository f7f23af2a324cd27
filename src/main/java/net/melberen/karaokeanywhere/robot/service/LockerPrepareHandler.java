/*
 * Handles the locker prepare reply. When status is ready and both mp3_url and cdg_url are present,
 * it stores them as the service's paths and signals onPreRoll; a missing URL is reported as an
 * error.
 */
package net.melberen.karaokeanywhere.robot.service;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class LockerPrepareHandler extends JsonHttpResponseHandler {
	final KaraokePlayerService service;
	
	LockerPrepareHandler(final KaraokePlayerService service) {
		this.service = service;
	}
	
	@Override
	public final void onFailure(final int statusCode, final Header[] headers, final String body, final Throwable error) {
		service.reportError("Error preparing track from locker");
	}

	@Override
	public final void onSuccess(final JSONObject json) {
		String status;
		String mp3Url;
		String cdgUrl;
		
		status = json.optString("status", "unknown");
		// The null fallback makes an absent key come back as null, which the checks below rely on.
		mp3Url = json.optString("mp3_url", null);
		cdgUrl = json.optString("cdg_url", null);
		
		if (status.equals("ready")) {
			if (mp3Url == null || cdgUrl == null) {
				service.reportError("Unexpected response from locker");
			} else {
				service.mp3Path = mp3Url;
				service.cdgPath = cdgUrl;
				if (service.mp3Path == null || service.cdgPath == null) {
					service.reportError("Error retrieving track");
				} else {
					if (service.listener != null) {
						service.listener.onPreRoll();
					}
				}
			}
		}
	}
}
