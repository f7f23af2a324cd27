/*
 * Runs the legacy library migration off the main thread while LoginFragment shows a wait message,
 * then brings back the login controls. onPreExecute and onPostExecute run on the main thread,
 * before and after doInBackground.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.AsyncTask;

import net.melberen.karaokeanywhere.robot.Services.DatabaseVersion;
import net.melberen.karaokeanywhere.robot.Services.LegacyMigration;

final class LibraryMigrationTask extends AsyncTask<Object, Integer, Object> {

    final LoginFragment fragment;

    LibraryMigrationTask(LoginFragment loginFragment)
    {
        this.fragment = loginFragment;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        // Only the version 5 library is migrated
        Boolean migrated = false;
        // Any other detected version falls to the default case and leaves the result false.
        DatabaseVersion current = LegacyMigration.detectVersion();
        switch(current) {
            case VERSION_5: migrated = LegacyMigration.migrate(false); break;
            default: break;
        }

        // onPostExecute receives this result, but it shows the controls whatever the value is.
        return migrated;
    }

    @Override
    protected final void onPreExecute() {
        // Show spinner and a message to the user informing track migration is in progress
        fragment.showMessage("Please wait, upgrading your track library...");
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Reset the state of the UI, showing controls for the user to login
        fragment.showControls();
    }
}
