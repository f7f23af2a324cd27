/*
 * Hosts the full-screen karaoke player. It picks the track's source from the launching intent's
 * extras and adds a PlayerFragment for it. When a non-local track is opened without a network
 * connection, it shows instead a dialog whose button closes the activity. The options menu is
 * inflated, and its settings item is accepted without any action.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import net.melberen.karaokeanywhere.robot.R;
import net.melberen.karaokeanywhere.robot.Services.UiHelper;
import net.melberen.karaokeanywhere.robot.service.SourceType;

public class KaraokePlayerActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        // Defaults to CDG. Only the presence of the extras is checked, not their values, so
        // isLocal wins over isLocker when both are present.
        SourceType sourceType = SourceType.CDG;
        if (getIntent().hasExtra("isLocal")) sourceType = SourceType.LOCAL;
        else if (getIntent().hasExtra("isLocker")) sourceType = SourceType.LOCKER;

        // Local files need no network, so this check applies to CDG and LOCKER sources only.
        if (sourceType != SourceType.LOCAL && !UiHelper.isNetworkConnected()) {
            new AlertDialog.Builder(this)
                    .setTitle("Internet Required")
                    .setMessage("This track cannot be played offline.")
                    .setPositiveButton("OK", new FinishDialogListener(this)).show();
        } else if (savedInstanceState == null) {
            // The fragment is added only on first creation, because after a recreation the
            // fragment manager restores the existing one and adding it again would stack a second
            // player. LOCAL sources pass the file path; the others pass the track id.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PlayerFragment.newInstance(sourceType == SourceType.LOCAL ? getIntent().getStringExtra("path") : getIntent().getStringExtra("trackId"), sourceType))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.karaoke_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
