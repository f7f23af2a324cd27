/*
 * Handles one locker status reply: ready hands off to prepareLockerTrack, any other status
 * schedules the same poller again, and a request failure reports an error and ends polling.
 */
package net.melberen.karaokeanywhere.robot.service;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class LockerStatusHandler extends JsonHttpResponseHandler {
	final LockerPollTask poller;
	
	LockerStatusHandler(final LockerPollTask poller) {
		this.poller = poller;
	}
	
	@Override
	public final void onFailure(final int statusCode, final Header[] headers, final String body, final Throwable error) {
		poller.service.reportError("Couldn't retrieve locker status");
	}

	@Override
	public final void onSuccess(final JSONObject json) {
		// A missing status reads as unknown and so keeps polling.
		String status = json.optString("status", "unknown");
		if (status.equals("ready")) {
			poller.service.prepareLockerTrack(poller.lockerId);
		} else {
			poller.attempts++;
			// Try again in two seconds.
			poller.service.mainHandler.postDelayed(poller, 2000);
		}
	}
}
