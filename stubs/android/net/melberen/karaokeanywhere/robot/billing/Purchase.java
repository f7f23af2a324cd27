// Stand-in for the in-app billing service, which is not rebuilt here (see BillingHelper).
package net.melberen.karaokeanywhere.robot.billing;

public final class Purchase {

    public final String sku;
    public final String packageName;
    public final String orderId;
    public final String signature;
    public final String token;

    public Purchase(String sku, String packageName, String orderId, String signature, String token) {
        this.sku = sku;
        this.packageName = packageName;
        this.orderId = orderId;
        this.signature = signature;
        this.token = token;
    }

    @Override
    public String toString() {
        return "Purchase " + sku + " order " + orderId;
    }
}
