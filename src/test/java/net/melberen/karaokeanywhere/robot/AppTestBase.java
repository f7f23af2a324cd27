/*
 * Base for Robolectric tests that run the whole app. Before each test it clears static state left
 * by earlier tests and starts BackendStub on a fixed port; after each test it stops it. The
 * helpers launch activities, follow started intents, type, click and read screen texts, and most
 * of them idle Device afterwards so queued work and backend replies can land. signIn goes through
 * the launcher's e-mail form, and row and tapRow wait for a list row before acting on it.
 */
package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;
import net.melberen.karaokeanywhere.robot.Services.LibraryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendStub;
import stubs.device.Device;
import stubs.device.DeviceContext;

/**
 * Starts the backend stand-in for each test and drives the app from its launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = DeviceContext.class)
public abstract class AppTestBase {

	/**
	 * A new one is started before every test and stopped after it, so each test talks to its own
	 * backend.
	 */
	BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		// The app's singletons outlive a test's application; each test starts as a fresh install.
		clearStatic(ClientIdentity.class, "instance");
		clearStatic(LibraryManager.class, "instance");
		// Only the user field is cleared this way; the token is reset through setAuthToken below
		// so the shared client's header goes too.
		clearStatic(ApiClient.class, "currentUser");
		// FileProvider keeps each authority's folders, which are a new test's folders each time.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		ApiClient.setAuthToken(null);
		backend = BackendStub.start(18642);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Works for static fields only, where the null receiver is ignored.
		field.set(null, null);
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; the idle then lets
		// its startup requests answer.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		Device.idle(300);
		return controller.get();
	}

	/** Starts the activity the given one asked to start. */
	static Activity follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// The class comes from the intent's component name, and the activity is launched with that
		// exact intent, extras included.
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(View view) {
		// The idle afterwards lets the click's handlers and any replies run before the test goes
		// on.
		view.performClick();
		Device.idle(500);
	}

	static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	static List<String> texts(Activity activity) {
		Device.idle(100);
		return Device.texts(activity.getWindow().getDecorView());
	}

	static AlertDialog dialog() {
		// Returns null when no dialog has been shown in the test; BrowseTest relies on this to
		// check that Back showed none.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Signs in through the login screen's e-mail form and returns the home screen it opens. */
	MainActivity signIn(String email, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		// The first btnLogin tap opens the e-mail form, and the second, after typing, submits it.
		click(login, R.id.btnLogin);
		type(login, R.id.email, email);
		type(login, R.id.password, password);
		click(login, R.id.btnLogin);
		// Polls up to 75 times, idling 200 each time, for the home screen to be started, because
		// sign-in waits on backend replies; follow then fails the test if nothing was started.
		for (int i = 0; i < 75 && shadowOf(login).peekNextStartedActivity() == null; i++) {
			Device.idle(200);
		}
		return (MainActivity) follow(login);
	}

	/** The row of the list whose texts include the given text. */
	static View row(ListView list, String text) {
		// waits, bounded, while the list is still coming in
		for (int tries = 0; tries < 50; tries++) {
			// Only the children currently laid out are searched, so a row scrolled off screen is
			// never found.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Device.texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
			Device.idle(200);
		}
		// The message lists the list's texts, to show what was there instead.
		throw new AssertionError("no row shows " + text + " in " + Device.texts(list));
	}

	/** Taps the list row showing the text, as a finger on the row would. */
	static void tapRow(ListView list, String text) {
		View view = row(list, text);
		// The position comes from the list itself, so the tapped row matches what onItemClick
		// reads from the adapter.
		int position = list.getPositionForView(view);
		// Calls the list's OnItemClickListener, the one ListBrowserFragment registers, just as a
		// tap does.
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		Device.idle(500);
	}

	static void assertShows(Activity activity, String text) {
		List<String> texts = texts(activity);
		// The failure message lists every text on screen, to show what was there.
		assertEquals(text + " in " + texts, true, texts.contains(text));
	}
}
