/*
 * Posted by prepareMedia; checks once a second until audio and visuals are both ready, then
 * signals onReady.
 */
package net.melberen.karaokeanywhere.robot.service;

class ReadyCheckTask implements Runnable {
	final KaraokePlayerService service;
	
	ReadyCheckTask(final KaraokePlayerService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		if (service.visualsReady && service.prepared) {
			if (service.listener != null) {
				service.listener.onReady();
			}
		} else {
			service.handler.postDelayed(this, 1000);
		}
	}
}
