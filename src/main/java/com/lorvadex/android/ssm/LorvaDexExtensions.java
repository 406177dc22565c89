package com.lorvadex.android.ssm;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.securespaces.ISecureSpacesService;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides an API to retrieve extensions
 * from the LorvaDex Platform.
 */
public class LorvaDexExtensions {
	
	private static final String TAG = "LorvaDexExtensions";

    /**
     * Check whether a user restriction is available on this device
     *
     * To retrieve possible user restriction names,
     * use getUserRestrictions() or getDeviceOwnerUserRestrictions()
     *
     * @param restriction Name of the user restriction
     * @return True if the restriction is available on this device, false otherwise
     */
    public static boolean isRestrictionAvailable(String restriction) {
        // The device owner list is checked first, and the second lookup runs only if the first
        // list lacks the name. With no service, both lists come back empty, so the result is
        // false.
        return getDeviceOwnerUserRestrictions().contains(restriction) || getUserRestrictions().contains(restriction);
    }

	/**
	 * Retrieve the list of user restriction names
	 * for device owner spaces.
	 * 
	 * @return List of user restriction names.
	 */
	public static List<String> getDeviceOwnerUserRestrictions() {
		try {
			ISecureSpacesService srv = getService();
            if(srv != null) {
                return srv.getDeviceOwnerUserRestrictions();
            }
		} catch (RemoteException e) {
			Log.e(TAG, "Could not getDeviceOwnerUserRestrictions due to an error.", e);
		}
		// When the service is missing or the remote call fails, callers get an empty, mutable list
		// instead of an exception.
		return new ArrayList<>();
	}
	
	/**
	 * Retrieve the list of user restriction names.
	 * 
	 * @return List of user restriction names.
	 */
	public static List<String> getUserRestrictions() {
		try {
			ISecureSpacesService srv = getService();
            if(srv != null) {
                return srv.getUserRestrictions();
            }
		} catch (RemoteException e) {
			Log.e(TAG, "Could not getUserRestrictions due to an error.", e);
		}
        return new ArrayList<>();
	}

	/**
	 * Return the LorvaDex Service
	 * @return - Interface to remote service
	 */
	public static synchronized ISecureSpacesService getService() {
		IBinder spacesBinder = null;
		try {
			// ServiceManager is not part of the public SDK, so it is reached through reflection.
			// Any reflection failure logs and returns null.
			final Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			final Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
			spacesBinder = (IBinder) getServiceMethod.invoke(null, "lorvadex");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Could not find android.os.ServiceManager", e);
			return null;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Could not find getService method in ServiceManager", e);
			return null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Could not access getService method in ServiceManager", e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Invalid method signature for getService method in ServiceManager", e);
			return null;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Could not invoke getService method in ServiceManager", e);
			return null;
		}

		// A null binder, meaning no service is registered under this name, makes asInterface
		// return null.
		ISecureSpacesService service = ISecureSpacesService.Stub.asInterface(spacesBinder);
		if (service == null) {
			Log.i(TAG, "Unable to find LorvaDex service.");
		}
		return service;
	}
}
