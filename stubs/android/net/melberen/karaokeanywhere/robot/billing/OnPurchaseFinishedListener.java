// Stand-in for the in-app billing service, which is not rebuilt here (see BillingHelper).
package net.melberen.karaokeanywhere.robot.billing;

public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(ApiResponse result, Purchase purchase);
}
