/*
 * Keeps the running Application in a static field set in onCreate, so code without a context can
 * reach it; before that call both getters return null.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Context;

/**
 * The app's Application object, named in the manifest. It gives classes without a context of
 * their own the application context.
 */
public final class Application extends android.app.Application {

	private static Application instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static Application getInstance() {
		return instance;
	}
}
