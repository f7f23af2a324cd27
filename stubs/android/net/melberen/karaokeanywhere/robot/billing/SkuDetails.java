// Stand-in for the in-app billing service, which is not rebuilt here (see BillingHelper).
package net.melberen.karaokeanywhere.robot.billing;

public final class SkuDetails {

    public final String sku;
    public final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }
}
