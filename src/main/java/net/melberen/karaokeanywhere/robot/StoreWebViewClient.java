/*
 * Shows the store's progress bar while a page loads and captures jsapi links from the page,
 * launching a billing flow for in-app-purchase links.
 */
package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.melberen.karaokeanywhere.robot.Services.UrlUtils;

final class StoreWebViewClient extends WebViewClient {

	private final StoreFragment fragment;
	
	StoreWebViewClient(final StoreFragment parent) {
		fragment = parent;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		fragment.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap icon) {
		super.onPageStarted(view, url, icon);
		fragment.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Any jsapi URL is consumed, recognised or not, so the WebView never tries to load it.
		boolean overridden = false;

		if (UrlUtils.isJsApiUrl(url)) {
			overridden = true;

			if (url.startsWith("jsapi://internal/in-app-purchase/")) {
				// The SKU is the first path segment after the purchase prefix
				String[] pieces = url.split("\\/", 5);
				String[] destination = null;

				if (pieces.length >= 5)
					destination = pieces[4].split("\\/");

				// A SKU containing ".plus." is launched as a subscription, any other as an in-app
				// item.
				if (destination.length > 0 && destination[0] != null)
					fragment.launchPurchase(destination[0], destination[0].contains(".plus."));
			}
		}

		return overridden;
	}
	
}
