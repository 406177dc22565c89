/*
 * Checks that platform restriction keys are offered only while the lorvadex service is present:
 * with it, the availability check and both key lists include platform keys, and with it hidden,
 * availability is false.
 */
package com.lorvadex.android.ssm;

import android.os.UserManager;

import com.lorvadex.android.ssm.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LorvaDexExtensionsTest {

	@Test
	public void platformKeysWithTheService() {
		Device.setUp();
		assertTrue(SpaceRestrictions.isRestrictionAvailable(UserManager.DISALLOW_CONFIG_LOCATION));
		assertTrue(LorvaDexExtensions.getUserRestrictions().contains(UserManager.ENSURE_VERIFY_APPS));
		assertTrue(LorvaDexExtensions.getDeviceOwnerUserRestrictions().contains(UserManager.DISALLOW_CONFIG_LOCATION));
	}

	@Test
	public void noPlatformKeysWithoutTheService() {
		// a service once registered stays in Robolectric's ServiceManager; this test's call hides it
		ShadowServiceManager.setServiceAvailability("lorvadex", false);
		assertFalse(SpaceRestrictions.isRestrictionAvailable(UserManager.DISALLOW_CONFIG_LOCATION));
		// Without the service the whole list is empty, not merely missing the one key.
		assertTrue(LorvaDexExtensions.getUserRestrictions().isEmpty());
	}
}
