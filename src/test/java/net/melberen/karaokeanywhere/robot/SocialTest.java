package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import net.melberen.karaokeanywhere.robot.service.MiniPlayerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.device.Device;

@Config(qualifiers = "w360dp-h2000dp")
public class SocialTest extends AppTestBase {

	HttpServer broken;

	/** Puts a backend in place of the stand-in that answers every request with HTTP 500. */
	static HttpServer breakBackend(stubs.backend.BackendStub backend) throws Exception {
		backend.stop();
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18642), 0);
		broken.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		return broken;
	}

	@After
	public void stopBroken() {
		if (broken != null) broken.stop(0);
	}

	/** Taps the Feed tab and returns the feed's list once it has loaded. */
	static ListView feed(MainActivity main) {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ListBrowserFragment && "feed/public".equals(((ListBrowserFragment) f).source)) {
				ListView list = ((ListBrowserFragment) f).listView;
				for (int i = 0; i < 50 && Device.texts(list).contains("Loading..."); i++) Device.idle(100);
				return list;
			}
		}
		throw new AssertionError("no feed page");
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	/** Plays the device's part: runs the mini player service the app asked for. */
	static void runMiniPlayer(Activity from, String link) {
		Intent play = shadowOf(from).getNextStartedService();
		assertEquals("net.melberen.karaokeanywhere.robot.miniplayer.PLAY", play.getAction());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Robolectric.buildService(MiniPlayerService.class, play).create().startCommand(0, 1);
		Device.idle(200);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void playFromFeedShowsSpinnerThenMiniPlayerAndViews() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		View row = row(feed(main), "Morning warm-up");
		row.findViewById(R.id.btnPlay).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btnPlay).getVisibility());
		Device.idle(500);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPlay).getVisibility());
		assertEquals("4", text(row, R.id.btnResing));
		runMiniPlayer(main, backend.baseUrl() + "files/records/102.mp3");
		View mini = main.findViewById(R.id.miniplayer);
		assertEquals(View.VISIBLE, mini.getVisibility());
		assertEquals("Morning warm-up", text(mini, R.id.title));
		assertEquals("Ann Sings", text(mini, R.id.subtitle));
		assertEquals(View.VISIBLE, mini.findViewById(R.id.btnStop).getVisibility());
		assertEquals(4, backend.recording(102).getInt("views"));
	}

	@Test
	public void playFromProfileUsesTrackTitle() throws Exception {
		MainActivity main = signIn("cara@example.com", "secret3");
		click(row(feed(main), "Bobby B").findViewById(R.id.avatar));
		Activity profile = follow(main);
		ListView records = list(profile);
		View row = row(records, "Winter Roads");
		records.performItemClick(row, records.indexOfChild(row), 0);
		Device.idle(500);
		assertEquals("9", text(row, R.id.btnResing));
		runMiniPlayer(profile, backend.baseUrl() + "files/records/103.mp3");
		assertEquals("Winter Roads", text(profile.findViewById(R.id.miniplayer), R.id.title));
	}

	@Test
	public void failedPlayGivesButtonBack() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		View row = row(feed(main), "Morning warm-up");
		broken = breakBackend(backend);
		click(row.findViewById(R.id.btnPlay));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPlay).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
		assertEquals(null, shadowOf(main).getNextStartedService());
	}

	@Test
	public void likeFromFeedAndProfileCountsAndKeeps() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		ListView feed = feed(main);
		ToggleButton like = (ToggleButton) row(feed, "Acapella attempt").findViewById(R.id.btnFavorite);
		assertEquals("1", like.getText().toString());
		click(like);
		assertEquals("2", like.getText().toString());
		assertEquals(2, backend.recording(105).getInt("likes"));

		click(row(feed, "Bobby B").findViewById(R.id.avatar));
		Activity profile = follow(main);
		ToggleButton again = (ToggleButton) row(list(profile), "Acapella attempt").findViewById(R.id.btnFavorite);
		assertTrue(again.isChecked());
		click(again);
		assertEquals("1", again.getText().toString());
		assertEquals(1, backend.recording(105).getInt("likes"));
	}

	@Test
	public void failedLikeAndFollowPutTogglesBack() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		click(row(feed(main), "Cara").findViewById(R.id.avatar));
		Activity profile = follow(main);
		ToggleButton followButton = (ToggleButton) profile.findViewById(R.id.btnFollow);
		ToggleButton like = (ToggleButton) row(list(profile), "Corazon de Sal").findViewById(R.id.btnFavorite);
		broken = breakBackend(backend);
		click(followButton);
		click(like);
		assertFalse(followButton.isChecked());
		assertFalse(like.isChecked());
		assertEquals("1", text(profile, R.id.followers));
	}

	@Test
	public void commentsLoadPostAndOpenProfiles() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		click(row(feed(main), "The Tin Lanterns\nLantern Light").findViewById(R.id.btnComments));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(101, open.getIntExtra("srcId", 0));
		CommentActivity comments;
		synchronized (backend) { // the backend is busy until the loading row has shown
			comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
			assertEquals(Arrays.asList("Loading..."), Device.texts(list(comments)));
		}
		Device.idle(500);
		ListView list = list(comments);
		assertEquals(R.id.avatar, ((android.view.ViewGroup) row(list, "Lovely tone, Ann!")).getChildAt(0).getId());

		type(comments, R.id.commentText, "Thanks all!");
		click(comments, R.id.btnComment);
		Device.idle(300);
		assertEquals("", text(comments, R.id.commentText));
		View mine = row(list, "Thanks all!");
		assertEquals(R.id.avatar, ((android.view.ViewGroup) mine).getChildAt(1).getId());
		assertEquals("Ann Sings", text(mine, R.id.username));

		click(row(list, "That high note though.").findViewById(R.id.avatar));
		Activity cara = follow(comments);
		assertEquals("Cara", text(cara, R.id.username));
	}

	@Test
	public void emptyCommentsRefreshAndFailedPost() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		click(row(feed(main), "Morning warm-up").findViewById(R.id.btnComments));
		Activity comments = follow(main);
		assertShows(comments, "You can be the first to say something!");

		// Someone else comments from another device; the refresh menu shows it.
		java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL(
				backend.baseUrl() + "records/102/comments/add?comment=Nice").openConnection();
		other.setRequestProperty("Authorization", backend.tokenFor("bob@example.com"));
		assertEquals(200, other.getResponseCode());
		shadowOf(comments).clickMenuItem(R.id.action_refresh);
		Device.idle(500);
		assertShows(comments, "Nice");

		broken = breakBackend(backend);
		type(comments, R.id.commentText, "Kept");
		click(comments, R.id.btnComment);
		assertEquals("Kept", text(comments, R.id.commentText));
		assertTrue(comments.findViewById(R.id.btnComment).isEnabled());
	}

	@Test
	public void profileShowsSingerAndFollowChangesCounts() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		click(row(feed(main), "Bobby B").findViewById(R.id.avatar));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("srcId", 0));
		Activity profile = launch(ViewProfileActivity.class, open);
		assertEquals(Arrays.asList("Bobby B", "Shower tenor gone public.", "1", "2", "2"), Arrays.asList(
				text(profile, R.id.username), text(profile, R.id.bio), text(profile, R.id.followers),
				text(profile, R.id.following), text(profile, R.id.tracks)));
		assertTrue(texts(profile).containsAll(Arrays.asList("Winter Roads", "Acapella attempt")));
		assertTrue(((ToggleButton) profile.findViewById(R.id.btnFollow)).isChecked());
		click(profile, R.id.btnFollow);
		assertEquals("0", text(profile, R.id.followers));
		Activity again = launch(ViewProfileActivity.class, open);
		assertEquals("0", text(again, R.id.followers));
		assertFalse(((ToggleButton) again.findViewById(R.id.btnFollow)).isChecked());
		click(again, R.id.btnFollow);
		assertEquals("1", text(again, R.id.followers));
		assertEquals("1", text(launch(ViewProfileActivity.class, open), R.id.followers));
	}
}
