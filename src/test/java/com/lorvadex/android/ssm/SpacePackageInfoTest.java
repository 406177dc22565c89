/*
 * Checks SpacePackageInfo over a PackageInfo: which flags make a package a system one, the hidden
 * mark given at construction, the name fallback, case-insensitive ordering, a Parcel round trip
 * and icon lookup through the package manager.
 */
package com.lorvadex.android.ssm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpacePackageInfoTest {

	/**
	 * The label and flags go on the ApplicationInfo, where the tests below expect SpacePackageInfo
	 * to find them.
	 */
	private static PackageInfo packageInfo(String packageName, String name, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.name = name;
		info.applicationInfo.flags = flags;
		return info;
	}

	@Test
	public void systemFlagFromSystemOrUpdatedSystemApp() {
		// Either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is enough for isSystem.
		assertTrue(new SpacePackageInfo(packageInfo("a", "A", ApplicationInfo.FLAG_SYSTEM), false).isSystem());
		assertTrue(new SpacePackageInfo(packageInfo("a", "A", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP), false).isSystem());
		// The second constructor argument is what isHidden reports.
		SpacePackageInfo user = new SpacePackageInfo(packageInfo("a", "A", 0), true);
		assertFalse(user.isSystem());
		assertTrue(user.isHidden());
	}

	@Test
	public void packageNameStandsInForNullName() {
		assertEquals("com.example", new SpacePackageInfo(packageInfo("com.example", null, 0), false).getName());
	}

	@Test
	public void sortingIgnoresCase() {
		// Alpha, beta and Gamma sort as a, b, c only if case is ignored; by raw character codes
		// the capital G comes before the lowercase b, which would give a, c, b.
		List<SpacePackageInfo> list = Arrays.asList(new SpacePackageInfo(packageInfo("b", "beta", 0), false),
				new SpacePackageInfo(packageInfo("c", "Gamma", 0), false),
				new SpacePackageInfo(packageInfo("a", "Alpha", 0), false));
		// A null comparator sorts by SpacePackageInfo's own compareTo.
		list.sort(null);
		assertEquals(Arrays.asList("a", "b", "c"),
				Arrays.asList(list.get(0).getPackageName(), list.get(1).getPackageName(), list.get(2).getPackageName()));
	}

	@Test
	public void parcelRoundTrip() {
		SpacePackageInfo info = new SpacePackageInfo(packageInfo("com.example", "Example", ApplicationInfo.FLAG_SYSTEM), true);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(info.toString(), SpacePackageInfo.CREATOR.createFromParcel(parcel).toString());
	}

	@Test
	public void iconComesFromThePackageManager() {
		Context context = RuntimeEnvironment.getApplication();
		// Only com.example is installed in Robolectric's package manager, so com.missing gets a
		// null icon rather than an exception.
		shadowOf(context.getPackageManager()).installPackage(packageInfo("com.example", "Example", 0));
		assertNotNull(new SpacePackageInfo(packageInfo("com.example", "Example", 0), false).getIcon(context));
		assertNull(new SpacePackageInfo(packageInfo("com.missing", "Missing", 0), false).getIcon(context));
	}
}
