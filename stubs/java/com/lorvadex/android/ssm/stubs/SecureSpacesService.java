/*
 * Stand-in for the platform's "lorvadex" service (for the tests and the example only). Both of its
 * lists are the user restriction keys that the platform's android.os.UserManager declares.
 */
package com.lorvadex.android.ssm.stubs;

import android.os.UserManager;
import android.os.securespaces.ISecureSpacesService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class SecureSpacesService extends ISecureSpacesService.Stub {

	@Override
	public List<String> getUserRestrictions() {
		return platformRestrictions();
	}

	@Override
	public List<String> getDeviceOwnerUserRestrictions() {
		return platformRestrictions();
	}

	/** The values of UserManager's DISALLOW_* and ENSURE_* String constants. */
	private static List<String> platformRestrictions() {
		List<String> keys = new ArrayList<>();
		for (Field f : UserManager.class.getFields()) {
			if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())
					&& (f.getName().startsWith("DISALLOW_") || f.getName().startsWith("ENSURE_"))) {
				try {
					keys.add((String) f.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return keys;
	}
}
