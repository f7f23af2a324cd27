// Stand-in for the in-app billing service, which is not rebuilt here (see BillingHelper).
package net.melberen.karaokeanywhere.robot.billing;

import android.os.RemoteException;

public final class BillingService {

    /** Consumes the owned purchase with this token; answers OK, or ITEM_NOT_OWNED when there is none. */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
        // apiVersion and packageName are ignored, whereas the Play billing service checks both.
        for (Purchase purchase : BillingHelper.owned.values()) {
            if (purchase.token.equals(purchaseToken)) {
                BillingHelper.owned.remove(purchase.sku);
                return ApiResponse.OK;
            }
        }
        return ApiResponse.ITEM_NOT_OWNED;
    }
}
