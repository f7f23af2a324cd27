/*
 * Covers LoginActivity from a first start: its buttons, e-mail login, a wrong password, a
 * forgotten password, sign-up, Facebook, a stored token, and moving an older install into the
 * current layout. Tests type into the form and tap its buttons. They then check the token in
 * ClientIdentity, the toast or dialog shown, which activity starts next, and what the backend
 * recorded.
 */
package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;
import net.melberen.karaokeanywhere.robot.Services.LibraryHelper;
import net.melberen.karaokeanywhere.robot.Services.LibraryManager;
import net.melberen.karaokeanywhere.robot.legacy.LegacyLibraryHelper;
import net.melberen.karaokeanywhere.robot.model.Track;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Device;

public class SignInTest extends AppTestBase {

	@Test
	public void firstStartShowsLoginButtons() {
		LoginActivity login = launch(LoginActivity.class, null);
		assertTrue(texts(login).containsAll(Arrays.asList("Log in with Facebook", "Sign up", "Log in")));
	}

	@Test
	public void emailLoginStoresTokenAndOpensHome() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		// Log in is tapped once before the fields are typed into and again to send them.
		click(login, R.id.btnLogin);
		type(login, R.id.email, "ann@example.com");
		type(login, R.id.password, "secret1");
		click(login, R.id.btnLogin);
		Device.idle(800);

		assertEquals(backend.tokenFor("ann@example.com"), ClientIdentity.token);
		// No request the backend recorded contains the word "password".
		assertFalse(backend.requests().toString().contains("password"));
		assertEquals("Logged in: ann@example.com", ShadowToast.getTextOfLatestToast());
		// A successful login starts MainActivity and finishes the login screen.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsBackendMessageAndGivesButtonsBack() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.btnLogin);
		type(login, R.id.email, "ann@example.com");
		type(login, R.id.password, "wrong");
		click(login, R.id.btnLogin);

		// The title and message of the dialog come from the backend's refusal.
		assertEquals("Signin Error", shadowOf(dialog()).getTitle());
		assertEquals("Wrong e-mail or password.", dialogMessage());
		// Both buttons are enabled again, so the user can retry.
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		assertTrue(login.findViewById(R.id.btnForgot).isEnabled());
		assertNull(ClientIdentity.token);
	}

	@Test
	public void forgotPasswordAnswersForKnownAndUnknownAddress() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.btnLogin);
		type(login, R.id.email, "bob@example.com");
		click(login, R.id.btnForgot);
		assertEquals("Password reset instructions have been sent to your email address.", dialogMessage());

		// The same address field is reused for the unknown address.
		type(login, R.id.email, "nobody@example.com");
		click(login, R.id.btnForgot);
		assertEquals("No account with that e-mail address.", dialogMessage());
		assertTrue(login.findViewById(R.id.btnForgot).isEnabled());
	}

	@Test
	public void signupMakesAccountAndSignsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.btnSignup);
		type(login, R.id.email, "dee@example.com");
		type(login, R.id.password, "pw");
		type(login, R.id.fullname, "Dee Doe");
		type(login, R.id.stagename, "Dee");
		click(login, R.id.btnSignup);
		Device.idle(800);

		assertEquals("Logged in: dee@example.com", ShadowToast.getTextOfLatestToast());
		// The stage name becomes the account's username on the backend.
		assertEquals("Dee", backend.account("dee@example.com").getString("username"));
		assertFalse(backend.requests().toString().contains("password"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedSignupShowsBackendMessage() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.btnSignup);
		type(login, R.id.email, "ann@example.com");
		type(login, R.id.password, "pw");
		click(login, R.id.btnSignup);

		assertEquals("Signup Error", shadowOf(dialog()).getTitle());
		assertEquals("That e-mail address is already registered.", dialogMessage());
		assertTrue(login.findViewById(R.id.btnSignup).isEnabled());
		assertFalse(login.isFinishing());
	}

	@Test
	public void facebookSessionConnectsAndSignsIn() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.btnFacebook);
		Device.idle(800);

		// The Facebook account is signed in under a name that begins with "fb".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Logged in: fb"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void storedTokenSignsInWithoutTyping() throws Exception {
		// The identity instance exists before the token is set, as after an earlier run.
		ClientIdentity.getInstance();
		ClientIdentity.setToken(backend.tokenFor("bob@example.com"));
		LoginActivity login = launch(LoginActivity.class, null);
		// With a stored token the screen signs in by itself, and nothing is typed.
		Device.idle(800);
		assertEquals("Logged in: bob@example.com", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void unknownStoredTokenGivesLoginButtonsBack() {
		ClientIdentity.getInstance();
		ClientIdentity.setToken("forgotten-token");
		LoginActivity login = launch(LoginActivity.class, null);
		Device.idle(500);
		// A token the backend does not know leaves the login controls showing and the screen open.
		assertEquals(View.VISIBLE, login.findViewById(R.id.controlLayout).getVisibility());
		assertFalse(login.isFinishing());
	}

	@Test
	public void oldInstallIsMigratedOnFirstStart() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The INSTALL file holds the identity of the old install.
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "INSTALL"))) {
			out.write("legacy-uuid-5".getBytes());
		}
		// An old song file under the public Downloads folder, which the migration must move.
		File oldSong = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "KaraokeAnywhere/old.zip");
		oldSong.getParentFile().mkdirs();
		new FileOutputStream(oldSong).close();
		SQLiteDatabase legacy = new LegacyLibraryHelper(app).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("path", "old.zip");
		row.put("artist", "Old Artist");
		row.put("title", "Old Song");
		row.put("added", 0);
		row.put("track_id", "TL-101");
		legacy.insert("tracks", null, row);
		// The second row points at a file that does not exist on disk.
		row.put("path", "missing.zip");
		row.put("track_id", "TL-102");
		legacy.insert("tracks", null, row);
		legacy.close();

		LoginActivity login = launch(LoginActivity.class, null);
		Device.idle(1000);

		// The old install's identity is kept.
		assertEquals("legacy-uuid-5", ClientIdentity.uuid);
		// The song is moved into the library and renamed after its track id.
		assertTrue(LibraryManager.getFile("TL-101.zip").exists());
		assertFalse(oldSong.exists());
		List tracks = Track.loadActive(new LibraryHelper(app).getReadableDatabase());
		// Only the row whose file existed is carried over.
		assertEquals(1, tracks.size());
		assertEquals("Old Song", ((Track) tracks.get(0)).title);
		// The INSTALL file and the database named library are removed once migrated, so the
		// migration does not run again.
		assertFalse(new File(app.getFilesDir(), "INSTALL").exists());
		assertFalse(app.getDatabasePath("library").exists());
		// After migrating, the login controls are shown because there is no token.
		assertEquals(View.VISIBLE, login.findViewById(R.id.controlLayout).getVisibility());
	}
}
