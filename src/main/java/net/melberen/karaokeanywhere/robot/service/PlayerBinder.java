/*
 * Binder returned by KaraokePlayerService.onBind; a bound client calls getService to reach the
 * service directly.
 */
package net.melberen.karaokeanywhere.robot.service;

import android.os.Binder;

public final class PlayerBinder extends Binder {
    final KaraokePlayerService service;

    public PlayerBinder(final KaraokePlayerService service) {
        super();
		this.service = service;
    }

	public final KaraokePlayerService getService() {
        return service;
    }
}
