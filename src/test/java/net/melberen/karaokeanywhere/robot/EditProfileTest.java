package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

@Config(qualifiers = "w360dp-h2000dp")
public class EditProfileTest extends AppTestBase {

	HttpServer broken;

	@After
	public void stopBroken() {
		if (broken != null) broken.stop(0);
	}

	/** Taps the Profile tab and returns its form once the account has loaded. */
	static EditProfileFragment profile(MainActivity main) {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof EditProfileFragment) {
				for (int i = 0; i < 50 && form((EditProfileFragment) f).contains("-"); i++) Device.idle(100);
				return (EditProfileFragment) f;
			}
		}
		throw new AssertionError("no profile page");
	}

	static void fill(EditProfileFragment form, int id, String text) {
		((EditText) form.getView().findViewById(id)).setText(text);
	}

	/** The device's media scanner, which the framework asks about file Uris handed to a camera; it keeps the file's Uri. */
	public static final class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static java.util.List<String> form(EditProfileFragment fragment) {
		return Device.texts(fragment.getView());
	}

	@Test
	public void showsAccountOfFreeMemberWithAds() throws Exception {
		EditProfileFragment form = profile(signIn("test@example.com", "test1234"));
		assertTrue(form(form).containsAll(Arrays.asList("Test Ads", "Test account with ads.", "test@example.com",
				"Ads Enabled", "Not a member", "0")));
		assertEquals(View.VISIBLE, form.getView().findViewById(R.id.btnJoin).getVisibility());
		assertTrue(form(profile(signIn("ann@example.com", "secret1"))).contains("No Ads"));
	}

	@Test
	public void saveSendsFieldsAndNextLoadShowsThem() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		fill(form, R.id.singer, "Annie");
		fill(form, R.id.bio, "Soprano now.");
		fill(form, R.id.email, "annie@example.com");
		form.saveButton.performClick();
		assertFalse(form.saveButton.isEnabled());
		Device.idle(500);
		assertTrue(form.saveButton.isEnabled());
		assertEquals("Your profile has been updated.", dialogMessage());
		assertEquals("Soprano now.", backend.account("annie@example.com").getString("bio"));
		MainActivity next = launch(MainActivity.class, null);
		assertTrue(form(profile(next)).containsAll(Arrays.asList("Annie", "Soprano now.", "annie@example.com")));
	}

	@Test
	public void refusedSaveShowsMessageAndFormComesBack() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		fill(form, R.id.email, "bob@example.com");
		click(form.saveButton);
		assertEquals("That e-mail address is used by another account.", dialogMessage());
		assertTrue(form.saveButton.isEnabled());
		assertEquals("ann@example.com", backend.account("ann@example.com").getString("email"));
	}

	/** Plays the camera: writes a picture into the file the app handed over and returns the result. */
	static void takePicture(MainActivity main, int color) throws Exception {
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File out = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(0, out.length());
		Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	static Bitmap await(EditProfileFragment form, boolean avatar) {
		for (int i = 0; i < 100; i++) {
			Bitmap bitmap = avatar ? form.avatarBitmap : form.coverBitmap;
			if (bitmap != null) return bitmap;
			// Picasso batches its results on a delay of the device clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Device.idle(20);
		}
		throw new AssertionError("no picture loaded");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPicturesPreviewAndUploadOnSave() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		click(form.avatarView);
		assertEquals("No camera available", ShadowToast.getTextOfLatestToast());

		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, filter);

		click(form.avatarView);
		takePicture(main, Color.RED);
		Bitmap avatar = await(form, true);
		assertEquals(Arrays.asList(500, 500), Arrays.asList(avatar.getWidth(), avatar.getHeight()));
		click(form.albumView);
		takePicture(main, Color.BLUE);
		await(form, false);

		click(form.saveButton);
		for (int i = 0; i < 100 && (form.avatarBitmap != null || form.coverBitmap != null); i++) Device.idle(50);
		assertNull(form.avatarBitmap);
		assertNull(form.coverBitmap);
		assertFalse(backend.account("ann@example.com").isNull("avatar"));

		// The next start shows the pictures the backend now serves.
		EditProfileFragment next = profile(launch(MainActivity.class, null));
		assertEquals(Color.RED, await(next.avatarView, Color.RED));
		assertEquals(Color.BLUE, await(next.albumView, Color.BLUE));
	}

	/** The colour at the middle of the image view's picture, once it shows the given colour or after a while. */
	static int await(ImageView view, int color) {
		int shown = 0;
		for (int i = 0; i < 100 && shown != color; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Device.idle(20);
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
				shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			}
		}
		return shown;
	}

	@Test
	public void joinAndCreditsOpenTheStore() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		for (int id : new int[] {R.id.btnJoin, R.id.btnCredits}) {
			click(form.getView().findViewById(id));
			Intent store = shadowOf(main).getNextStartedActivity();
			assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
			assertEquals(id == R.id.btnJoin ? "join" : "credits", store.getStringExtra("storeContext"));
		}
	}

	@Test
	public void refreshRedrawsFromServerOrToastsError() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		// The bio changes from another device.
		HttpURLConnection other = (HttpURLConnection) new URL(backend.baseUrl() + "users/account/update?bio=Changed")
				.openConnection();
		other.setRequestProperty("Authorization", backend.tokenFor("ann@example.com"));
		assertEquals(200, other.getResponseCode());
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Device.idle(500);
		assertEquals("Account refreshed from server", ShadowToast.getTextOfLatestToast());
		assertTrue(form(form).contains("Changed"));

		broken = SocialTest.breakBackend(backend);
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Device.idle(500);
		assertEquals("Error refreshing account", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutForgetsTokenAndNextStartAsksForSignIn() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		profile(main);
		shadowOf(main).clickMenuItem(R.id.action_logout);
		assertTrue(main.isFinishing());
		Activity login = follow(main);
		assertTrue(login instanceof LoginActivity);
		assertNull(ApiClient.getAuthToken());

		clearStatic(ClientIdentity.class, "instance");
		LoginActivity restart = launch(LoginActivity.class, null);
		Device.idle(500);
		assertNull(shadowOf(restart).getNextStartedActivity());
		assertTrue(texts(restart).containsAll(Arrays.asList("Log in with Facebook", "Sign up", "Log in")));
		assertNotNull(restart);
	}
}
