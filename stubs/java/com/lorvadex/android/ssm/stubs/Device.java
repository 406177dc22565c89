/*
 * The device's part, for the tests and the example only: installs the spaces manager service's
 * package in Robolectric's PackageManager and registers the platform's "lorvadex" service, as a
 * device with the platform has them.
 */
package com.lorvadex.android.ssm.stubs;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.securespaces.ISecureSpacesService;

import com.lorvadex.android.ssm.ISpacesManager;
import com.lorvadex.android.ssm.service.SpacesManagerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

	public static final String SERVICE_PACKAGE = "com.lorvadex.android.ssm.service";

	private Device() {
	}

	public static void setUp() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = SERVICE_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = SERVICE_PACKAGE;
		info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		pm.installPackage(info);
		ComponentName service = new ComponentName(SERVICE_PACKAGE, SpacesManagerService.class.getName());
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter(ISpacesManager.class.getName()));
		ShadowServiceManager.addBinderService("lorvadex", ISecureSpacesService.class, new SecureSpacesService());
	}
}
