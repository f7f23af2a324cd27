/*
 * Starts purchase restoration from the web page. onPreExecute shows the fragment's spinner on the
 * UI thread. doInBackground builds a billing client with debug logging under the "WEB-DEBUG" tag,
 * passes it a key string run through UiHelper.scrambleText, and begins its setup. It then returns
 * at once, so the task itself never hides the spinner.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.AsyncTask;

import net.melberen.karaokeanywhere.robot.billing.BillingHelper;
import net.melberen.karaokeanywhere.robot.Services.UiHelper;

/** Restore purchases. */
final class RestoreTask extends AsyncTask<Void, Void, Void> {
    final WebFragment webFragment;

    RestoreTask(final WebFragment webFragment) {
        super();
        this.webFragment = webFragment;
    }

    @Override
    protected final void onPreExecute() {
        webFragment.showLoading();
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        // Setup starts from the worker thread and finishes through RestoreSetupListener, which
        // receives this task and the client.
        BillingHelper client = new BillingHelper(webFragment.getActivity(), UiHelper.scrambleText("RNNGNoFSGlpvmpnL>|5GFVJKFFTHFV=FRNNGHlPHFVJFlXx4{SnLIw]zUWXy\\ui9g5N><Wu}uif7WrkyWW9;:MMZ[}uZ_MwOJu8_sk>HjZ~TxgmLZKZ=]t8Qs9t]QsKNo~RSMQIN6{|HRRt~z"));
        client.debugLogging = true;
        client.setDebugTag("WEB-DEBUG");
        client.startSetup(new RestoreSetupListener(RestoreTask.this, client));
        return null;
    }
}
