/*
 * Drives the profile tab of the main screen for signed-in test accounts against the test backend,
 * covering what the form shows, what a save sends, how a refused save and a failed refresh are
 * reported, camera pictures, and logging out. The helpers open the tab and wait for the form to
 * fill, read and fill its fields, act as the camera app, and poll an image view until a colour
 * appears. Most tests sign in through the inherited signIn, act on the fragment, then launch
 * MainActivity again to show that the backend kept the change. The broken field holds the server
 * from SocialTest.breakBackend and is stopped after each test so it cannot reach the next one.
 */
package net.melberen.karaokeanywhere.robot;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.List;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

/**
 * The qualifiers give a 360 by 2000 dp screen.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class EditProfileTest extends AppTestBase {

	/**
	 * Stays null unless a test breaks the backend, so stopBroken has nothing to stop in most
	 * tests.
	 */
	HttpServer broken;

	@After
	public void stopBroken() {
		if (broken != null) broken.stop(0);
	}

	/** Taps the Profile tab and returns its form once the account has loaded. */
	static EditProfileFragment profile(MainActivity main) {
		// Tab index 2 is taken to be the Profile tab, and selecting it attaches an
		// EditProfileFragment.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof EditProfileFragment) {
				// Waits up to 50 rounds of 100 ms while any text in the form is still "-". It
				// returns the fragment even if the text never changes, so a form that never loads
				// fails in the caller's assertions rather than here.
				for (int i = 0; i < 50 && form((EditProfileFragment) f).contains("-"); i++) Device.idle(100);
				return (EditProfileFragment) f;
			}
		}
		// Reached only when no attached fragment is an EditProfileFragment after the tab switch.
		throw new AssertionError("no profile page");
	}

	static List<String> form(EditProfileFragment form) {
		// The same text list serves both the loading check in profile and the content assertions.
		return Device.texts(form.getView());
	}

	static void fill(EditProfileFragment form, int id, String text) {
		((EditText) form.getView().findViewById(id)).setText(text);
	}

	/** Plays the camera: writes a picture through the Uri the app handed over and returns the result. */
	static void takePicture(MainActivity main, int color) throws Exception {
		// Must follow straight after the click that sent the capture intent, because it takes the
		// next activity started for a result.
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// a content Uri the camera is let write through; the file itself only the app can write
		assertEquals("content", out.getScheme());
		try (ParcelFileDescriptor file = main.getContentResolver().openFileDescriptor(out, "r")) {
			// The app has already created the target and hands it over empty, so the camera only
			// fills it.
			assertEquals(0, file.getStatSize());
		}
		// Writes an 800 by 600 PNG in a single colour through the content resolver, as a camera
		// app would.
		Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (OutputStream stream = main.getContentResolver().openOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		// The result intent is empty, so the app has to read the picture from the Uri it chose,
		// not from extras.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	/** The colour at the middle of the view's picture once it is the expected one, or after a while. */
	static int shown(ImageView view, int expected) {
		// Starts at 0, so with an expected colour of 0 the loop never runs and 0 comes back at
		// once.
		int shown = 0;
		for (int i = 0; i < 100 && shown != expected; i++) {
			// Picasso batches its results on a delay of the device clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Device.idle(20);
			// Until Picasso delivers, the drawable may be missing or of another type, and only a
			// BitmapDrawable is sampled.
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
				// Samples the centre pixel, for example (250, 250) of a 500 by 500 bitmap.
				shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			}
		}
		// After 100 rounds, about 5 s of device clock, this is the last colour seen, so a failing
		// assertion reports the actual colour.
		return shown;
	}

	@Test
	public void showsAccountAndJoinAndCreditsOpenTheStore() throws Exception {
		EditProfileFragment form = profile(signIn("ann@example.com", "secret1"));
		assertTrue(form(form).containsAll(asList("Ann Sings", "Alto, coffee, harbour songs.", "ann@example.com",
				"No Ads", "Not a member", "0", "Join")));
		// Join and Credits must each open StoreActivity, with "join" or "credits" as the store
		// context.
		for (int id : new int[] {R.id.btnJoin, R.id.btnCredits}) {
			click(form.getView().findViewById(id));
			Intent store = shadowOf(form.getActivity()).getNextStartedActivity();
			assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
			assertEquals(id == R.id.btnJoin ? "join" : "credits", store.getStringExtra("storeContext"));
		}
		// A second account in the same test shows that the ads line depends on the signed-in
		// account.
		assertTrue(form(profile(signIn("test@example.com", "test1234"))).contains("Ads Enabled"));
	}

	@Test
	public void saveSendsFieldsAndNextLoadShowsThem() throws Exception {
		EditProfileFragment form = profile(signIn("ann@example.com", "secret1"));
		fill(form, R.id.singer, "Annie");
		fill(form, R.id.bio, "Soprano now.");
		fill(form, R.id.email, "annie@example.com");
		form.saveButton.performClick();
		// The button stays disabled while the update is in flight and is enabled again once it is
		// answered.
		assertFalse(form.saveButton.isEnabled());
		Device.idle(500);
		assertTrue(form.saveButton.isEnabled());
		assertEquals("Your profile has been updated.", dialogMessage());
		assertEquals("Update Profile", shadowOf(dialog()).getTitle().toString());
		// A fresh MainActivity loads the account again, so the new values must come from the
		// backend.
		EditProfileFragment next = profile(launch(MainActivity.class, null));
		assertTrue(form(next).containsAll(asList("Annie", "Soprano now.", "annie@example.com")));
	}

	@Test
	public void refusedSaveAndFailedRefreshSayWhy() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		fill(form, R.id.email, "bob@example.com");
		click(form.saveButton);
		// The new address belongs to another test account, so the backend refuses the save.
		assertEquals("That e-mail address is used by another account.", dialogMessage());
		assertTrue(form.saveButton.isEnabled());
		// The stored address is unchanged after the refusal.
		assertEquals("ann@example.com", backend.account("ann@example.com").getString("email"));

		// From here on backend calls fail, so the refresh menu item must report an error in a
		// toast.
		broken = SocialTest.breakBackend(backend);
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Device.idle(500);
		assertEquals("Error refreshing account", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPicturesPreviewAndUploadOnSave() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		click(form.avatarView);
		// While no activity handles ACTION_IMAGE_CAPTURE, tapping the avatar only shows a toast.
		assertEquals("No camera available", ShadowToast.getTextOfLatestToast());

		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		// Registers a camera activity with the DEFAULT category, which an implicit capture intent
		// needs in order to resolve.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, filter);
		click(form.avatarView);
		takePicture(main, Color.RED);
		// The camera writes through the content Uri, so the picture file gets no write permission
		// for others.
		assertFalse(Files.getPosixFilePermissions(form.avatarFile.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		assertEquals(Color.RED, shown(form.avatarView, Color.RED));
		// The 800 by 600 picture ends up as a 500 by 500 avatar bitmap.
		assertEquals(asList(500, 500), asList(form.avatarBitmap.getWidth(), form.avatarBitmap.getHeight()));
		click(form.albumView);
		takePicture(main, Color.BLUE);
		assertEquals(Color.BLUE, shown(form.albumView, Color.BLUE));

		click(form.saveButton);
		// Polls up to 100 times 50 ms until the fragment has let go of both pending bitmaps, which
		// this test takes to mean that the upload is done.
		for (int i = 0; i < 100 && (form.avatarBitmap != null || form.coverBitmap != null); i++) Device.idle(50);
		// The next start shows the pictures the backend now serves.
		EditProfileFragment next = profile(launch(MainActivity.class, null));
		assertEquals(Color.RED, shown(next.avatarView, Color.RED));
		assertEquals(Color.BLUE, shown(next.albumView, Color.BLUE));
	}

	@Test
	public void refreshRedrawsFromServer() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		EditProfileFragment form = profile(main);
		// Changes the bio on the backend as another device of the same account would.
		SocialTest.otherDevice(backend, "ann@example.com", "users/account/update?bio=Changed");
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		Device.idle(500);
		assertEquals("Account refreshed from server", ShadowToast.getTextOfLatestToast());
		// The refresh redraws the open form and does not need a new screen.
		assertTrue(form(form).contains("Changed"));
	}

	@Test
	public void logOutForgetsTokenAndNextStartAsksForSignIn() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		profile(main);
		shadowOf(main).clickMenuItem(R.id.action_logout);
		// Logging out finishes the main screen and starts LoginActivity.
		assertTrue(main.isFinishing());
		assertTrue(follow(main) instanceof LoginActivity);

		// Dropping the ClientIdentity singleton makes the next launch read the stored identity
		// again, as a fresh process would.
		clearStatic(ClientIdentity.class, "instance");
		LoginActivity restart = launch(LoginActivity.class, null);
		Device.idle(500);
		// With the token gone, the login screen starts nothing and shows its buttons instead.
		assertNull(shadowOf(restart).getNextStartedActivity());
		assertTrue(texts(restart).containsAll(asList("Log in with Facebook", "Sign up", "Log in")));
	}
}
