/*
 * Turns the server's product list into the store page. onSuccess collects the "products" and
 * "subscriptions" id arrays, asks the billing helper for their details, and maps each id that has
 * details to its price. It then loads the store front URL in the fragment's web view, with those
 * prices, the track id and the store context as parameters and the auth token as a header.
 * Failures of the product request go to the base handler.
 */
package net.melberen.karaokeanywhere.robot;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melberen.karaokeanywhere.robot.billing.BillingException;
import net.melberen.karaokeanywhere.robot.billing.Inventory;
import net.melberen.karaokeanywhere.robot.billing.SkuDetails;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
* A web response handler for the {@link StoreFragment}.
*/
final class StoreProductsHandler extends JsonHttpResponseHandler {

    final StoreFragment host;

    StoreProductsHandler(StoreFragment host) {
        this.host = host;
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final String responseBody, final Throwable e) {
        super.onFailure(statusCode, headers, responseBody, e);
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        final List<String> skuList = new ArrayList<>();
        final List<String> subList = new ArrayList<>();
        final JSONArray skuArray = response.optJSONArray("products");
        final JSONArray subArray = response.optJSONArray("subscriptions");
        // A missing array leaves its list empty, and the inventory is still queried for the other
        // kind.
        if (skuArray != null) {
            for (int i = 0; i < skuArray.length(); i++) {
                skuList.add(skuArray.optString(i, ""));
            }
        }
        if (subArray != null) {
            for (int i = 0; i < subArray.length(); i++) {
                subList.add(subArray.optString(i, ""));
            }
        }
        Inventory inventory = null;
        try {
            inventory = host.billingHelper.queryInventory(skuList, subList);
        } catch (BillingException ignored) {
        }
        if (inventory != null) {
            Map<String, String> priceMap = new HashMap<>();

            for (String sku : skuList) {
                SkuDetails skuDetails = inventory.getSkuDetails(sku);
                // Ids the store returned no details for are left out of the price map, so the page
                // gets prices only for products the store knows.
                if (skuDetails != null) {
                    priceMap.put(sku, skuDetails.price);
                }
            }

            for (String sku : subList) {
                SkuDetails skuDetails = inventory.getSkuDetails(sku);
                if (skuDetails != null) {
                    priceMap.put(sku, skuDetails.price);
                }
            }

            // Each price becomes a parameter keyed by its sku id, next to the trackId and context
            // parameters added below.
            final RequestParams requestParams = new RequestParams(priceMap);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", ApiClient.getAuthToken());
            requestParams.put("trackId", host.trackId);
            requestParams.put("context", host.storeContext);
            host.webView.loadUrl(ApiClient.fullUrl("/store/front/", requestParams), headers);
        }
    }
}
