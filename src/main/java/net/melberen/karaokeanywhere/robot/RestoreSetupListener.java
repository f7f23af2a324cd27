/*
 * When billing setup finishes, queries the inventory and hands each owned purchase to the web
 * fragment reached through RestoreTask. loadCount is set to the number of owned products before
 * the first repurchase call, so the fragment holds the total from the start.
 */
package net.melberen.karaokeanywhere.robot;

import java.util.List;

import net.melberen.karaokeanywhere.robot.billing.ApiResponse;
import net.melberen.karaokeanywhere.robot.billing.BillingException;
import net.melberen.karaokeanywhere.robot.billing.BillingHelper;
import net.melberen.karaokeanywhere.robot.billing.BillingSetupListener;
import net.melberen.karaokeanywhere.robot.billing.Inventory;
import net.melberen.karaokeanywhere.robot.billing.Purchase;

final class RestoreSetupListener implements BillingSetupListener {
	final RestoreTask collector;
	final BillingHelper api;
	
	RestoreSetupListener(RestoreTask collector, BillingHelper api) {
		this.collector = collector;
		this.api = api;
	}
	
	/**
	 * Runs only after a successful billing setup. A failed setup, or an inventory query that
	 * throws, leaves data null and restores nothing.
	 */
	@Override
	public final void onSetupFinished(ApiResponse result) {
		// A failed setup ends here without any call on the collector, so loadCount and the
		// fragment stay as they were.
		if (result.isSuccess()) {
			// We use an IAB request to collect the list of products.
			Inventory data = null;
			try {
				data = api.queryInventory(null, null);
			} catch (BillingException e) {
				// Suppress purchase exceptions
			}
			if (data != null) {
				List<String> ids = data.getAllOwnedSkus();
				if (ids.size() > 0) {
					// Set before the loop so the full count is in place before the first
					// repurchase call. With no ids it is left unchanged.
					collector.webFragment.loadCount = ids.size();
					for (String id : ids) {
						Purchase p = data.getPurchase(id);
						// Purchases go to the fragment one by one, in the order getAllOwnedSkus
						// lists them.
						collector.webFragment.repurchase(p);
					}
				}
			}
		}
	}
}
