/*
 * Robolectric tests of catalogue track rows: favourite toggles, buying with download tokens,
 * downloads through DownloadService, previews in the mini player, and the banner ad. catalog()
 * signs in, opens the Catalogue from the home list and moves the pager to a tab. list() then finds
 * that tab's fragment by the tag the pager gives its pages. Tests seed the backend over HTTP where
 * needed, click row buttons and idle the device so requests finish. They then check the row's
 * views, ApiClient's current user and the backend's stored account. Services are built by hand
 * from the intent the app asked to start, and their start commands are delivered by the test.
 */
package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.melberen.karaokeanywhere.robot.Services.LibraryHelper;
import net.melberen.karaokeanywhere.robot.Services.LibraryManager;
import net.melberen.karaokeanywhere.robot.Services.UiHelper;
import net.melberen.karaokeanywhere.robot.service.DownloadService;
import net.melberen.karaokeanywhere.robot.service.MiniPlayerService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.device.Device;

public class TrackRowTest extends AppTestBase {

	/** Signs in and opens the catalogue's tab (0 streaming, 1 downloadable). */
	private CatalogActivity catalog(String email, String password, int tab) throws Exception {
		MainActivity main = signIn(email, password);
		tapRow((ListView) main.findViewById(R.id.listView), "Catalogue");
		CatalogActivity catalog = (CatalogActivity) follow(main);
		((ViewPager) catalog.findViewById(R.id.pager)).setCurrentItem(tab);
		// 800 ms lets the chosen tab's list load from the backend.
		Device.idle(800);
		return catalog;
	}

	private static ListView list(CatalogActivity catalog, int tab) {
		// The tag has the form android:switcher:<pager id>:<position>; a page that was never
		// created gives null here and a NullPointerException on listView.
		return ((ListBrowserFragment) catalog.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab)).listView;
	}

	/** A store purchase of download tokens, as the store reports one the billing service made. */
	private void buyTokens(String email) throws IOException {
		// Made before sign-in with a fixed order id, so the account holds 5 download tokens when
		// the catalogue opens.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl()
				+ "store/purchase?sku=karaoke.pack.5&order_id=o-1&package_name=p&signature=s&token=t").openConnection();
		c.setRequestProperty("Authorization", backend.tokenFor(email));
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void favouriteTogglesTheTrackOnTheBackendAndForTheUser() throws Exception {
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 0);
		ToggleButton like = (ToggleButton) row(list(catalog, 0), "Winter Roads").findViewById(R.id.favoriteButton);
		// The first tap adds the track to the user's favourites in memory and in the backend's
		// JSON array; the second tap removes it from both.
		click(like);
		assertTrue(ApiClient.getCurrentUser().favorites.contains("NC-201"));
		assertEquals("NC-201", backend.account("ann@example.com").getJSONArray("favorites").getString(0));

		click(like);
		assertFalse(ApiClient.getCurrentUser().favorites.contains("NC-201"));
		assertEquals(0, backend.account("ann@example.com").getJSONArray("favorites").length());
	}

	@Test
	public void failedFavouritePutsTheToggleBack() throws Exception {
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 0);
		ToggleButton like = (ToggleButton) row(list(catalog, 0), "Winter Roads").findViewById(R.id.favoriteButton);
		// The backend stops before the tap, so the favourite request fails and the toggle must
		// revert.
		backend.stop();
		click(like);
		Device.idle(500);
		assertFalse(like.isChecked());
	}

	@Test
	public void buyWithoutTokensOpensTheStore() throws Exception {
		// This account has no tokens here, so Buy opens the store with the download context and
		// the track's id.
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 1);
		click(row(list(catalog, 1), "Harbour Hymn").findViewById(R.id.btnBuy));
		Intent store = shadowOf(catalog).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("download", store.getStringExtra("storeContext"));
		assertEquals("NC-101", store.getStringExtra("trackId"));
	}

	@Test
	public void buyWithATokenOwnsTheTrackAndRedrawsTheRow() throws Exception {
		buyTokens("ann@example.com");
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 1);
		View row = row(list(catalog, 1), "Harbour Hymn");
		click(row.findViewById(R.id.btnBuy));
		// With tokens the app asks for confirmation before it spends one.
		assertEquals("Purchase Song", shadowOf(dialog()).getTitle());
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Device.idle(500);

		// One purchase uses one of the 5 tokens, leaving 4.
		assertEquals(4, ApiClient.getCurrentUser().downloads);
		// The row is redrawn as owned: Buy hidden, Play and Save shown.
		assertEquals(View.GONE, row.findViewById(R.id.btnBuy).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPlay).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnSave).getVisibility());

		// bought again from a stale row: the backend's reason shows
		ListItem item = (ListItem) list(catalog, 1).getItemAtPosition(list(catalog, 1).getPositionForView(row));
		((Track) item.data).owned = false;
		UiHelper.refreshItemView(list(catalog, 1), item);
		click(row.findViewById(R.id.btnBuy));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// The backend refuses the second purchase, and its reason appears as the error dialog's
		// message.
		assertEquals("Error purchasing song", shadowOf(dialog()).getTitle());
		assertEquals("You already own this track.", dialogMessage());
	}

	@Test
	public void unplayableStreamingTrackOffersTheStore() throws Exception {
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 0);
		View row = row(list(catalog, 0), "Aurora Song");
		// This streaming track has no play button for the user; Join offers the store in its
		// streaming context.
		assertEquals(View.GONE, row.findViewById(R.id.btnPlay).getVisibility());
		click(row.findViewById(R.id.btnJoin));
		Intent store = shadowOf(catalog).getNextStartedActivity();
		assertEquals("streaming", store.getStringExtra("storeContext"));
	}

	@Test
	public void downloadFetchesTheZipIntoTheLibrary() throws Exception {
		buyTokens("ann@example.com");
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 1);
		View row = row(list(catalog, 1), "Harbour Hymn");
		click(row.findViewById(R.id.btnBuy));
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Save on an owned track asks for a DownloadService start.
		click(row.findViewById(R.id.btnSave));

		Intent download = shadowOf(catalog).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) catalog.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls at most 100 times at 50 ms, about 5 s, for the completion notification.
		for (int i = 0; i < 100 && !"Download complete".equals(title(notifications)); i++) {
			Device.idle(50);
		}
		assertEquals("Download complete", title(notifications));
		// The zip saved in the library holds the track's cdg entry, and the library database finds
		// the track by the zip's path.
		assertTrue(new java.util.zip.ZipFile(LibraryManager.getFile("NC-101.zip")).getEntry("NC-101.cdg") != null);
		assertEquals("Harbour Hymn", net.melberen.karaokeanywhere.robot.model.Track.findByPath(
				new LibraryHelper(catalog).getReadableDatabase(), "NC-101.zip").title);

		// a download the backend can't serve
		Intent gone = new Intent(download).putExtra("url", backend.baseUrl() + "files/gone.zip");
		Robolectric.buildService(DownloadService.class, gone).create().startCommand(0, 2);
		for (int i = 0; i < 100 && !"Download failed".equals(title(notifications)); i++) {
			Device.idle(50);
		}
		assertEquals("Download failed", title(notifications));
		// The failure notification is not ongoing, so it can be dismissed.
		assertEquals(0, shadowOf(notifications).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT);
	}

	private static String title(NotificationManager notifications) {
		Notification n = shadowOf(notifications).getNotification(0);
		// Notification id 0 is the one the download service posts; null means none has been posted
		// yet.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void previewPlaysInTheMiniPlayerUntilStopped() throws Exception {
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 1);
		click(row(list(catalog, 1), "Corazon de Sal").findViewById(R.id.btnPreview));
		Intent play = shadowOf(catalog).getNextStartedService();
		assertEquals("net.melberen.karaokeanywhere.robot.miniplayer.PLAY", play.getAction());

		String preview = backend.baseUrl() + "files/preview.mp3";
		// 20000 ms of media with a 300 ms preparation delay, so the spinner still shows after the
		// first 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(20000, 300));
		MiniPlayerService service = Robolectric.buildService(MiniPlayerService.class, play).create().get();
		// onStartCommand is called on the instance, and the same instance later gets the stop
		// intent.
		service.onStartCommand(play, 0, 1);
		Device.idle(100);
		View player = catalog.findViewById(R.id.miniplayer);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.progressBar).getVisibility());
		Device.idle(500);
		assertTrue(Device.texts(player).containsAll(java.util.Arrays.asList("Corazon de Sal", "Marisol Vega", "Stop")));

		click(player.findViewById(R.id.btnStop));
		Intent stop = shadowOf(catalog).getNextStartedService();
		service.onStartCommand(stop, 0, 2);
		Device.idle(100);
		assertEquals(View.GONE, player.getVisibility());
		// The service's active flag is static, so it is checked on the class.
		assertFalse(MiniPlayerService.isActive());
	}

	@Test
	public void previewThatCannotLoadHidesTheMiniPlayerAgain() throws Exception {
		CatalogActivity catalog = catalog("ann@example.com", "secret1", 1);
		click(row(list(catalog, 1), "Corazon de Sal").findViewById(R.id.btnPreview));
		Intent play = shadowOf(catalog).getNextStartedService();
		// A negative preparation delay keeps the shadow player from finishing preparation by
		// itself, so the error raised below decides the outcome.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.baseUrl() + "files/preview.mp3"), new ShadowMediaPlayer.MediaInfo(20000, -1));
		ShadowMediaPlayer[] device = new ShadowMediaPlayer[1];
		// Captures the shadow of the player the service creates, so the test can raise its error
		// listener.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> device[0] = shadow);
		Robolectric.buildService(MiniPlayerService.class, play).create().get().onStartCommand(play, 0, 1);
		Device.idle(300);
		// the stream cannot be loaded
		device[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		Device.idle(300);
		assertEquals(View.GONE, catalog.findViewById(R.id.miniplayer).getVisibility());
		assertFalse(MiniPlayerService.isActive());

		// a preview URL that can't even be opened
		click(row(list(catalog, 1), "Corazon de Sal").findViewById(R.id.btnPreview));
		play = shadowOf(catalog).getNextStartedService();
		// addException makes setting this data source throw, so the player cannot even open the
		// URL.
		ShadowMediaPlayer.addException(DataSource.toDataSource(backend.baseUrl() + "files/preview.mp3"), new IOException("unreachable"));
		MiniPlayerService service = Robolectric.buildService(MiniPlayerService.class, play).create().get();
		service.onStartCommand(play, 0, 2);
		Device.idle(300);
		assertEquals(View.GONE, catalog.findViewById(R.id.miniplayer).getVisibility());
		assertFalse(MiniPlayerService.isActive());
		// restarted by the system after it stopped the service, with no intent
		service.onStartCommand(null, 0, 3);
	}

	@Test
	public void bannerShowsForBannerUsersOnceLoadedAndRetriesOffline() throws Exception {
		// This account sees banner ads and the other does not.
		MainActivity main = signIn("test@example.com", "test1234");
		LinearLayout container = (LinearLayout) main.findViewById(R.id.adContainer);
		AdView banner = (AdView) container.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null network info makes the device offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		banner.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
		Device.idle(100);
		// A failed load hides the banner and schedules a retry.
		assertEquals(View.GONE, banner.getVisibility());
		assertTrue(main.adRetryScheduled);

		MainActivity other = signIn("ann@example.com", "secret1");
		// An account without banners gets no ad view at all.
		assertNull(other.adView);
	}
}
