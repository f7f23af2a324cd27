/*
 * Hosts the store: a WebView page whose jsapi links StoreWebViewClient turns into purchase flows,
 * plus a BillingHelper built in onCreateView. Only after setup succeeds does
 * StoreBillingSetupListener call loadStoreItems and queryOwnedItems. Owned purchases are sent
 * through submitPurchase to store/purchase, where PurchaseVerifyHandler takes the answer. Activity
 * results reach the billing helper first, and onDestroy disposes it.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.loopj.android.http.RequestParams;

import java.util.List;

import net.melberen.karaokeanywhere.robot.billing.BillingException;
import net.melberen.karaokeanywhere.robot.billing.BillingHelper;
import net.melberen.karaokeanywhere.robot.billing.Inventory;
import net.melberen.karaokeanywhere.robot.billing.Purchase;
import net.melberen.karaokeanywhere.robot.Services.UiHelper;

public final class StoreFragment extends Fragment {
	
	WebView webView;
	
	ProgressBar progressBar;
	
	BillingHelper billingHelper;
	
    /**
     * Read from the arguments in onCreateView, so the fragment must be made through newInstance.
     */
    String trackId, storeContext;

    public static StoreFragment newInstance(String trackId, String storeContext) {
		StoreFragment fragment = new StoreFragment();
		Bundle args = new Bundle();
		args.putString("trackId", trackId);
		args.putString("storeContext", storeContext);		
		fragment.setArguments(args);
		return fragment;
	}

    public StoreFragment() {
    }

    final void queryOwnedItems() {
    	Inventory inventory = null;
    	
    	try {
    		// A BillingException is printed and leaves inventory null, so nothing is submitted.
    		inventory = billingHelper.queryInventory(null, null);
    	} catch (BillingException exc) {
    		exc.printStackTrace();
    	}
    	
    	if (inventory != null) {
    		List<String> skuList = inventory.getAllOwnedSkus();

    		for (String sku : skuList) {
    			// Only SKUs containing "pack" or "android" are sent, so "credits.pack.10" matches
    			// while "club.plus.monthly" does not.
    			if (sku.contains("pack") || sku.contains("android"))
    				submitPurchase(inventory.getPurchase(sku));
    		}
    	}
    }
    
    final void launchPurchase(final String sku, final boolean subscription) {
    	final FragmentActivity parent = getActivity();
    	final PurchaseListener listener = new PurchaseListener(this, sku);
    	
    	// Subscriptions use item type "subs", everything else "inapp"; both report back to a
    	// PurchaseListener bound to this SKU.
    	if (subscription) {
    		billingHelper.launchPurchaseFlow(parent, sku, "subs", listener, "");
    	} else {
    		billingHelper.launchPurchaseFlow(parent, sku, "inapp", listener, "");
    	}
    }

    final void submitPurchase(Purchase purchase) {
        ((StoreActivity) getActivity()).setBlockBack(true);
        progressBar.setVisibility(View.VISIBLE);

        // Sends the purchase's package, SKU, order id, signature and token for the server to
        // check.
        final RequestParams params = new RequestParams("package_name", purchase.packageName,
                "sku", purchase.sku, "order_id", purchase.orderId, "signature",
                purchase.signature, "token", purchase.token);

        ApiClient.getAsync("store/purchase", params, new PurchaseVerifyHandler(this, purchase));
    }
    
    final void loadStoreItems() {
    	ApiClient.getAsync("store/items", null, new StoreProductsHandler(this));
    }
    
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first chance at the result; results it does not consume, and
		// all results while it is null, reach the default handling.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_store, container, false);

		webView = (WebView) rootView.findViewById(R.id.webView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// The spinner stays visible until StoreWebViewClient sees the first page finish.
		progressBar.setVisibility(View.VISIBLE);
		
		trackId = getArguments().getString("trackId");
		storeContext = getArguments().getString("storeContext");
		
		webView.setWebViewClient(new StoreWebViewClient(this));

		billingHelper = new BillingHelper(getActivity(), UiHelper.scrambleText("RNNGNoFSGlpvmpnL>|5GFVJKFFTHFV=FRNNGHlPHFVJFlXx4{SnLIw]zUWXy\\ui9g5N><Wu}uif7WrkyWW9;:MMZ[}uZ_MwOJu8_sk>HjZ~TxgmLZKZ=]t8Qs9t]QsKNo~RSMQIN6{|HRRt~z"));
		billingHelper.debugLogging = true;
		billingHelper.setDebugTag("STORE-DEBUG");

		// The store items and owned purchases are requested only from this listener.
		billingHelper.startSetup(new StoreBillingSetupListener(this));

		return rootView;
	}

	@Override
	public final void onDestroy() {
		// Nulling the field lets onActivityResult fall back to the default handling.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}

		super.onDestroy();
	}
    
}
