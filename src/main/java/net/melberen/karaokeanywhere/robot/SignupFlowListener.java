/*
 * Implemented by the host activity; SignupHandler calls it once the server returns a token.
 */
package net.melberen.karaokeanywhere.robot;

public interface SignupFlowListener {
	public void onSignupSucceeded();
}
