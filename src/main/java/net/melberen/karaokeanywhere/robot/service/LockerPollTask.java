/*
 * One poll of a locker's status. startPlayback posts it on the service's main handler, and
 * LockerStatusHandler re-posts it until the locker is ready.
 */
package net.melberen.karaokeanywhere.robot.service;

import com.loopj.android.http.RequestParams;

import net.melberen.karaokeanywhere.robot.ApiClient;

class LockerPollTask implements Runnable {
	final KaraokePlayerService service;
	int attempts;
	String lockerId;
	
	LockerPollTask(final KaraokePlayerService service, final String lockerId) {
		this.service = service;
		this.attempts = 0;
		this.lockerId = lockerId;
	}
	
	@Override
	public void run() {
        RequestParams params = null;
        // Only the first request sends process=true; LockerStatusHandler raises attempts before
        // each re-post.
        if (attempts == 0) {
        	params = new RequestParams("process", "true");
        }
		ApiClient.getAsync("locker/status/" + lockerId, params, new LockerStatusHandler(this));
	}
}
