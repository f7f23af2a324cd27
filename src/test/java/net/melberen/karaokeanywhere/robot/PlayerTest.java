/*
 * Plays songs from start to end: signs in, opens a catalogue or library list, taps Play, and runs
 * KaraokePlayerActivity against a KaraokePlayerService that the test creates and binds itself.
 * ShadowMediaPlayer is given a 20 s length for the streamed and local mp3 sources, so playback
 * advances with the main looper clock. run and runUntil alternate device clock steps with
 * Device.idle, so network answers arrive between steps. syncedPackets ties the CDG decoder's
 * packet count to the playback position at 300 packets a second. frame reads the decoded picture
 * by reflection and compares it with a fresh decode of the same resource. Every service built
 * during a test is destroyed after it.
 */
package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.android.gms.ads.AdView;

import net.melberen.karaokeanywhere.robot.Services.LibraryManager;

import net.melberen.karaokeanywhere.robot.player.CDGSurfaceView;
import net.melberen.karaokeanywhere.robot.player.CdgDecoder;
import net.melberen.karaokeanywhere.robot.player.KaraokePlayerActivity;
import net.melberen.karaokeanywhere.robot.service.KaraokePlayerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.device.Device;

/**
 * Native graphics let onDraw paint real pixels into the saved bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerTest extends AppTestBase {

	/**
	 * The service from the latest deviceService call, which the tests read playback state from.
	 */
	KaraokePlayerService service;

	List<ServiceController<KaraokePlayerService>> services = new ArrayList<ServiceController<KaraokePlayerService>>();

	@After
	public void destroyServices() {
		for (ServiceController<KaraokePlayerService> controller : services) {
			controller.destroy();
		}
	}

	/** The device's part: the player service, bound when the fragment binds, and the song's media. */
	void deviceService() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The service is created but never started. It is reached only through the binding
		// registered below.
		ServiceController<KaraokePlayerService> controller = Robolectric.buildService(KaraokePlayerService.class).create();
		services.add(controller);
		service = controller.get();
		// Any bindService for this intent gets this instance's binder, so the player fragment
		// talks to the service the test holds.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, KaraokePlayerService.class),
				new ComponentName(app, KaraokePlayerService.class), service.onBind(null));
		// The backend stream URL and the local ".mp3.mp3" path are the two sources the player is
		// expected to open.
		for (String source : new String[] { backend.baseUrl() + "files/song.mp3",
				app.getFilesDir().getAbsolutePath() + "/.mp3.mp3" }) {
			// Each source is 20000 ms long with no preparation delay, and that length is what lets
			// the library test play to the end.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(20000, 0));
		}
	}

	/** Lets the clock run for the given time, in steps, answering the network in between. */
	static void run(long millis) {
		// Steps 100 ms at a time, giving pending network work a turn before each clock advance.
		// For example, run(250) takes steps at 0, 100 and 200, moving the clock 300 ms.
		for (long t = 0; t < millis; t += 100) {
			Device.idle(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// A final turn, so that work posted during the last step is answered before returning.
		Device.idle(20);
	}

	/** Lets the clock run until the condition holds, at most the given time. */
	/** Runs the clock until the condition holds: at least the given device time, and up to 20 s of real time for the network. */
	static void runUntil(BooleanSupplier condition, long millis) {
		// The real-time bound gives slow network answers up to 20 s, apart from the device time
		// asked for.
		long end = System.currentTimeMillis() + 20000;
		// Keeps going while either the device time or the real-time bound is unused. It stops as
		// soon as the condition holds.
		for (long t = 0; (t < millis || System.currentTimeMillis() < end) && !condition.getAsBoolean(); t += 100) {
			run(100);
		}
		// A condition still false after both bounds fails here.
		assertTrue(condition.getAsBoolean());
	}

	/** Waits (bounded, in real time) for a list showing the text to come in. */
	static ListView listShowing(View root, String text) {
		// Searches all lists again on each of up to 150 rounds, because lists can be replaced as
		// data arrives.
		for (int i = 0; i < 150; i++) {
			List<ListView> lists = new ArrayList<ListView>();
			collectLists(root, lists);
			for (ListView list : lists) {
				if (Device.texts(list).contains(text)) {
					return list;
				}
			}
			Device.idle(100);
		}
		throw new AssertionError("no list shows " + text + " in " + Device.texts(root));
	}

	/**
	 * Depth-first. A ListView is taken whole and not searched inside, because it is checked before
	 * ViewGroup.
	 */
	static void collectLists(View view, List<ListView> lists) {
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectLists(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	static void tapRow(Activity activity, String text) {
		ListView list = listShowing(activity.getWindow().getDecorView(), text);
		View row = row(list, text);
		// Takes the position from the row view itself, so the item click carries the row's real
		// position and id.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Gives the screen that the tap opens time to load.
		Device.idle(500);
	}

	/** Taps Play on the list row of the given title and opens the player it starts. */
	ActivityController<KaraokePlayerActivity> playFromList(Activity activity, String title) throws Exception {
		click(row(listShowing(activity.getWindow().getDecorView(), title), title).findViewById(R.id.btnPlay));
		// The service must be bound before the player activity is built, so its fragment finds it
		// when binding.
		deviceService();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// setup runs the activity through create, start and resume with the intent that the list
		// started.
		ActivityController<KaraokePlayerActivity> controller = Robolectric.buildActivity(KaraokePlayerActivity.class, intent).setup();
		Device.idle(300);
		return controller;
	}

	static Activity catalogue(MainActivity main) throws Exception {
		tapRow(main, "Catalogue");
		// The activity that the Catalogue row started.
		return follow(main);
	}

	static byte[] resource(String name) throws Exception {
		try (InputStream in = PlayerTest.class.getResourceAsStream(name)) {
			// Reads the whole test resource from the classpath.
			return in.readAllBytes();
		}
	}

	/** Waits (bounded) until the sync thread has caught up with the player's position. */
	int syncedPackets() throws Exception {
		// 300 packets per second of playback, for example a position of 5000 ms gives 1500
		// packets.
		int wanted = (int) (300f * (service.getPlaybackPosition() / 1000f));
		// The decoder advances on its own thread, so this waits in real time, up to 100 rounds of
		// 20 ms.
		for (int i = 0; i < 100 && service.getDecoder().packetCount < wanted; i++) {
			Thread.sleep(20);
		}
		// The extra pause lets a decoder that ran past the position show it in the exact check
		// below.
		Thread.sleep(100);
		assertEquals(wanted, service.getDecoder().packetCount);
		return wanted;
	}

	@Test
	public void streamedTrackDrawsTheSongsFrameInStepWithTheMp3() throws Exception {
		KaraokePlayerActivity player = playFromList(catalogue(signIn("ann@example.com", "secret1")), "Lantern Light").get();
		runUntil(() -> service.isPlaying(), 5000);
		assertTrue(player.findViewById(R.id.playerControls).isShown());
		run(5000);
		int packets = syncedPackets();
		assertTrue(packets >= 1500);

		// A fresh decoder reading the same number of packets from the resource must reach the same
		// frame, so the streamed graphics were decoded in full and in order.
		CdgDecoder fresh = new CdgDecoder();
		fresh.setInputStream(PlayerTest.class.getResourceAsStream("/song.cdg"));
		for (int i = 0; i < packets; i++) {
			fresh.readPacket();
		}
		assertArrayEquals(frame(fresh), frame(service.getDecoder()));
		// Writes what the view draws to target/screens so it can be looked at.
		save(draw((CDGSurfaceView) player.findViewById(R.id.cdgView)), "player-stream.png");
	}

	@Test
	public void ownedTrackPlaysWhatTheLockerHandsOutWithoutPreRoll() throws Exception {
		String token = backend.tokenFor("test@example.com");
		// Sets up ownership for the account directly over HTTP with its token, before signing in
		// on the device.
		http("store/purchase?sku=karaoke.pack.5&order_id=o-1&package_name=net.melberen.karaokeanywhere.robot&signature=x&token=t", token);
		http("tracks/TL-101/purchase", token);
		KaraokePlayerActivity player = playFromList(catalogue(signIn("test@example.com", "test1234")), "Paper Moon Parade").get();
		// The locker is processing: the first status poll answered, the next comes 2 s later.
		assertShows(player, "Connecting...");
		runUntil(() -> service.isPlaying(), 5000);
		// No interstitial is loaded for a track the account owns.
		assertEquals(null, field(fragment(player), "interstitialAd"));
		run(1000);
		syncedPackets();
	}

	@Test
	public void libraryZipPlaysOfflineToItsEndAndCloses() throws Exception {
		// The zip holds both an mp3 and a CDG file, and is placed in the library before sign-in.
		libraryZip("song.zip", "song.mp3", "song.cdg");
		MainActivity main = signIn("cara@example.com", "secret3");
		// Offline, so the song must play from the zip alone.
		offline();
		tapRow(main, "My Library");
		KaraokePlayerActivity player = playFromList(main, "song.zip").get();
		runUntil(() -> service.isPlaying(), 5000);
		run(3000);
		syncedPackets();
		// 3000 plus 18000 ms of clock after playback starts runs past the 20000 ms media length,
		// so the player must finish by itself.
		run(18000);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playPauseTogglesAndStopClosesPlayerAndService() throws Exception {
		ActivityController<KaraokePlayerActivity> controller = playFromList(
				catalogue(signIn("bob@example.com", "secret2")), "Winter Roads");
		KaraokePlayerActivity player = controller.get();
		View button = player.findViewById(R.id.btnPlayPause);
		// The button shows as selected once playback runs.
		runUntil(() -> button.isSelected(), 5000);
		run(1000);
		click(button);
		assertEquals(false, service.isPlaying());
		assertEquals(false, button.isSelected());
		// paused, the graphics stay where they were
		int packets = service.getDecoder().packetCount;
		run(2000);
		assertEquals(packets, service.getDecoder().packetCount);
		click(button);
		assertTrue(service.isPlaying() && button.isSelected());
		click(player, R.id.btnStop);
		assertTrue(player.isFinishing());
		// The activity has to be destroyed before the stop request for the service is recorded.
		controller.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(KaraokePlayerService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void offlineStreamedTrackAsksForInternetAndOkCloses() throws Exception {
		Activity catalog = catalogue(signIn("ann@example.com", "secret1"));
		// Goes offline after the catalogue is on screen, so only the player meets the missing
		// network.
		offline();
		KaraokePlayerActivity player = playFromList(catalog, "Lantern Light").get();
		assertEquals("Internet Required", shadowOf(dialog()).getTitle().toString());
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(player.isFinishing());
	}

	@Test
	public void refusedTrackAndSonglessZipShowPlaybackErrorAndOkCloses() throws Exception {
		signIn("ann@example.com", "secret1");
		libraryZip("lyrics-only.zip", "song.cdg");
		// Each case gives the intent extra key, its value and the end of the expected message: a
		// track the backend refuses, and a zip with no mp3.
		String[][] cases = { { "trackId", "MV-201", "Error retrieving track" },
				{ "path", "lyrics-only.zip", "The file did not contain a playable song." } };
		for (String[] c : cases) {
			// Each case gets a new service, because each player binds its own.
			deviceService();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaraokePlayerActivity.class).putExtra(c[0], c[1]);
			if (c[0].equals("path")) {
				// A path is looked up in the local library only when isLocal is set.
				intent.putExtra("isLocal", true);
			}
			KaraokePlayerActivity player = launch(KaraokePlayerActivity.class, intent);
			runUntil(() -> dialog() != null && dialog().isShowing(), 3000);
			assertEquals("Playback Error", shadowOf(dialog()).getTitle().toString());
			assertEquals("There was an error playing this song: " + c[2], dialogMessage());
			click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
			assertTrue(player.isFinishing());
		}
	}

	@Test
	public void preRollAdShowsBeforeAStreamedTrackAndBannerSitsAboveGraphics() throws Exception {
		KaraokePlayerActivity player = playFromList(catalogue(signIn("test@example.com", "test1234")), "Lantern Light").get();
		runUntil(() -> service.isPlaying(), 5000);
		// For this account the pre-roll ad was opened before playback began.
		assertEquals(true, field(fragment(player), "adOpened"));
		// The banner is the first child of the graphics view's parent, so it sits above the
		// graphics.
		assertTrue(((ViewGroup) player.findViewById(R.id.cdgView).getParent()).getChildAt(0) instanceof AdView);
	}

	static Object fragment(KaraokePlayerActivity player) {
		// Returned as Object because the tests only read its private fields by reflection.
		return player.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** A zip in the local library holding the named test resources. */
	static void libraryZip(String name, String... entries) throws Exception {
		// The zip goes where LibraryManager keeps library files. The directory is made first, for
		// the case where this is the first file.
		File file = LibraryManager.getFile(name);
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				// Each entry is copied from the test resource of the same name.
				zip.write(resource("/" + entry));
				zip.closeEntry();
			}
		}
	}

	String http(String path, String token) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		// The token is sent as the bare Authorization header value.
		connection.setRequestProperty("Authorization", token);
		// An HTTP error status makes getInputStream throw, so a failed setup call stops the test
		// here.
		try (InputStream in = connection.getInputStream()) {
			String body = new String(in.readAllBytes(), "UTF-8");
			// A call that answers without "success":true fails here, with the body as the message.
			assertTrue(body, body.contains("\"success\":true"));
			return body;
		}
	}

	/** The decoder's frame as colors: each pixel's palette entry. */
	static int[] frame(CdgDecoder decoder) throws Exception {
		// pixels holds a palette index per pixel, and colors holds the palette entries.
		byte[] pixels = (byte[]) field(decoder, "pixels");
		Object[] colors = (Object[]) field(decoder, "colors");
		int[] frame = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			Object c = colors[pixels[i]];
			// Packs each entry's red, green and blue shorts into one int, for example 1, 2 and 3
			// give 65536 + 512 + 3 = 66051.
			frame[i] = ((Short) field(c, "red") << 16) | ((Short) field(c, "green") << 8) | (Short) field(c, "blue");
		}
		return frame;
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not at its superclasses.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static Bitmap draw(CDGSurfaceView view) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(bitmap));
		return bitmap;
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory of the test run.
		File file = new File("target/screens/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
