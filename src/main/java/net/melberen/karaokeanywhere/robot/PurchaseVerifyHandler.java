/*
 * Handles the server's verdict on a purchase receipt. A successful verdict shows a thank-you
 * toast, calls ApiClient.createAccount and consumes the purchase through the billing service. A
 * reply flagged as a duplicate is consumed too. onFailure and onFinish both hide the store's
 * spinner and release the back-button block.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.melberen.karaokeanywhere.robot.billing.Purchase;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** A simple response handler for receipt verification. */
final class PurchaseVerifyHandler extends JsonHttpResponseHandler {
    final StoreFragment host;
    final Purchase purchase;

    PurchaseVerifyHandler(final StoreFragment host, final Purchase p) {
        super();
        this.host = host;
        this.purchase = p;
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseBody, final Throwable e) {
        host.progressBar.setVisibility(View.GONE);
        ((StoreActivity)host.getActivity()).setBlockBack(false);
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        try {
            final OperationResult result = OperationResult.parse(response);
            // Only a verified purchase shows the thank-you toast and reloads the account.
            if (result.success) {
                Toast.makeText(Application.getContext(), "Purchase successful.  Thanks and enjoy!", Toast.LENGTH_LONG).show();
                ApiClient.createAccount(null, null);
            }
            // A purchase the server reports as a duplicate is consumed as well, so it does not
            // stay owned on the device.
            if (result.success || result.metadata.optBoolean("duplicate")) {
                try {
                    // The first argument is the billing API version. On a RemoteException the
                    // error is only logged and the purchase stays unconsumed.
                    host.billingHelper.service.consumePurchase(3,
                            purchase.packageName, purchase.token);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * onFinish runs after success or failure, so the spinner and the back-button block are cleared
     * on every outcome.
     */
    @Override
    public final void onFinish() {
        host.progressBar.setVisibility(View.GONE);
        ((StoreActivity)host.getActivity()).setBlockBack(false);
    }
}
