package net.melberen.karaokeanywhere.robot;

/**
 * Simple callback framework
 *
 */
public interface Callback {
	
	/** Callback method */
	public void onComplete();
	
}
