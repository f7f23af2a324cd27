/*
 * Forwards a finished in-app purchase to the store fragment. Only a successful result whose
 * purchase sku equals the sku this listener was created for reaches submitPurchase; anything else
 * is dropped.
 */
package net.melberen.karaokeanywhere.robot;

import net.melberen.karaokeanywhere.robot.billing.ApiResponse;
import net.melberen.karaokeanywhere.robot.billing.OnPurchaseFinishedListener;
import net.melberen.karaokeanywhere.robot.billing.Purchase;

/**
* Purchase callback.
*/
final class PurchaseListener implements OnPurchaseFinishedListener {
    final StoreFragment host;
    final String sku;

    PurchaseListener(final StoreFragment host, final String sku) {
        super();
        this.host = host;
        this.sku = sku;
    }

    /** {@inheritDoc} */
    @Override
    public final void onPurchaseFinished(final ApiResponse result, final Purchase purchase) {
        // The sku check stops a purchase of a different product from being submitted through this
        // listener.
        if (result.isSuccess() && purchase.sku.equals(this.sku)) {
            host.submitPurchase(purchase);
        }
    }
}
