/*
 * Drives the browse screens end to end against the backend that AppTestBase starts. The tests
 * cover the home tabs and Back, the browse list's loading row and icons, artist indexing, the
 * catalogue tabs, search, the local library and the feed. Each test signs in first and then
 * reaches lists through the pager, reading rows either from the screen or from the adapter. page
 * switches the pager and idles, so the fragment exists and its list has loaded before it is looked
 * up.
 */
package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.melberen.karaokeanywhere.robot.Services.LibraryManager;
import net.melberen.karaokeanywhere.robot.player.KaraokePlayerActivity;

import org.junit.Test;

import stubs.device.Device;

public class BrowseTest extends AppTestBase {

	private static ListBrowserFragment page(android.support.v4.app.FragmentActivity activity, int page) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
		// Idles so the page's fragment is created and its first load answered before the lookup by
		// tag.
		Device.idle(800);
		// Uses the same pager fragment tag scheme that MainActivity.onBackPressed uses.
		return (ListBrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}

	/** Titles of the tracks a list holds, shown or scrolled off. */
	private static List<String> titles(ListView list) {
		List<String> titles = new java.util.ArrayList<String>();
		// Reads the adapter rather than the views, so rows scrolled off still count; non-track
		// rows such as loading or empty are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object data = ((ListItem) list.getAdapter().getItem(i)).data;
			if (data instanceof Track) {
				titles.add(((Track) data).title);
			}
		}
		return titles;
	}

	private static ListView list(android.support.v4.app.FragmentActivity activity, int page) {
		return page(activity, page).listView;
	}

	@Test
	public void homeTabsFollowThePagerAndBackAsksBeforeLeaving() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		ActionBar bar = main.getSupportActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, bar.getTabCount());
		assertEquals("FEED", bar.getTabAt(1).getText());

		// Checks both directions: moving the pager selects the tab, and selecting a tab moves the
		// pager.
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());

		// On page 2, Back skips the list reset and shows the exit dialog, so the activity is not
		// finishing yet.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// Pressing "Yes" runs ExitAppClickListener, after which the activity must be finishing.
		click(dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
	}

	@Test
	public void browseListShowsLoadingRowThenEntriesWithTheirIcons() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		ListBrowserFragment browse = page(main, 0);
		browse.load("lists/home");
		// Checked right after load and before any idle, when the adapter holds only the loading
		// row.
		assertEquals(MediaType.LOADING, ((ListItem) browse.adapter.getItem(0)).type);
		Device.idle(500);

		ImageView icon = (ImageView) row(browse.listView, "Store").findViewById(R.id.imageView);
		// The row's image must come from this drawable resource, which shows that the entry's icon
		// name reached the view.
		assertEquals(R.drawable.li_harwen_shop, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void artistsAreIndexedByLetterAndLeadToTheirTracks() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		ListView list = list(main, 0);
		// The tap loads the artist list into this same list view, so no new activity is followed.
		tapRow(list, "Artists");
		assertTrue(Device.texts(row(list, "Northbound Choir")).contains("3 tracks"));
		TrackListAdapter adapter = (TrackListAdapter) list.getAdapter();
		// Three sections from the artists' first letters. Section 1, "N", starts at position 1, so
		// exactly one artist comes before it under "M".
		assertArrayEquals(new String[] {"M", "N", "T"}, adapter.getSections());
		assertEquals(1, adapter.getPositionForSection(1));

		tapRow(list, "Northbound Choir");
		CatalogActivity catalog = (CatalogActivity) follow(main);
		// The space in the name arrives encoded, as openCatalog builds the target.
		assertEquals("artists/Northbound%20Choir/tracks", catalog.targetData);
		// Tab 0 holds streaming tracks and tab 1 downloadable ones, and a downloadable-only track
		// stays off the streaming tab.
		List<String> streaming = titles(list(catalog, 0));
		assertTrue(streaming.contains("Winter Roads"));
		assertFalse(streaming.contains("Harbour Hymn"));
		assertTrue(titles(list(catalog, 1)).contains("Harbour Hymn"));
	}

	@Test
	public void catalogueListsEachKindInItsTabAndEmptyListsSaySo() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		tapRow(list(main, 0), "Catalogue");
		CatalogActivity catalog = (CatalogActivity) follow(main);
		assertEquals("STREAMING", catalog.getSupportActionBar().getTabAt(0).getText());
		List<String> streaming = titles(list(catalog, 0));
		assertTrue(streaming.containsAll(java.util.Arrays.asList("Winter Roads", "Lantern Light")));
		assertFalse(streaming.contains("Harbour Hymn"));
		assertTrue(titles(list(catalog, 1)).contains("Harbour Hymn"));

		// The home list is still on the main activity's first page, so it can be tapped again
		// after a catalogue has opened.
		tapRow(list(main, 0), "Favorites");
		CatalogActivity favorites = (CatalogActivity) follow(main);
		// A list with no rows shows only the empty row's text.
		assertEquals(java.util.Arrays.asList("Nothing here yet."), Device.texts(list(favorites, 0)));
	}

	@Test
	public void searchListsOnlyMatchingTracks() throws Exception {
		signIn("ann@example.com", "secret1");
		Intent search = new Intent(Intent.ACTION_SEARCH);
		search.putExtra(SearchManager.QUERY, "lantern");
		// Launched directly with the search intent, which has no targetData extra, so the
		// catalogue starts from "tracks".
		CatalogActivity catalog = launch(CatalogActivity.class, search);
		List<String> streaming = titles(list(catalog, 0));
		assertTrue(streaming.contains("Lantern Light"));
		assertFalse(streaming.contains("Winter Roads"));
		// The query must filter the downloadable tab as well.
		assertFalse(titles(list(catalog, 1)).contains("Harbour Hymn"));
	}

	@Test
	public void searchQueryWithReservedCharactersReachesTheBackendWhole() throws Exception {
		signIn("ann@example.com", "secret1");
		Intent search = new Intent(Intent.ACTION_SEARCH);
		// The whole phrase, "&" and spaces included, must reach the backend as one query, and it
		// is expected to match nothing.
		search.putExtra(SearchManager.QUERY, "vega & friends");
		ListView streaming = list(launch(CatalogActivity.class, search), 0);
		// Waiting for the empty row makes sure the reply arrived before the titles are checked.
		row(streaming, "Nothing here yet.");
		assertTrue(titles(streaming).isEmpty());
	}

	@Test
	public void backFromAListOpenedOnTheHomeListBringsTheHomeListBack() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		ListView list = list(main, 0);
		tapRow(list, "Artists");
		row(list, "Northbound Choir");
		// The list now shows the artists rather than the home source, so Back reloads home without
		// a dialog.
		main.onBackPressed();
		assertEquals(null, dialog());
		// The Catalogue entry can be tapped only if the home list is back in the view.
		tapRow(list, "Catalogue");
		// The Catalogue entry targets the whole catalogue, "tracks".
		assertEquals("tracks", ((CatalogActivity) follow(main)).targetData);

		// Home is showing now, so Back asks to leave.
		main.onBackPressed();
		assertEquals("Do you want to leave Karaoke Anywhere?", dialogMessage());
	}

	@Test
	public void libraryListsZipFilesCopiedInAndPlaysThem() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		// An empty file is enough for the library to list it by name.
		File zip = LibraryManager.getFile("my song.zip");
		new FileOutputStream(zip).close();
		ListView list = list(main, 0);
		// The "Import songs" entry opens the library list, whose scan takes in the new file.
		tapRow(list, "Import songs");
		// Track rows act through their buttons, so the play button is clicked directly instead of
		// tapping the row.
		row(list, "my song.zip").findViewById(R.id.btnPlay).performClick();
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(KaraokePlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("my song.zip", player.getStringExtra("path"));
		// The file name travels as "path" with isLocal set, so the player opens the local file.
		assertTrue(player.getBooleanExtra("isLocal", false));

		zip.delete();
		// the folder gone too, as when external storage is unmounted
		zip.getParentFile().delete();
		// Reloading rescans the library, so the deleted file drops out and only the empty row is
		// left.
		page(main, 0).load("library");
		Device.idle(100);
		assertEquals(java.util.Arrays.asList("Nothing here yet."), Device.texts(list));
	}

	@Test
	public void feedTabListsPublicRecordingsWithTheirCounts() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		// Page 1 is the feed, and its rows are read from the screen in order.
		ListView feed = list(main, 1);
		// singer, track or title, time, then comments, likes (on the toggle) and views
		assertEquals(java.util.Arrays.asList("Cara", "Marisol Vega\nCorazon de Sal", "1 hour ago", "0", "0", "0"), Device.texts(row(feed, "Cara")));
		assertEquals(java.util.Arrays.asList("Ann Sings", "Morning warm-up", "5 hours ago", "0", "0", "3"), Device.texts(row(feed, "Morning warm-up")));
	}
}
