/*
 * Callback that the activity hosting EmailLoginFragment must implement to learn that sign-in
 * succeeded.
 */
package net.melberen.karaokeanywhere.robot;

public interface LoginFlowListener {
    public void onLoginSucceeded();
}
