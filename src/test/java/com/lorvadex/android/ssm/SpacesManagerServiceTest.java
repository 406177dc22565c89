/*
 * Drives SpacesManager as an app would against the spaces service that Device.setUp puts on the
 * Robolectric device, with a new manager per test; the assertions expect each test to begin with
 * only the owner, user 0. The tests cover the life of a space, icons and padded bitmaps, status,
 * user data, per-space package state, combined restrictions, notifications, services, hidden
 * spaces and the broadcast order.
 */
package com.lorvadex.android.ssm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.UserHandle;

import com.lorvadex.android.ssm.service.SpacesManagerService;
import com.lorvadex.android.ssm.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SpacesManager as an app calls it, against the spaces manager service on the device. */
@RunWith(RobolectricTestRunner.class)
public class SpacesManagerServiceTest {

	private final Application mContext = RuntimeEnvironment.getApplication();
	private final UserHandle mOwner = UserUtils.getOwnerHandle();
	private SpacesManager mSpaces;

	@Before
	public void setUp() {
		Device.setUp();
		mSpaces = new SpacesManager(mContext);
	}

	private static List<Integer> ids(List<SpaceInfo> spaces) {
		List<Integer> ids = new ArrayList<>();
		for (SpaceInfo space : spaces) {
			ids.add(space.id);
		}
		return ids;
	}

	@Test
	public void manageSpaces() {
		SpaceInfo owner = mSpaces.getSpace(mOwner);
		assertTrue(owner.isPrimary() && owner.isAdmin() && !owner.isSpace());
		UserHandle work = mSpaces.createSpace("Work", SpaceInfo.SS_FLAG_CUSTOM_1);
		UserHandle home = mSpaces.createSpace("Home", 0);
		// New spaces get ids from 10 up, and getSpaces lists them in id order after the owner.
		assertEquals(Arrays.asList(0, 10, 11), ids(mSpaces.getSpaces()));
		SpaceInfo info = mSpaces.getSpace(work);
		assertEquals("Work", info.name);
		// The service adds the space and managed-space flags to the flags the caller gave.
		assertEquals(SpaceInfo.SS_FLAG_CUSTOM_1 | SpaceInfo.SS_FLAG_SPACE | SpaceInfo.SS_FLAG_MANAGED_SPACE, info.getSpaceFlags());
		assertEquals("Office", mSpaces.setSpaceName(work, "Office").name);
		assertEquals("Office", mSpaces.getSpace(work).name);
		// An unknown id, 42 here, gives null rather than an empty SpaceInfo.
		assertNull(mSpaces.setSpaceName(UserHandle.of(42), "None"));

		// The owner counts as running because it is current; a new space runs only once started or
		// switched to.
		assertTrue(mSpaces.isSpaceRunning(mOwner));
		assertFalse(mSpaces.isSpaceRunning(home));
		assertEquals(SpacesManager.SPACE_OP_SUCCESS, mSpaces.startSpace(home));
		assertTrue(mSpaces.isSpaceRunning(home));
		assertEquals(SpacesManager.SPACE_OP_UNKNOWN_SPACE, mSpaces.startSpace(UserHandle.of(42)));

		assertTrue(mSpaces.switchSpace(work));
		assertFalse(mSpaces.switchSpace(UserHandle.of(42)));
		// This third space takes id 12, and its FLAG_DISABLED makes the switch fail even though
		// the space exists.
		UserHandle disabled = mSpaces.createSpace("Off", SpaceInfo.FLAG_DISABLED);
		assertFalse(mSpaces.switchSpace(disabled));

		// refused: unknown, current and non-space
		assertFalse(mSpaces.removeSpace(UserHandle.of(42)));
		// work has been current since the switch above, so it can't be removed; the owner is
		// refused because it is not a space.
		assertFalse(mSpaces.removeSpace(work));
		assertFalse(mSpaces.removeSpace(mOwner));
		// Removing home frees id 11 between work's 10 and the disabled space's 12; the space is
		// gone and no longer running.
		assertTrue(mSpaces.removeSpace(home));
		assertNull(mSpaces.getSpace(home));
		assertFalse(mSpaces.isSpaceRunning(home));
		// the lowest free id is taken again
		assertEquals(home, mSpaces.createSpace("Again", 0));
	}

	@Test
	public void iconsAndSpacesBitmap() {
		UserHandle work = mSpaces.createSpace("Work", 0);
		assertNull(mSpaces.getSpaceIcon(work));
		Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		mSpaces.setSpaceIcon(work, icon);
		// sameAs compares pixels, so the icon read back must match the one stored.
		assertTrue(icon.sameAs(mSpaces.getSpaceIcon(work)));

		Bitmap padded = mSpaces.createSpacesBitmap(icon, Color.BLUE, false);
		// A 96-pixel icon is padded to a square exactly PADDED_ICON_SIZE on a side.
		assertEquals(SpaceUtils.PADDED_ICON_SIZE, padded.getWidth());
		assertEquals(SpaceUtils.PADDED_ICON_SIZE, padded.getHeight());
		// Pixel 5,5 lies near the corner, outside the icon, where the square is filled with the
		// colour given.
		assertEquals(Color.BLUE, padded.getPixel(5, 5));
		assertTrue(icon.sameAs(SpaceUtils.cropPaddedSpace(padded)));
		Bitmap bordered = mSpaces.createSpacesBitmap(icon, Color.BLUE, true);
		// Halfway into the left margin, at mid-height, the border asked for by true is white; the
		// crop still recovers the icon, so the border stays within the margin.
		assertEquals(Color.WHITE, bordered.getPixel(SpaceUtils.ICON_OFFSET / 2, SpaceUtils.PADDED_ICON_SIZE / 2));
		assertTrue(icon.sameAs(SpaceUtils.cropPaddedSpace(bordered)));
	}

	@Test
	public void statusAndProvisioning() {
		UserHandle work = mSpaces.createSpace("Work", 0);
		mSpaces.setSpaceStatus(work, SpaceStatus.ERROR_POLICY);
		assertEquals(SpaceStatus.ERROR_POLICY, mSpaces.getSpace(work).statusCode);
		mSpaces.provisionSpace("https://config.invalid/work", work);
		// The URI can't be resolved, and provisioning is expected to leave the space registering.
		assertEquals(SpaceStatus.STATUS_REGISTERING, mSpaces.getSpace(work).statusCode);
	}

	@Test
	public void userStringAndDeletingUserData() {
		UserHandle work = mSpaces.createSpace("Work", 0);
		assertNull(mSpaces.getSpaceUserString(work));
		mSpaces.setSpaceUserString(work, "badge");
		mSpaces.setSpaceIcon(work, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		mSpaces.setPackageEnabledInSpace(Device.SERVICE_PACKAGE, false, work);
		assertEquals("badge", mSpaces.getSpaceUserString(work));
		// Wiping user data clears the user string, the icon and the disabled-package mark set
		// above, but the space itself stays.
		mSpaces.deleteSpaceUserData(work);
		assertNull(mSpaces.getSpaceUserString(work));
		assertNull(mSpaces.getSpaceIcon(work));
		for (SpacePackageInfo info : mSpaces.getPackagesForSpace(false, work)) {
			assertFalse(info.isHidden());
		}
		assertNotNull(mSpaces.getSpace(work));
	}

	@Test
	public void packages() {
		UserHandle work = mSpaces.createSpace("Work", 0);
		// The service package counts as installed in a new space; an unknown package or an unknown
		// space does not.
		assertTrue(mSpaces.isPackageInstalledInSpace(Device.SERVICE_PACKAGE, work));
		assertFalse(mSpaces.isPackageInstalledInSpace("com.missing", work));
		assertFalse(mSpaces.isPackageInstalledInSpace(Device.SERVICE_PACKAGE, UserHandle.of(42)));
		assertNull(mSpaces.getPackagesForSpace(false, UserHandle.of(42)));

		mSpaces.setPackageEnabledInSpace(Device.SERVICE_PACKAGE, false, work);
		List<SpacePackageInfo> packages = mSpaces.getPackagesForSpace(false, work);
		List<SpacePackageInfo> sorted = new ArrayList<>(packages);
		sorted.sort(null);
		// The list already comes sorted, because a sorted copy of it equals it.
		assertEquals(sorted, packages);
		for (SpacePackageInfo info : packages) {
			// Disabling marks only that package as hidden, and only in work; the owner's list
			// below is untouched.
			assertEquals(info.getPackageName().equals(Device.SERVICE_PACKAGE), info.isHidden());
		}
		for (SpacePackageInfo info : mSpaces.getPackagesForSpace(false, mOwner)) {
			assertFalse(info.isHidden());
		}
		mSpaces.setPackageEnabledInSpace(Device.SERVICE_PACKAGE, true, work);
		// Enabling the package again clears the mark, also when uninstalled packages are listed.
		for (SpacePackageInfo info : mSpaces.getPackagesForSpace(true, work)) {
			assertFalse(info.isHidden());
		}
	}

	@Test
	public void restrictionsWithACombinedKey() {
		UserHandle work = mSpaces.createSpace("Work", 0);
		mSpaces.addSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING, work);
		// The combined key is stored as its two parts, in the order of its combination.
		assertEquals(Arrays.asList(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING_RECEIVE, SpaceRestrictions.SS_DISALLOW_SPACE_SHARING_SEND),
				mSpaces.getSpaceRestrictions(work));
		assertTrue(mSpaces.hasSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING, work));
		// hasSpaceRestriction accepts either the combined key or one of its parts.
		assertTrue(mSpaces.hasSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING_SEND, work));
		assertFalse(mSpaces.hasSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING, mOwner));
		// a key that the device does not offer is not added
		mSpaces.addSpaceRestriction("no_such_restriction", work);
		// An unavailable key is ignored, so the count stays at the two parts.
		assertEquals(2, mSpaces.getSpaceRestrictions(work).size());
		mSpaces.clearSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING, work);
		assertTrue(mSpaces.getSpaceRestrictions(work).isEmpty());
		assertFalse(mSpaces.hasSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING, work));
	}

	@Test
	public void notificationCountAndTimer() {
		UserHandle work = mSpaces.createSpace("Work", 0);
		NotificationManager notifications = mContext.getSystemService(NotificationManager.class);
		notifications.notify(1, new Notification());
		notifications.notify(2, new Notification());
		// Both notifications were posted by this app, so they count for the test's own user and
		// none count for the new space.
		assertEquals(2, mSpaces.getNotificationCount(UserHandle.of(UserHandle.myUserId())));
		assertEquals(0, mSpaces.getNotificationCount(work));
		assertEquals(SpacesManagerService.DEFAULT_NOTIFICATION_UPDATE_TIMER, mSpaces.getNotificationUpdateTimer());
		mSpaces.setNotificationUpdateTimer(5000);
		assertEquals(5000, mSpaces.getNotificationUpdateTimer());
	}

	@Test
	public void startServiceInASpace() {
		UserHandle work = mSpaces.createSpace("Work", 0);
		Intent intent = new Intent().setComponent(new ComponentName("com.example", "com.example.Sync"));
		assertEquals(SpacesManager.SPACE_OP_SUCCESS, mSpaces.startService(intent, work));
		assertEquals(intent.getComponent(), shadowOf(mContext).getNextStartedService().getComponent());
		assertEquals(SpacesManager.SPACE_OP_UNKNOWN_SPACE, mSpaces.startService(intent, UserHandle.of(42)));
	}

	@Test
	public void hiddenSpaces() {
		assertTrue(mSpaces.canMakeHiddenSpace());
		// Hidden spaces take the two fixed hidden ids in order instead of ids from 10 up; while
		// one of those ids is free, canMakeHiddenSpace stays true.
		assertEquals(UserHandle.of(SpaceInfo.USER_HIDDEN), mSpaces.createSpace("Hidden", SpaceInfo.SS_FLAG_HIDDEN_SPACE));
		assertTrue(mSpaces.canMakeHiddenSpace());
		assertEquals(UserHandle.of(SpaceInfo.USER_HIDDEN2), mSpaces.createSpace("Hidden 2", SpaceInfo.SS_FLAG_HIDDEN_SPACE));
		assertFalse(mSpaces.canMakeHiddenSpace());
		assertNull(mSpaces.createSpace("Hidden 3", SpaceInfo.SS_FLAG_HIDDEN_SPACE));
		assertTrue(mSpaces.getSpace(UserHandle.of(SpaceInfo.USER_HIDDEN)).isHidden());
	}

	@Test
	public void broadcasts() {
		// Each call below sends one broadcast, and the removal succeeds only because the switch
		// back made the owner current again.
		UserHandle work = mSpaces.createSpace("Work", 0);
		mSpaces.setSpaceName(work, "Office");
		mSpaces.switchSpace(work);
		mSpaces.deleteSpaceUserData(work);
		mSpaces.switchSpace(mOwner);
		mSpaces.removeSpace(work);
		List<Intent> sent = shadowOf(mContext).getBroadcastIntents();
		List<String> actions = new ArrayList<>();
		for (Intent intent : sent) {
			actions.add(intent.getAction());
			assertTrue(intent.hasExtra(SpaceIntent.EXTRA_USER_HANDLE));
		}
		// Six broadcasts in call order: created, info changed by the rename, the two switches with
		// the wipe between them, and the removal.
		assertEquals(Arrays.asList(SpaceIntent.ACTION_SPACE_CREATED, SpaceIntent.ACTION_SPACE_INFO_CHANGED,
				SpaceIntent.ACTION_SPACE_SWITCHED, SpaceIntent.ACTION_WIPE_USERDATA_COMPLETED,
				SpaceIntent.ACTION_SPACE_SWITCHED, SpaceIntent.ACTION_SPACE_REMOVED), actions);
		assertEquals(10, sent.get(0).getIntExtra(SpaceIntent.EXTRA_USER_HANDLE, -1));
		// Each switch names the space it left: 0 when leaving the owner, 10 when leaving work.
		assertEquals(0, sent.get(2).getIntExtra(SpaceIntent.EXTRA_FROM_USER_HANDLE, -1));
		assertEquals(10, sent.get(4).getIntExtra(SpaceIntent.EXTRA_FROM_USER_HANDLE, -1));
	}
}
