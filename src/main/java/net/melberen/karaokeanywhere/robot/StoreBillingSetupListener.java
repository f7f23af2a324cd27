/*
 * Once billing setup succeeds, requests the store items and then submits matching owned purchases
 * for verification; after a failed setup neither runs.
 */
package net.melberen.karaokeanywhere.robot;

import net.melberen.karaokeanywhere.robot.billing.ApiResponse;
import net.melberen.karaokeanywhere.robot.billing.BillingSetupListener;

final class StoreBillingSetupListener implements BillingSetupListener {

	private final StoreFragment fragment;
	
	StoreBillingSetupListener(final StoreFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onSetupFinished(final ApiResponse result) {
		if (result.isSuccess()) {
			fragment.loadStoreItems();
			fragment.queryOwnedItems();
		}
	}
	
}
