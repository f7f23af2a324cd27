/*
 * Sends a follow or unfollow request for the profile on screen. The toggle has already changed
 * state when onClick runs, so its checked value is the requested state. FollowResponseHandler then
 * either keeps the change or reverts the toggle.
 */
package net.melberen.karaokeanywhere.robot;

import android.view.View;
import android.widget.ToggleButton;

/**
* Follow button handler.
*/
final class FollowClickListener implements View.OnClickListener {
    final ProfileFragment profileFragment;

    FollowClickListener(final ProfileFragment profileFragment) {
        super();
        this.profileFragment = profileFragment;
    }

    @Override
    public final void onClick(final View view) {
        final ToggleButton button = (ToggleButton)view;
        Boolean followed = button.isChecked();
        ApiClient.getAsync("users/" + profileFragment.profile.id + "/" + (followed ? "follow" : "unfollow"), null, new FollowResponseHandler(this, followed, button));
    }
}
