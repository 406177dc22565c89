/*
 * The tests here never call Device.setUp, so every service-backed call must fall back to its
 * default. Only the last test registers a service under the service package, one whose bind
 * delivers no binder, to check that a call gives up by itself.
 */
package com.lorvadex.android.ssm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import com.lorvadex.android.ssm.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SpacesManager's calls that need no service, and every call's default when there is none. */
@RunWith(RobolectricTestRunner.class)
public class SpacesManagerTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void ssVersionPrefersTheReadOnlyProperty() {
		// With neither property set the version is empty; the persist property is used when set,
		// and ro.ss.version takes over once it is set too.
		assertEquals("", SpacesManager.getSsVersion());
		ShadowSystemProperties.override("persist.sys.ss_version", "1.0");
		assertEquals("1.0", SpacesManager.getSsVersion());
		ShadowSystemProperties.override("ro.ss.version", "2.0");
		assertEquals("2.0", SpacesManager.getSsVersion());
	}

	@Test
	public void unknownAppsNeedTheSettingAndNoRestriction() {
		SpacesManager spaces = new SpacesManager(mContext);
		// Unknown apps need the secure setting at 1 and no DISALLOW_INSTALL_UNKNOWN_SOURCES
		// restriction on the calling user; the checks turn on the setting, then the restriction.
		assertFalse(spaces.isUnknownAppsAllowed());
		Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		assertTrue(spaces.isUnknownAppsAllowed());
		shadowOf(mContext.getSystemService(UserManager.class))
				.setUserRestriction(UserHandle.of(UserHandle.myUserId()), UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, true);
		assertFalse(spaces.isUnknownAppsAllowed());
	}

	@Test
	public void maxSupportedSpacesAreTheMaxUsers() {
		// The limit is taken straight from UserManager.getMaxSupportedUsers.
		assertEquals(UserManager.getMaxSupportedUsers(), SpacesManager.getMaxSupportedSpaces());
	}

	@Test
	public void nullContextRejected() {
		// The constructor checks its context at once instead of failing on a later call.
		assertThrows(NullPointerException.class, () -> new SpacesManager(null));
	}

	@Test
	public void defaultsWithoutTheService() {
		SpacesManager spaces = new SpacesManager(mContext);
		UserHandle owner = UserUtils.getOwnerHandle();
		assertNull(spaces.getSpace(owner));
		assertNull(spaces.getSpaces());
		assertNull(spaces.createSpace("work", 0));
		assertNull(spaces.setSpaceName(owner, "work"));
		assertNull(spaces.getSpaceIcon(owner));
		assertNull(spaces.createSpacesBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, false));
		assertNull(spaces.getPackagesForSpace(false, owner));
		assertNull(spaces.getSpaceRestrictions(owner));
		assertNull(spaces.getSpaceUserString(owner));
		// Without a service, object results are null, booleans false and numbers -1.
		assertFalse(spaces.switchSpace(owner) || spaces.removeSpace(owner) || spaces.isSpaceRunning(owner)
				|| spaces.isPackageInstalledInSpace("android", owner) || spaces.canMakeHiddenSpace());
		assertEquals(-1, spaces.startSpace(owner));
		assertEquals(-1, spaces.startService(new Intent(), owner));
		assertEquals(-1, spaces.getNotificationCount(owner));
		assertEquals(-1, spaces.getNotificationUpdateTimer());
		// hasSpaceRestriction alone throws instead of returning a default.
		assertThrows(RuntimeException.class, () -> spaces.hasSpaceRestriction(SpaceRestrictions.DISALLOW_SMS, owner));
	}

	/** A service that binds with no binder, so its client is never connected. */
	public static class NullBindingService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	/** The call gives up by itself, well before the test's time-out would interrupt it. */
	@Test(timeout = 30000)
	public void bindThatNeverConnectsGivesUp() {
		ComponentName service = new ComponentName(Device.SERVICE_PACKAGE, NullBindingService.class.getName());
		// Registers NullBindingService in Robolectric's package manager under the service package,
		// answering intents whose action is ISpacesManager's class name.
		shadowOf(mContext.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(mContext.getPackageManager()).addIntentFilterForService(service, new IntentFilter(ISpacesManager.class.getName()));
		long start = System.currentTimeMillis();
		assertNull(new SpacesManager(mContext).getSpace(UserUtils.getOwnerHandle()));
		// The call must return null in under 20 seconds, a margin below the 30 second test
		// time-out.
		assertTrue(System.currentTimeMillis() - start < 20000);
	}
}
