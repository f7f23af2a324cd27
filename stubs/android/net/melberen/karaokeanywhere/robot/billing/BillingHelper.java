// Stand-in for the in-app billing service, which is not rebuilt here. It answers unpaid: setup
// succeeds, an inventory holds no purchases and no SKU details, and a purchase flow fails. Only a
// test's own call (givePurchase, givePrice) puts purchases or prices in it. Only the members the
// app calls.
package net.melberen.karaokeanywhere.robot.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingHelper {

    /** The device's owned purchases by SKU, and the store's prices by SKU. */
    static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    static final Map<String, String> prices = new LinkedHashMap<String, String>();

    public boolean debugLogging = false;

    /** The billing service; consumePurchase(3, packageName, token) consumes a purchase. */
    public final BillingService service = new BillingService();

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the device owns this purchase. */
    public static void givePurchase(Purchase purchase) {
        owned.put(purchase.sku, purchase);
    }

    /** For tests only: the store sells this SKU at this price. */
    public static void givePrice(String sku, String price) {
        prices.put(sku, price);
    }

    public void setDebugTag(String tag) {
    }

    /** Reports on the main thread, as the service connection does. */
    public void startSetup(final BillingSetupListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new ApiResponse(ApiResponse.OK, "Setup successful."));
            }
        });
    }

    /** The owned purchases, with details for the listed SKUs that have a price. */
    public Inventory queryInventory(List<String> skus, List<String> subscriptionSkus) throws BillingException {
        // This never reaches a billing service and never throws the BillingException its
        // declaration allows.
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(owned);
        for (List<String> list : new List[] {skus, subscriptionSkus}) {
            if (list == null) {
                continue;
            }
            for (String sku : list) {
                if (prices.containsKey(sku)) {
                    inventory.details.put(sku, new SkuDetails(sku, prices.get(sku)));
                }
            }
        }
        return inventory;
    }

    /** Ends with the owned purchase of that SKU, or fails when there is none. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, OnPurchaseFinishedListener listener, String payload) {
        // The listener is answered at once, with no purchase screen, so only a purchase given
        // beforehand succeeds and no buyer is ever asked.
        Purchase purchase = owned.get(sku);
        if (purchase != null) {
            listener.onPurchaseFinished(new ApiResponse(ApiResponse.OK, "Purchase successful."), purchase);
        } else {
            listener.onPurchaseFinished(new ApiResponse(ApiResponse.ERROR, "Payment not completed."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
