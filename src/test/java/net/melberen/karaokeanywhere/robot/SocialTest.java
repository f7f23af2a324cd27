/*
 * Robolectric tests of the social screens: the public feed, a singer's profile, comments, and the
 * mini player that plays recordings from them. Each test signs in through AppTestBase and drives
 * views with clicks. It then idles the device clock so the app's background requests to the
 * backend finish, and checks both the views and the counts the backend stored. Helpers find the
 * feed fragment, run frames so adapters lay out their rows, and act as the device by starting
 * MiniPlayerService from the intent the app sent. Tests that break the backend or start the player
 * keep them in fields, so the @After method can stop them.
 */
package net.melberen.karaokeanywhere.robot;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.net.*;
import java.time.Duration;

import net.melberen.karaokeanywhere.robot.service.MiniPlayerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.device.Device;

/**
 * The qualifiers fix the screen at 360 by 2000 dp, which decides how many list rows are laid out
 * and so can be found by their text.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class SocialTest extends AppTestBase {

	/**
	 * Set only by tests that call breakBackend, so teardown can stop it and free its port for the
	 * next test.
	 */
	HttpServer broken;

	/** Puts a backend in place of the stand-in that answers every request with HTTP 500. */
	static HttpServer breakBackend(stubs.backend.BackendStub backend) throws Exception {
		// The backend is stopped first so the failing server can bind in its place; a bind on a
		// busy port would throw here.
		backend.stop();
		// A backlog of 0 means the system's default queue length.
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18642), 0);
		broken.createContext("/", ex -> {
			// A response length of -1 sends no body, so the client gets only the 500 status;
			// close() then ends the exchange.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		return broken;
	}

	/**
	 * Controller of the service started by runMiniPlayer, kept so teardown can send it the stop
	 * action.
	 */
	ServiceController<MiniPlayerService> player;

	@After
	public void stopBrokenAndPlayer() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		if (broken != null) broken.stop(0);
		// The mini player's state is static: later tests start with it stopped.
		if (player != null) player.withIntent(new Intent("net.melberen.karaokeanywhere.robot.miniplayer.STOP")).startCommand(0, 9);
	}

	/** Taps the Feed tab and returns the feed's list once it has loaded. */
	static ListView feed(MainActivity main) {
		// Tab index 1 is the Feed tab.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Several ListBrowserFragment pages can be attached at once; only the one whose source
			// is feed/public is the feed.
			if (f instanceof ListBrowserFragment && "feed/public".equals(((ListBrowserFragment) f).source)) {
				ListView list = ((ListBrowserFragment) f).listView;
				// Polls at most 50 times at 100 ms, about 5 s of device time, while the loading
				// row shows; the list is returned even if it never loads, and the caller's row
				// lookup then fails.
				for (int i = 0; i < 50 && Device.texts(list).contains("Loading..."); i++) {
					Device.idle(100);
					frame();
				}
				return list;
			}
		}
		throw new AssertionError("no feed page");
	}

	/** Lets the device's clock pass a frame, in which lists lay out the rows their adapters changed. */
	static void frame() {
		// Runs every main-looper task due in the next 100 ms, including the layout pass posted
		// after an adapter change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The activity's (first) list, laid out. */
	static ListView list(Activity activity) {
		// The frame comes first so the returned list's children match the adapter's latest data.
		frame();
		return (ListView) activity.findViewById(R.id.listView);
	}

	/** Plays the device's part: runs the mini player service the app asked for. */
	void runMiniPlayer(Activity from, String link) {
		// Takes the next service start the activity requested; this is null if the app asked for
		// none.
		Intent play = shadowOf(from).getNextStartedService();
		assertEquals("net.melberen.karaokeanywhere.robot.miniplayer.PLAY", play.getAction());
		// Registers 60000 ms of media at the link with no preparation delay; without it the shadow
		// player has no data for that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 0));
		player = Robolectric.buildService(MiniPlayerService.class, play).create();
		// Delivers the play intent as start id 1; teardown's stop uses id 9 so the two never
		// clash.
		player.startCommand(0, 1);
		Device.idle(200);
	}

	/** Another device of the given user sends a request to the backend. */
	static void otherDevice(stubs.backend.BackendStub backend, String email, String path) throws Exception {
		// Goes around the app with the user's token, so the app sees the change only after it
		// reloads.
		HttpURLConnection other = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		other.setRequestProperty("Authorization", backend.tokenFor(email));
		assertEquals(200, other.getResponseCode());
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean checked(View root, int id) {
		return ((ToggleButton) root.findViewById(id)).isChecked();
	}

	@Test
	public void playFromFeedShowsSpinnerThenMiniPlayerAndViews() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		View row = row(feed(main), "Morning warm-up");
		// While the play request is pending, the row swaps its play button for a spinner.
		row.findViewById(R.id.btnPlay).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btnPlay).getVisibility());
		// After 500 ms the request has finished and the row's controls are back.
		Device.idle(500);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPlay).getVisibility());
		// The views count shows on the resing button and rises to 4 both on screen and in the
		// backend.
		assertEquals("4", text(row, R.id.btnResing));
		assertEquals(4, backend.recording(102).getInt("views"));
		runMiniPlayer(main, backend.baseUrl() + "files/records/102.mp3");
		View mini = main.findViewById(R.id.miniplayer);
		assertEquals(asList("Morning warm-up", "Ann Sings", "Stop"), Device.texts(mini));

		click(mini.findViewById(R.id.btnStop));
		// The stop click asks for another service start, which the test delivers itself as start
		// id 2.
		player.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, 2);
		Device.idle(200);
		assertEquals(View.GONE, mini.getVisibility());
	}

	@Test
	public void playAndLikeFromProfile() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		ListView feed = feed(main);
		ToggleButton like = (ToggleButton) row(feed, "Acapella attempt").findViewById(R.id.btnFavorite);
		// The like count goes from 1 to 2 on the first tap.
		assertEquals("1", like.getText().toString());
		click(like);
		assertEquals("2", like.getText().toString());
		assertEquals(2, backend.recording(105).getInt("likes"));

		click(row(feed, "Bobby B").findViewById(R.id.avatar));
		// follow opens the profile activity the avatar tap started.
		Activity profile = follow(main);
		ListView records = list(profile);
		ToggleButton again = (ToggleButton) row(records, "Acapella attempt").findViewById(R.id.btnFavorite);
		// The profile row shows the like from the feed because it reads the state from the
		// backend.
		assertTrue(again.isChecked());
		click(again);
		assertEquals("1", again.getText().toString());
		assertEquals(1, backend.recording(105).getInt("likes"));

		View row = row(records, "Winter Roads");
		// An item click on a record plays it, like the play button does.
		records.performItemClick(row, records.indexOfChild(row), 0);
		Device.idle(500);
		assertEquals("9", text(row, R.id.btnResing));
		runMiniPlayer(profile, backend.baseUrl() + "files/records/103.mp3");
		assertEquals(asList("Winter Roads", "Bobby B", "Stop"), Device.texts(profile.findViewById(R.id.miniplayer)));
	}

	@Test
	public void failedRequestsPutControlsBack() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		View row = row(feed(main), "Cara");
		click(row.findViewById(R.id.avatar));
		Activity profile = follow(main);
		ToggleButton followButton = (ToggleButton) profile.findViewById(R.id.btnFollow);
		ListView records = list(profile);
		View record = row(records, "Corazon de Sal");
		// The backend breaks only after the feed and profile have loaded, so only the five actions
		// below fail.
		broken = breakBackend(backend);
		click(row.findViewById(R.id.btnPlay));
		click(row.findViewById(R.id.btnFavorite));
		click(followButton);
		click(record.findViewById(R.id.btnFavorite));
		records.performItemClick(record, 0, 0);
		Device.idle(500);
		// After the failures both rows show their play buttons again and hide their spinners.
		assertEquals(asList(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
				asList(row.findViewById(R.id.btnPlay).getVisibility(), row.findViewById(R.id.progressBar).getVisibility(),
						record.findViewById(R.id.btnPlay).getVisibility(), record.findViewById(R.id.progressBar).getVisibility()));
		// No play request succeeded, so no mini player service was requested.
		assertNull(shadowOf(main).getNextStartedService());
		// All three toggles revert to unchecked, and the follower count stays at 1.
		assertEquals(asList(false, false, false), asList(checked(row, R.id.btnFavorite),
				checked(record, R.id.btnFavorite), followButton.isChecked()));
		assertEquals("1", text(profile, R.id.followers));
	}

	@Test
	public void commentsLoadPostAndOpenProfiles() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		click(row(feed(main), "The Tin Lanterns\nLantern Light").findViewById(R.id.btnComments));
		Intent open = shadowOf(main).getNextStartedActivity();
		// srcId carries the recording's id, 101 for this row.
		assertEquals(101, open.getIntExtra("srcId", 0));
		CommentActivity comments;
		synchronized (backend) { // the backend is busy until the loading row has shown
			// setup() runs the activity through create, start and resume, so the comment load is
			// sent while the backend is held.
			comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
			assertEquals(asList("Loading..."), Device.texts(list(comments)));
		}
		Device.idle(500);
		ListView list = list(comments);
		// Others' comments have the avatar on the left, the singer's own on the right.
		assertEquals(R.id.avatar, ((ViewGroup) row(list, "Lovely tone, Ann!")).getChildAt(0).getId());
		type(comments, R.id.commentText, "Thanks all!");
		click(comments, R.id.btnComment);
		Device.idle(300);
		// A successful post clears the input field.
		assertEquals("", text(comments, R.id.commentText));
		// The user's own comment puts the avatar second, at child index 1.
		assertEquals(R.id.avatar, ((ViewGroup) row(list(comments), "Thanks all!")).getChildAt(1).getId());

		click(row(list(comments), "That high note though.").findViewById(R.id.avatar));
		// An avatar in a comment row opens that commenter's profile.
		assertEquals("Cara", text(follow(comments), R.id.username));
	}

	@Test
	public void emptyCommentsRefreshAndFailedPost() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		click(row(feed(main), "Morning warm-up").findViewById(R.id.btnComments));
		Activity comments = follow(main);
		list(comments);
		// A recording with no comments shows this prompt instead of rows.
		assertShows(comments, "You can be the first to say something!");
		// A comment posted by another user does not show until the refresh menu item reloads the
		// list.
		otherDevice(backend, "bob@example.com", "records/102/comments/add?comment=Nice");
		shadowOf(comments).clickMenuItem(R.id.action_refresh);
		Device.idle(500);
		list(comments);
		assertShows(comments, "Nice");

		broken = breakBackend(backend);
		type(comments, R.id.commentText, "Kept");
		click(comments, R.id.btnComment);
		// After a failed post the text stays and the button stays enabled, so the user can retry.
		assertEquals("Kept", text(comments, R.id.commentText));
		assertTrue(comments.findViewById(R.id.btnComment).isEnabled());
	}

	@Test
	public void profileShowsSingerAndFollowChangesCounts() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		click(row(feed(main), "Bobby B").findViewById(R.id.avatar));
		Intent open = shadowOf(main).getNextStartedActivity();
		// The profile is opened three times with one intent to show that the follow state lives in
		// the backend.
		Activity profile = launch(ViewProfileActivity.class, open);
		// Order: name, bio, followers, following, tracks.
		assertEquals(asList("Bobby B", "Shower tenor gone public.", "1", "2", "2"), asList(
				text(profile, R.id.username), text(profile, R.id.bio), text(profile, R.id.followers),
				text(profile, R.id.following), text(profile, R.id.tracks)));
		assertTrue(Device.texts(list(profile)).containsAll(asList("Winter Roads", "Acapella attempt")));
		// The user already follows this singer, so the tap unfollows and followers drop from 1 to
		// 0.
		click(profile, R.id.btnFollow);
		assertEquals("0", text(profile, R.id.followers));
		Activity again = launch(ViewProfileActivity.class, open);
		assertEquals("0", text(again, R.id.followers));
		assertFalse(checked(again.getWindow().getDecorView(), R.id.btnFollow));
		// Following again raises the count back to 1 and leaves the toggle checked on the next
		// launch.
		click(again, R.id.btnFollow);
		assertEquals("1", text(again, R.id.followers));
		assertTrue(checked(launch(ViewProfileActivity.class, open).getWindow().getDecorView(), R.id.btnFollow));
	}
}
