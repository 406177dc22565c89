/*
 * Checks UserUtils' conversions between uids, user ids and handles, and that the Robolectric
 * process runs as the owner.
 */
package com.lorvadex.android.ssm;

import android.os.UserHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

	@Test
	public void idAndHandleConversions() {
		// A uid of 10 x PER_USER_RANGE + 123 belongs to user 10; the 123 within that user's range
		// is dropped.
		assertEquals(10, UserUtils.getUserId(10 * UserHandle.PER_USER_RANGE + 123));
		assertEquals(10, UserUtils.getUserIdFor(UserUtils.getUserHandleFor(10)));
		assertEquals(UserUtils.myUserId(), UserUtils.myUserHandle().getIdentifier());
		assertEquals(UserUtils.myUserHandle(), UserUtils.getCallingUserHandle());
	}

	@Test
	public void ownerChecks() {
		assertEquals(UserUtils.USER_OWNER, UserUtils.getOwnerHandle().getIdentifier());
		assertTrue(UserUtils.myUserIsOwner());
		assertTrue(UserUtils.currentUserIsOwner());
	}
}
