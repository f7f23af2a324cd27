/*
 * Checks, without any screens, how operation results and user profiles are parsed from JSON, which
 * ad slots the current user's flags turn on, and how icon names map to drawables.
 */
package net.melberen.karaokeanywhere.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.melberen.karaokeanywhere.robot.Services.AdSlot;
import net.melberen.karaokeanywhere.robot.Services.UiHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing and flag rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void operationResultsParseWrappedOrBare() throws Exception {
		// A result wrapped under "boolean_op" is unwrapped. Metadata that is absent parses to
		// null.
		OperationResult wrapped = OperationResult.parse(new JSONObject("{\"boolean_op\":{\"success\":false,\"error\":\"No\"}}"));
		assertFalse(wrapped.success);
		assertEquals("No", wrapped.error);
		assertNull(wrapped.metadata);
		// A bare result parses the same way, and its metadata stays a JSON object.
		OperationResult bare = OperationResult.parse(new JSONObject("{\"success\":true,\"metadata\":{\"token\":\"t\"}}"));
		assertTrue(bare.success);
		assertEquals("t", bare.metadata.getString("token"));
	}

	@Test
	public void accountDefaultsAndAdFlags() throws Exception {
		// The JSON has no subscription or ad-percent fields, so the defaults "free" and 75 come
		// through. Flags 5 turn on the banner and pre-roll slots but not the player banner.
		UserProfile user = UserProfile.fromJson(new JSONObject(
				"{\"username\":\"u\",\"bio\":\"\",\"id\":1,\"email\":\"e\",\"avatar\":null,\"flags\":5}"));
		assertEquals("free", user.subscriptionTier);
		assertEquals(75, user.adPercent);
		assertTrue(user.favorites.isEmpty());
		// hasFlag reads the current user, so this call must come before the checks.
		ApiClient.setCurrentUser(user);
		assertTrue(UiHelper.hasFlag(AdSlot.BANNER));
		assertTrue(UiHelper.hasFlag(AdSlot.PRE_ROLL));
		assertFalse(UiHelper.hasFlag(AdSlot.PLAYER_BANNER));
	}

	@Test
	public void iconNamesResolveWithOrWithoutExtension() {
		// Dashes become underscores and ".png" is dropped. An unknown name gives back the
		// fallback.
		assertEquals(R.drawable.li_harwen2_hot, (int) UiHelper.resolveDrawable("li-harwen2-hot.png", 0));
		assertEquals(R.drawable.li_default, (int) UiHelper.resolveDrawable("unknown", R.drawable.li_default));
	}
}
