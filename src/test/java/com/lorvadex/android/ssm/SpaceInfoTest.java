/*
 * Exercises SpaceInfo built from a UserInfo: flag checks and their names, the split of one flags
 * word into user and space parts, combined restriction keys, the hidden ids and a full Parcel
 * round trip.
 */
package com.lorvadex.android.ssm;

import android.content.pm.UserInfo;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpaceInfoTest {

	/**
	 * Every test space has the same name; only the id and flags vary.
	 */
	private static SpaceInfo space(int id, int flags) {
		return new SpaceInfo(new UserInfo(id, "space", flags));
	}

	@Test
	public void flagChecksAndFlagString() {
		SpaceInfo info = space(10, SpaceInfo.FLAG_ADMIN | SpaceInfo.SS_FLAG_SPACE | SpaceInfo.SS_FLAG_HIDDEN_SPACE);
		assertTrue(info.isAdmin() && info.isSpace() && info.isHidden() && info.isEnabled());
		assertFalse(info.isGuest() || info.isManagedSpace() || info.isPrimary());
		// getFlagString joins the set flag names with " | "; they are compared as sets so the test
		// does not depend on their order.
		assertEquals(new HashSet<>(Arrays.asList("FLAG_ADMIN", "SS_FLAG_SPACE", "SS_FLAG_HIDDEN_SPACE")),
				new HashSet<>(Arrays.asList(info.getFlagString().split(" \\| "))));
		// No flags give an empty string, not null.
		assertEquals("", SpaceInfo.getFlagString(0));
		assertFalse(space(10, SpaceInfo.FLAG_DISABLED).isEnabled());
		// the registered owner is user 0 with the flag, no other user
		assertTrue(space(0, SpaceInfo.SS_FLAG_REGISTERED_OWNER).isRegisteredOwner());
		assertFalse(space(10, SpaceInfo.SS_FLAG_REGISTERED_OWNER).isRegisteredOwner());
	}

	@Test
	public void userAndSpaceFlagsSplit() {
		SpaceInfo info = space(10, SpaceInfo.SS_FLAG_SPACE | SpaceInfo.FLAG_INITIALIZED | SpaceInfo.FLAG_ADMIN);
		// The same flags word comes back in two fixed parts, one from getSpaceFlags and one from
		// getUserFlags, and no bit is in both.
		assertEquals(0x10000000, info.getSpaceFlags());
		assertEquals(0x12, info.getUserFlags());
	}

	@Test
	public void hasRestrictionNeedsEveryCombinedKey() {
		SpaceInfo info = space(10, SpaceInfo.SS_FLAG_SPACE);
		info.restrictions.add(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING_RECEIVE);
		// A combined key counts only when each of its parts is in the list; one part of two is not
		// enough.
		assertFalse(info.hasRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING));
		info.restrictions.add(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING_SEND);
		assertTrue(info.hasRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING));
		// A SpaceInfo made with no UserInfo still answers, with false.
		assertFalse(new SpaceInfo().hasRestriction(SpaceRestrictions.DISALLOW_SMS));
	}

	@Test
	public void hiddenIds() {
		assertTrue(SpaceInfo.isHiddenId(SpaceInfo.USER_HIDDEN) && SpaceInfo.isHiddenId(SpaceInfo.USER_HIDDEN2));
		assertFalse(SpaceInfo.isHiddenId(10));
	}

	@Test
	public void parcelRoundTripKeepsEveryField() {
		SpaceInfo info = space(11, SpaceInfo.SS_FLAG_SPACE | SpaceInfo.FLAG_ADMIN);
		info.iconPath = "/icon";
		info.serialNumber = 3;
		info.creationTime = 4;
		info.lastLoggedInTime = 5;
		info.partial = true;
		info.profileGroupId = 6;
		info.guestToRemove = true;
		info.statusCode = SpaceStatus.STATUS_AUTHORIZING;
		info.restrictions.add(SpaceRestrictions.DISALLOW_SMS);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// The parcel must be rewound before reading, or createFromParcel would start past the
		// written data.
		parcel.setDataPosition(0);
		SpaceInfo copy = SpaceInfo.CREATOR.createFromParcel(parcel);
		assertEquals(info.toString(), copy.toString());
		// Each extra field is also compared directly, so one left out of the parcel fails the test
		// even if toString does not show it.
		assertEquals(Arrays.asList(info.iconPath, info.serialNumber, info.creationTime, info.lastLoggedInTime,
						info.partial, info.profileGroupId, info.guestToRemove, info.statusCode, info.restrictions),
				Arrays.asList(copy.iconPath, copy.serialNumber, copy.creationTime, copy.lastLoggedInTime,
						copy.partial, copy.profileGroupId, copy.guestToRemove, copy.statusCode, copy.restrictions));
	}
}
