/*
 * Drives the web page shown by WebFragment. It shows the fragment's spinner when a page starts
 * loading and hides it when loading finishes. It also intercepts jsapi links so the page can call
 * into the app: a contact link opens the support email and a restore link starts purchase
 * restoration.
 */
package net.melberen.karaokeanywhere.robot;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.melberen.karaokeanywhere.robot.Services.UrlUtils;

final class HelpWebViewClient extends WebViewClient {
    final WebFragment webFragment;

    HelpWebViewClient(final WebFragment webFragment) {
        super();
        this.webFragment = webFragment;
    }

    @Override
    public final void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        webFragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        webFragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        // Every URL that UrlUtils treats as a JsApi URL is consumed, even one that matches neither
        // prefix, so the web view never tries to load it; any other URL returns false and loads
        // normally.
        boolean handled = false;
        if (UrlUtils.isJsApiUrl(url)) {
            if (url.startsWith("jsapi://help/contact")) {
                webFragment.sendSupportEmail();
            } else if (url.startsWith("jsapi://help/restore")) {
                webFragment.restorePurchases();
            }
            handled = true;
        }
        return handled;
    }
}
