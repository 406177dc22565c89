/*
 * Stand-in for the system's side of a service bind (a host stand-in, for the tests and the
 * example only). Under Robolectric ActivityManagerNative.getDefault() is an empty proxy; this
 * shadow, listed in robolectric.properties, answers bindService as the system does: it resolves
 * the intent, creates the service at its first bind and hands its binder to the connection.
 */
package com.lorvadex.android.ssm.stubs;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IServiceConnection;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {

	/** Services created by a bind, kept for the rest of the run of one application (one test). */
	private static final Map<ComponentName, Service> sServices = new HashMap<>();
	private static Application sApplication;

	private static final IActivityManager sActivityManager = (IActivityManager) Proxy.newProxyInstance(
			IActivityManager.class.getClassLoader(), new Class<?>[]{IActivityManager.class},
			(proxy, method, args) -> {
				if (method.getName().equals("bindService")) {
					return bindService((Intent) args[2], (IServiceConnection) args[4]);
				}
				Class<?> type = method.getReturnType();
				// the empty value of the return type: false, 0 or null
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			});

	@Implementation
	protected static IActivityManager getDefault() {
		return sActivityManager;
	}

	private static int bindService(Intent intent, IServiceConnection connection) throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		ResolveInfo info = application.getPackageManager().resolveService(intent, 0);
		if (info == null) {
			return 0;
		}
		ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		// Robolectric gives each test a new application, and with it a new device
		if (sApplication != application) {
			sServices.clear();
			sApplication = application;
		}
		Service service = sServices.get(component);
		if (service == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
			service = Robolectric.buildService(type, intent).create().get();
			sServices.put(component, service);
		}
		connection.connected(component, service.onBind(intent), false);
		return 1;
	}
}
