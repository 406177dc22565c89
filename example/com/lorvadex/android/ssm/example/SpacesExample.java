/*
 * Runs the library end to end as an app would: after Device.setUp, one SpacesManager creates two
 * spaces, renames one, switches to it and gives it a combined restriction. It then lists that
 * space's packages, checks a platform key's availability and the SS version, and removes the other
 * space, printing each call's result.
 */
package com.lorvadex.android.ssm.example;

import android.os.UserHandle;
import android.os.UserManager;

import com.lorvadex.android.ssm.SpaceRestrictions;
import com.lorvadex.android.ssm.SpacesManager;
import com.lorvadex.android.ssm.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library used as an app uses it, on a Robolectric device that has the spaces manager service.
 * Run: mvn -q test -Dtest=SpacesExample
 */
@RunWith(RobolectricTestRunner.class)
public class SpacesExample {

	@Test
	public void run() {
		// the device's part: the service package and the platform's service
		Device.setUp();

		SpacesManager spaces = new SpacesManager(RuntimeEnvironment.getApplication());
		UserHandle work = spaces.createSpace("Work", 0);
		UserHandle home = spaces.createSpace("Home", 0);
		System.out.println("created: " + work + ", " + home);
		System.out.println("spaces: " + spaces.getSpaces());
		System.out.println("renamed: " + spaces.setSpaceName(work, "Office"));
		// Switching makes work the current space, which is why the removal at the end targets
		// home, since the tests expect a current space to be refused.
		System.out.println("switched to " + work + ": " + spaces.switchSpace(work));
		spaces.addSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING, work);
		System.out.println("restrictions of " + work + ": " + spaces.getSpaceRestrictions(work));
		System.out.println("has " + SpaceRestrictions.SS_DISALLOW_SPACE_SHARING + ": "
				+ spaces.hasSpaceRestriction(SpaceRestrictions.SS_DISALLOW_SPACE_SHARING, work));
		System.out.println("packages of " + work + ": " + spaces.getPackagesForSpace(false, work));
		System.out.println(UserManager.DISALLOW_CONFIG_LOCATION + " available: "
				+ SpaceRestrictions.isRestrictionAvailable(UserManager.DISALLOW_CONFIG_LOCATION));
		// The quotes show the value even when it is empty.
		System.out.println("SS version: '" + SpacesManager.getSsVersion() + "'");
		System.out.println("removed " + home + ": " + spaces.removeSpace(home));
		System.out.println("spaces: " + spaces.getSpaces());
	}
}
