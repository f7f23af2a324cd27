package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import net.melberen.karaokeanywhere.robot.Services.ClientIdentity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

	@Test
	public void firstStartShowsLoginButtons() {
		LoginActivity login = launch(LoginActivity.class, null);
		assertTrue(texts(login).containsAll(java.util.Arrays.asList("Log in with Facebook", "Sign up", "Log in")));
	}

	@Test
	public void emailLoginOpensHomeAndStoresToken() throws Exception {
		MainActivity main = signIn("ann@example.com", "secret1");
		assertEquals("Logged in: ann@example.com", ShadowToast.getTextOfLatestToast());
		assertEquals(backend.tokenFor("ann@example.com"), ClientIdentity.token);
		assertTrue(main != null);
	}
}
