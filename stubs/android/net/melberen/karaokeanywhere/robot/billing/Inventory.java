// Stand-in for the in-app billing service, which is not rebuilt here (see BillingHelper).
package net.melberen.karaokeanywhere.robot.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {

    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
    final Map<String, SkuDetails> details = new LinkedHashMap<String, SkuDetails>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
