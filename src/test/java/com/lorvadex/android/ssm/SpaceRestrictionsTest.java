/*
 * Checks the static rules of SpaceRestrictions: which keys are reversed, how a combined key
 * expands into its parts, which keys are marked as managed and which count as available.
 */
package com.lorvadex.android.ssm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpaceRestrictionsTest {

	@Test
	public void reversedKeysByPrefix() {
		assertTrue(SpaceRestrictions.isRestrictionReversed(SpaceRestrictions.ENSURE_VERIFY_APPS));
		assertTrue(SpaceRestrictions.isRestrictionReversed(SpaceRestrictions.SS_ENSURE_SPACE_AUTO_CLEAN));
		assertFalse(SpaceRestrictions.isRestrictionReversed(SpaceRestrictions.SS_DISABLE_SCREEN_LOCK));
		assertFalse(SpaceRestrictions.isRestrictionReversed(SpaceRestrictions.DISALLOW_SMS));
	}

	@Test
	public void combinations() {
		// assertArrayEquals checks order, so each combined key's parts must come back in this
		// order; a key that is no combination, as in the last check, comes back alone in a
		// one-element array.
		assertArrayEquals(new String[]{SpaceRestrictions.DISALLOW_UNINSTALL_APPS},
				SpaceRestrictions.getRestrictionCombination(SpaceRestrictions.SS_DISALLOW_APP_MANAGEMENT));
		assertArrayEquals(new String[]{SpaceRestrictions.SS_DISALLOW_SPACE_SHARING_RECEIVE, SpaceRestrictions.SS_DISALLOW_SPACE_SHARING_SEND},
				SpaceRestrictions.getRestrictionCombination(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING));
		assertArrayEquals(new String[]{SpaceRestrictions.SS_DISALLOW_ADB, SpaceRestrictions.DISALLOW_DEBUGGING_FEATURES},
				SpaceRestrictions.getRestrictionCombination(SpaceRestrictions.SS_DISALLOW_SPACE_DEBUG));
		assertArrayEquals(new String[]{SpaceRestrictions.DISALLOW_SMS},
				SpaceRestrictions.getRestrictionCombination(SpaceRestrictions.DISALLOW_SMS));
	}

	@Test
	public void managedByLorvaDexOnlyFromItsList() {
		assertTrue(SpaceRestrictions.isManagedByLorvaDex(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING));
		// Expanding into another key does not make a key managed: this one expands to
		// DISALLOW_UNINSTALL_APPS yet is not managed.
		assertFalse(SpaceRestrictions.isManagedByLorvaDex(SpaceRestrictions.SS_DISALLOW_APP_MANAGEMENT));
	}

	@Test
	public void availabilityOfListedAndUnknownKeys() {
		assertTrue(SpaceRestrictions.isRestrictionAvailable(SpaceRestrictions.DISALLOW_SMS));
		assertTrue(SpaceRestrictions.isRestrictionAvailable(SpaceRestrictions.SS_DISALLOW_ADB));
		// A key named in no list is unavailable.
		assertFalse(SpaceRestrictions.isRestrictionAvailable("no_such_restriction"));
	}
}
