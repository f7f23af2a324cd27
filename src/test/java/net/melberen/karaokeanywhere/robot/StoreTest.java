/*
 * Robolectric tests of the store and help pages, which StoreActivity shows in a WebView, and of
 * how their billing links reach the backend. Tests open a page from the home list and drive its
 * WebViewClient by hand, calling onPageStarted, onPageFinished and shouldOverrideUrlLoading as the
 * WebView would. They stage purchases and prices with BillingHelper.givePurchase and givePrice,
 * and read BillingHelper's static owned and prices maps through reflection. After a link is tapped
 * they idle the device so verification with the backend finishes. They then check toasts, the
 * current user's downloads and tier, and whether the purchase was consumed.
 */
package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import net.melberen.karaokeanywhere.robot.billing.BillingHelper;
import net.melberen.karaokeanywhere.robot.billing.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.device.Device;

public class StoreTest extends AppTestBase {

	/**
	 * SKUs of the five-download pack and the monthly membership.
	 */
	static final String PACK5 = "karaoke.pack.5", PLUS = "karaoke.plus.monthly";

	/**
	 * Runs before and after each test because the maps are static and outlive activities; without
	 * it a purchase staged in one test would be seen by the next.
	 */
	@Before
	@After
	public void clearBilling() throws Exception {
		for (String name : new String[] {"owned", "prices"}) {
			Field field = BillingHelper.class.getDeclaredField(name);
			// setAccessible lets reflection read the fields whatever their declared access.
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	static Purchase purchase(String sku, String order) {
		// The package is the app's own, and the signature and token derive from the order id, so
		// each order gives a distinct purchase.
		return new Purchase(sku, "net.melberen.karaokeanywhere.robot", order, "sig-" + order, "token-" + order);
	}

	/**
	 * True while the purchase is still in BillingHelper's owned map, that is, not yet consumed.
	 */
	static boolean owns(String sku) throws Exception {
		Field field = BillingHelper.class.getDeclaredField("owned");
		field.setAccessible(true);
		return ((Map<?, ?>) field.get(null)).containsKey(sku);
	}

	/** The list view under the view that shows the text. */
	static ListView listShowing(View view, String text) {
		// The ListView is checked before its children, so the outermost list showing the text
		// wins; the search is depth-first and returns the first match.
		if (view instanceof ListView && Device.texts(view).contains(text)) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listShowing(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list of the activity that shows the text, once it has loaded. */
	static ListView list(Activity activity, String text) {
		ListView list = null;
		// Polls at most 50 times at 100 ms; the result stays null if no list ever shows the text.
		for (int i = 0; i < 50 && list == null; i++) {
			Device.idle(100);
			list = listShowing(activity.getWindow().getDecorView(), text);
		}
		return list;
	}

	/** The shown view under the view whose text is the text. */
	static View shown(View view, String text) {
		// A hidden view ends the search in its subtree, so matches inside hidden groups are
		// skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, not a part of it.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scrolls the home list down to the row that shows the text, taps it and opens what it starts. */
	static Activity tapHome(Activity main, String text) throws Exception {
		// The home list is the one that shows the Store row.
		ListView list = list(main, "Store");
		if (!Device.texts(list).contains(text)) {
			// Selecting the last row scrolls the list so rows further down are laid out and can be
			// found.
			list.setSelection(list.getCount() - 1);
			Device.idle(100);
		}
		View row = row(list, text);
		// Item clicks need the adapter position, which can differ from the child index once the
		// list has scrolled.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Device.idle(300);
		return follow(main);
	}

	static WebView webView(Activity store) {
		return (WebView) store.findViewById(R.id.webView);
	}

	static ShadowWebView web(Activity store) {
		return shadowOf(webView(store));
	}

	static WebViewClient client(Activity store) {
		return web(store).getWebViewClient();
	}

	static boolean progressShown(Activity store) {
		return store.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
	}

	/** Taps a link of the shown page as the WebView would. */
	static boolean tapLink(Activity store, String url) {
		// True means the app handled the link itself and the WebView would not load it.
		boolean kept = client(store).shouldOverrideUrlLoading(webView(store), url);
		// 800 ms leaves time for any backend request the link started.
		Device.idle(800);
		return kept;
	}

	StoreActivity openStore() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		StoreActivity store = (StoreActivity) tapHome(main, "Store");
		Device.idle(500);
		// The front page has loaded.
		client(store).onPageFinished(webView(store), web(store).getLastLoadedUrl());
		return store;
	}

	@Test
	public void storeFromTrackBuyButtonLoadsPricedFrontPage() throws Exception {
		// Only these two SKUs get prices, so the ten-pack is left out of the front page's query.
		BillingHelper.givePrice(PACK5, "$0.99");
		BillingHelper.givePrice(PLUS, "$4.99");
		MainActivity main = signIn("ann@example.com", "secret1");
		Activity catalog = tapHome(main, "Catalogue");
		ListView tracks = list(catalog, "Paper Moon Parade");
		click(row(tracks, "Paper Moon Parade").findViewById(R.id.btnBuy));
		StoreActivity store = (StoreActivity) follow(catalog);
		Device.idle(500);

		StoreFragment fragment = (StoreFragment) store.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("TL-101", fragment.trackId);
		assertEquals("download", fragment.storeContext);
		String url = web(store).getLastLoadedUrl();
		assertTrue(url, url.startsWith(backend.baseUrl() + "store/front/?"));
		// The dollar sign is URL-encoded as %24 in the query.
		assertTrue(url, url.contains("karaoke.pack.5=%240.99") && url.contains("karaoke.plus.monthly=%244.99"));
		assertFalse(url, url.contains("karaoke.pack.10"));
		assertTrue(url, url.contains("trackId=TL-101") && url.contains("context=download"));
		assertEquals(backend.tokenFor("ann@example.com"), web(store).getLastAdditionalHttpHeaders().get("Authorization"));

		// The progress bar shows from the load until onPageFinished, and shows again on
		// onPageStarted.
		assertTrue(progressShown(store));
		client(store).onPageFinished(webView(store), url);
		assertFalse(progressShown(store));
		client(store).onPageStarted(webView(store), url, null);
		assertTrue(progressShown(store));
	}

	@Test
	public void profileButtonsOpenStoreForCreditsAndJoin() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		Device.idle(500);
		for (String context : new String[] {"credits", "join"}) {
			click(shown(main.findViewById(R.id.pager), context.equals("credits") ? "Credits" : "Join"));
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(context, intent.getStringExtra("storeContext"));
		}
	}

	@Test
	public void buyingSendsPurchaseGrantsAndConsumes() throws Exception {
		StoreActivity store = openStore();
		// Staged before the link, so the billing flow finds the purchase at once.
		BillingHelper.givePurchase(purchase(PACK5, "GPA.1"));

		assertTrue(client(store).shouldOverrideUrlLoading(webView(store), "jsapi://internal/in-app-purchase/" + PACK5));
		assertTrue(progressShown(store));
		// Back is ignored while the purchase is being verified.
		store.onBackPressed();
		assertFalse("Back blocked while verifying", store.isFinishing());
		Device.idle(800);

		// After verification the pack grants 5 downloads and the purchase is consumed, so owned no
		// longer holds it.
		assertEquals("Purchase successful.  Thanks and enjoy!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, ApiClient.getCurrentUser().downloads);
		assertFalse(owns(PACK5));
		assertFalse(progressShown(store));
		store.onBackPressed();
		assertTrue(store.isFinishing());
	}

	@Test
	public void purchaseOutcomes() throws Exception {
		StoreActivity store = openStore();
		// Clears earlier toasts so the null check below sees only this test's toasts.
		ShadowToast.reset();

		// Unpaid: nothing sent, nothing granted.
		assertTrue(tapLink(store, "jsapi://internal/in-app-purchase/" + PACK5));
		assertFalse(progressShown(store));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.account("ann@example.com").getInt("downloads"));

		// A subscription makes the account a member.
		BillingHelper.givePurchase(purchase(PLUS, "GPA.2"));
		tapLink(store, "jsapi://internal/in-app-purchase/" + PLUS);
		// A verified membership purchase sets the user's tier to plus and is consumed.
		assertEquals("plus", ApiClient.getCurrentUser().subscriptionTier);
		assertFalse(owns(PLUS));

		// An order the backend already has is consumed without a grant.
		ShadowToast.reset();
		// The same order id again; the backend already has it, so no success toast follows.
		BillingHelper.givePurchase(purchase(PLUS, "GPA.2"));
		tapLink(store, "jsapi://internal/in-app-purchase/" + PLUS);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(owns(PLUS));

		// A failed verification lets the user leave again.
		backend.stop();
		BillingHelper.givePurchase(purchase(PACK5, "GPA.3"));
		tapLink(store, "jsapi://internal/in-app-purchase/" + PACK5);
		assertTrue(owns(PACK5));
		assertFalse(progressShown(store));
		store.onBackPressed();
		assertTrue(store.isFinishing());
	}

	@Test
	public void ownedPurchasesAreSentAgainAtSetup() throws Exception {
		// Staged before the store opens, so the setup step sends it without any tap.
		BillingHelper.givePurchase(purchase(PACK5, "GPA.4"));
		openStore();
		Device.idle(500);
		assertEquals(5, ApiClient.getCurrentUser().downloads);
		assertFalse(owns(PACK5));
	}

	StoreActivity openHelp() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		return (StoreActivity) tapHome(main, "Help & Support");
	}

	@Test
	public void helpPageLoadsAndContactOpensMailChooser() throws Exception {
		StoreActivity help = openHelp();
		assertTrue(help.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebFragment);
		String url = web(help).getLastLoadedUrl();
		// The help page loads from the backend's help path with the user's token.
		assertEquals(backend.baseUrl() + "help", url);
		assertEquals(backend.tokenFor("ann@example.com"), web(help).getLastAdditionalHttpHeaders().get("Authorization"));
		client(help).onPageStarted(webView(help), url, null);
		assertTrue(progressShown(help));
		client(help).onPageFinished(webView(help), url);
		assertFalse(progressShown(help));

		assertTrue(tapLink(help, "jsapi://help/contact"));
		// The contact link opens a chooser that wraps a send intent.
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@karaoke-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body carries the account id and the device's Android release.
		assertTrue(body, body.contains("AccountID: 1\n") && body.contains("Android Ver: " + Build.VERSION.RELEASE));
	}

	@Test
	public void restoreLinkSendsEveryOwnedPurchase() throws Exception {
		StoreActivity help = openHelp();
		BillingHelper.givePurchase(purchase(PACK5, "GPA.5"));
		BillingHelper.givePurchase(purchase(PLUS, "GPA.6"));
		// Restore sends every staged purchase; the loop polls up to 5 s of device time for its
		// toast.
		assertTrue(client(help).shouldOverrideUrlLoading(webView(help), "jsapi://help/restore"));
		assertTrue(progressShown(help));
		for (int i = 0; i < 50 && !"Restore complete".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Device.idle(100);
		}
		assertEquals("Restore complete", ShadowToast.getTextOfLatestToast());
		assertFalse(progressShown(help));
		assertEquals(5, ApiClient.getCurrentUser().downloads);
		assertEquals("plus", ApiClient.getCurrentUser().subscriptionTier);
	}
}
