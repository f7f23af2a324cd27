/*
 * Hosts a web view that loads a server page and lets the page call back into the app. newInstance
 * stores a relative url, and onCreateView resolves it with ApiClient.fullUrl and loads it with the
 * auth token as an Authorization header. HelpWebViewClient toggles the spinner and routes jsapi
 * links to sendSupportEmail or restorePurchases. restorePurchases runs a RestoreTask, and
 * repurchase sends a purchase's fields to store/repurchase with a RestoreTaskHandler for the
 * reply.
 */
package net.melberen.karaokeanywhere.robot;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import net.melberen.karaokeanywhere.robot.billing.Purchase;

public final class WebFragment extends Fragment {

    WebView webView;
    ProgressBar progressBar;
    String url;
    int loadCount;

    /**
     * Creates the fragment.
     * @param url URL to load
     * @return the fragment
     */
    public static WebFragment newInstance(final String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the progress bar while purchases are restored. */
    final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    final void repurchase(Purchase purchase) {
        // The parameters are built from alternating keys and values: package_name, sku, order_id,
        // signature and token.
        final RequestParams requestParams = new RequestParams(
                "package_name", purchase.packageName,
                "sku", purchase.sku,
                "order_id", purchase.orderId,
                "signature", purchase.signature,
                "token", purchase.token
        );
        ApiClient.getAsync("store/repurchase", requestParams, new RestoreTaskHandler(this));
    }

    final void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /** Called via JsApi. */
    final void sendSupportEmail() {
        // The body is prefilled with the account id and OS version between marker lines;
        // ApiClient.getCurrentUser must return a user, or building it fails.
        String body = "";
        body += "--- Auto Generated Information ---\n";
        body += "--- Please Do Not Remove ---\n";
        body += "AccountID: " + ApiClient.getCurrentUser().id + "\n";
        body += "Android API: " + Build.VERSION.SDK_INT + "\n";
        body += "Android Ver: " + Build.VERSION.RELEASE + "\n";
        body += "--- Auto Generated Information ---\n";
        body += "--- Please Do Not Remove ---\n\n";
        body += "Please type  your support request below:\n\n";
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@karaoke-app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Karaoke Anywhere for Android Support Request");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.setType("text/html");
        // The chooser lets the user pick which app sends the message.
        startActivity(Intent.createChooser(emailIntent, "Send mail"));
    }

    /** Called via JsApi. */
    final void restorePurchases() {
        new RestoreTask(this).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = getArguments().getString("url");
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView)view.findViewById(R.id.webView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // Stays hidden until HelpWebViewClient.onPageStarted shows it for the first load.
        progressBar.setVisibility(View.GONE);
        webView.setWebViewClient(new HelpWebViewClient(this));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", ApiClient.getAuthToken());
        // The headers map applies to this load call, so the token is sent with the first page
        // request.
        webView.loadUrl(ApiClient.fullUrl(url, null), headers);
        return view;
    }
}
