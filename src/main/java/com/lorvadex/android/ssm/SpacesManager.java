package com.lorvadex.android.ssm;

import android.app.ActivityManagerNative;
import android.app.ActivityThread;
import android.app.IServiceConnection;
import android.app.LoadedApk;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Client-side front end for the ISpacesManager service. Each public call that reaches the service
 * binds, makes one binder call and unbinds in a finally block, so no binding outlives a call.
 * Errors are logged and turned into a default return value (null, false or -1). The exception is
 * hasSpaceRestriction, which throws instead.
 */
public class SpacesManager {

	/** Log tag **/
	private static final String TAG = SpacesManager.class.getSimpleName();
	/** Success code **/
	public static final int SPACE_OP_SUCCESS = 0;
	/** Failure code for an attempt to delete a space that does not exist */
	public static final int SPACE_OP_UNKNOWN_SPACE = -1;
	/** Failure code for an attempt to delete the current space */
	public static final int SPACE_OP_SPACE_CURRENT = -2;
	/** Failure code for an unknown error **/
	public static final int SPACE_OP_FAILURE_UNKNOWN = -100;
	/** Failure code for an attempt to delete a non-space */
	public static final int SPACE_OP_NON_SPACE = -101;
	/** Failure code for an attempt to delete a space that would have gone below the minimum number
	 * of spaces on the system */
	public static final int SPACE_OP_ILLEGAL_SPACE = -102;

	/** How long a call waits for the service to connect before it gives up */
	private static final long CONNECT_TIMEOUT_SECONDS = 10;

	/** Thread used to handle bindService's callback in a persistent thread */
	private static HandlerThread sServiceHandlerThread;
	/**
	 * The handler gets its own looper so that onServiceConnected is delivered there and not on the
	 * main thread. bindSpacesManager blocks the calling thread until that callback runs or
	 * CONNECT_TIMEOUT_SECONDS pass, so a caller on the main thread would otherwise wait for a
	 * callback that could never be dispatched.
	 */
	private static Handler sServiceHandler;

	static {
		// Started once per process when the class loads and never quit, so every SpacesManager
		// instance shares this single callback thread.
		sServiceHandlerThread = new HandlerThread("BindServiceThread");
		sServiceHandlerThread.start();
		sServiceHandler = new Handler(sServiceHandlerThread.getLooper());
	}

	/**
	 * Set only for the span of one call and null between calls. It is guarded by the synchronized
	 * (this) blocks, so an instance serves one call at a time.
	 */
	private SpacesManagerConnection mConnection = null;
	private Context mContext;

	@SuppressWarnings("unused")
	private SpacesManager() {
		// disable default constructor
	}

	/**
	 * A null context is rejected here because every bind and unbind goes through it.
	 */
	public SpacesManager(Context context) {
		if (context == null) {
			throw new NullPointerException("context can not be null for spaces manager.");
		}
		mContext = context;
	}

	/**
	 * Retrieves the info of the given space.
	 *
	 * @param space the space to look up
	 * @return the space info, or null on error communicating with SpacesManagerService
	 */
	public SpaceInfo getSpace(UserHandle space) {
		// Serializes with the other calls on this instance, since they all share mConnection. A
		// null space throws NullPointerException from getIdentifier() after binding. That
		// exception is not caught, but the finally block still unbinds.
		synchronized (this) {
			Log.d(TAG, "getSpace - returning space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// get the space info and return it
				return proxyService.getSpace(space.getIdentifier());
			} catch (RemoteException e) {
				// A failed bind also ends up here, because bindSpacesManager reports it as
				// RemoteException. unBind is then a no-op, since mConnection was already cleared.
				Log.e(TAG, "getSpace - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * @hide
	 * Retrieves the space icon for the given user.
	 *
	 * @param space the user for which to retrieve the space icon
	 * @return a Bitmap representing the space icon
	 *
	 */
	public Bitmap getSpaceIcon(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "getSpaceIcon - returning space icon for: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// get the space icon and return it
				return proxyService.getSpaceIcon(space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "getSpaceIcon - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * @hide
	 * Sets the space icon for the given user.
	 *
	 * @param space the user for which to set the space icon
	 * @param bitmap new space icon
	 *
	 */
	public void setSpaceIcon(UserHandle space, Bitmap bitmap) {
		synchronized (this) {
			Log.d(TAG, "setSpaceIcon - setting space icon for: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// set the space icon
				proxyService.setSpaceIcon(space.getIdentifier(), bitmap);
			} catch (RemoteException e) {
				Log.e(TAG, "setSpaceIcon - error communicating with SpacesManagerService", e);
				return;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Sets the status of a space.
	 *
	 * @param space  Space to update
	 * @param status New status of the space
	 */
	public void setSpaceStatus(UserHandle space, int status) {
		synchronized (this) {
			Log.d(TAG, "setSpaceStatus - setting status for " + space + " to " + status);

			try {
				ISpacesManager proxyService = bindSpacesManager();
				proxyService.setSpaceStatus(space.getIdentifier(), status);
			} catch (RemoteException re) {
				Log.e(TAG, "setSpaceStatus - error communicating with SpacesManagerService");
				return;
			} finally {
				unBind();
			}
		}
	}

	/**
	 * Creates an image based on the given bitmap, optionally adding a
	 * background and border.
	 *
	 * @param bmp
	 *            the bitmap that we want to add a background/border to.
	 * @param color
	 *            the color we want to use for our background.
	 * @param addUniblock
	 *            boolean, whether we want to add a uniblock or not.
	 *
	 * @return our modified bitmap, or null on error
	 */
	public Bitmap createSpacesBitmap(
			Bitmap bmp,
			int color,
			boolean addUniblock) {
		synchronized (this) {

			Log.d(TAG, "createSpacesBitmap");
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// get a bitmap for the space icon and return it
				return proxyService.createSpacesBitmap(bmp, color, addUniblock);
			} catch (RemoteException e) {
				Log.e(TAG, "createSpacesBitmap - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Retrieves a list of all spaces (including the current space).
	 *
	 * @return List&lt;SpaceInfo&gt; - A list of spaces info objects.
	 */
	public List<SpaceInfo> getSpaces() {
		synchronized (this) {
			Log.d(TAG, "getSpaces - getting list of spaces");
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// get the list of spaces and return it
				return proxyService.getSpaces();
			} catch (RemoteException e) {
				Log.e(TAG, "getSpaces - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Sets the space's name.
	 *
	 * @param space     Space to set the name for
	 * @param spaceName The name to set.
	 * @return SpaceInfo  representing the requested space, or null on error
	 */
	public SpaceInfo setSpaceName(UserHandle space, String spaceName) {
		synchronized (this) {
			Log.d(TAG, "setSpaceName - seting name for space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.setSpaceName(space.getIdentifier(), spaceName);
			} catch (RemoteException e) {
				Log.e(TAG, "setSpaceName - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Gets the current deployed SS version.
	 *
	 * @return Current SS version string or empty string if it is not set.
	 */
	public static String getSsVersion() {
		// The read-only property wins. The persistent one is only read when the first is missing
		// or empty, and the result is "" when neither is set.
		String res = SystemProperties.get("ro.ss.version", "");
		if(TextUtils.isEmpty(res)) {
			res = SystemProperties.get("persist.sys.ss_version", "");
		}
		return res;
	}

	/**
	 * Creates a space with a specific name.
	 *
	 * @param userName target Space name
	 * @param flags creation flags passed to the service
	 * @return UserHandle of the created space. null on failure
	 */
	public UserHandle createSpace(String userName, int flags) {
		synchronized (this) {
			Log.d(TAG, "createSpace - creating space: " + userName + " with flags: " + flags);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.createSpace(userName, flags);
			} catch (RemoteException e) {
				Log.e(TAG, "createSpace - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Switches from the current space to a new space.
	 *
	 * @param space Space we want to switch to.
	 * @return true whether the space was successfully switched to.
	 */
	public boolean switchSpace(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "switchSpace - switching to space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.switchSpace(space.getIdentifier());
			} catch (RemoteException e) {
				// A false from a failed call looks the same as a refusal by the service.
				Log.e(TAG, "switchSpace - error communicating with SpacesManagerService", e);
				return false;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Removes a space.
	 *
	 * @param space The space to remove
	 * @return true if the space was removed, false otherwise
	 * or on error communicating with SpacesManagerService
	 */
	public boolean removeSpace(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "removeSpace - removing space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.removeSpace(space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "removeSpace - error communicating with SpacesManagerService", e);
				return false;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Gets the running state of the specified space.
	 *
	 * @param space the user for which to check the running state
	 * @return true if the specified user has been started and not yet stopped,
	 * false otherwise or on error communicating with SpacesManagerService
	 * @hide
	 */
	public boolean isSpaceRunning(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "isSpaceRunning - checking run state for space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.isSpaceRunning(space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "isSpaceRunning - error communicating with SpacesManagerService", e);
				return false;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Start Service.
	 *
	 * @param space Space to start the service in.
	 * @param service Intent of service to start.
	 * @return Value returned from startService in appropriate space,
	 * or -1 on error communicating with SpacesManagerService
	 * @hide
	 */
	public int startService(Intent service, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "startService - starting service with user: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.startService(space.getIdentifier(), service);
			} catch (RemoteException e) {
				Log.e(TAG, "startService - error communicating with SpacesManagerService", e);
				// if we have any problem, let's assume the service startup failed if it exists.
				return -1;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Starts a space that is not started yet. The user will only be 'started'.
	 *
	 * @param space The user or space id of the space to start.
	 * @return int result code of the attempt to start the user.
	 * @see SpacesManager#SPACE_OP_SUCCESS
	 * @see SpacesManager#SPACE_OP_FAILURE_UNKNOWN
	 * @hide
	 */
	public int startSpace(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "startSpace - starting space with user: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.startSpace(space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "startSpace - error communicating with SpacesManagerService", e);
				// if we have any problem, let's assume the space startup failed.
				return -1;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Check if a package is installed in a given user space.
	 *
	 * @param pkgName The exact package name to find
	 * @param space The space to search in
	 * @return True if the app is installed in the given space, false otherwise
	 * or in case of an error communicating with SpacesManagerService
	 */
	public boolean isPackageInstalledInSpace(String pkgName, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "isPackageInstalledInSpace - getting install status for app: " + pkgName
					+ " for space with user: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.isPackageInstalledInSpace(pkgName, space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "isPackageInstalledInSpace - error communicating with SpacesManagerService", e);
				return false;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Sets the enabled state of pkgName in the given space. Errors are only logged, so the caller
	 * cannot tell whether the change took effect.
	 */
	public void setPackageEnabledInSpace(String pkgName, boolean enabled, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "setPackageEnabledInSpace - enabling package : " + pkgName + " to + " + enabled + " for space with user: " + space);
			ISpacesManager proxyService = null;
			try {
				proxyService = bindSpacesManager();
				proxyService.setPackageEnabledInSpace(pkgName, enabled, space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "setPackageEnabledInSpace - error communicating with SpacesManagerService", e);
				return;
			} finally {
				unBind();
			}
		}
	}

	/** Retrieves a list of packages for the space
	 *
	 * @param uninstalledPackages Whether uninstalled packages are requested.
	 * @param space Space to get the packages for
	 * @return List of packages in a space. Returns null on error
	 */
	public List<SpacePackageInfo> getPackagesForSpace(boolean uninstalledPackages, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "getPackagesForSpace - getting packages for: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.getPackagesForSpace(uninstalledPackages, space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "getPackagesForSpace - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Add restriction for space
	 *
	 * @param key The restriction key
	 * @param space The space to add the restriction to
	 */
	public void addSpaceRestriction(String key, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "addSpaceRestriction - adding " + key + " restriction for space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// forward the request to the service
				proxyService.addSpaceRestriction(key, space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "addSpaceRestriction - error communicating with SpacesManagerService", e);
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Clears a space restriction.
	 *
	 * @param key The restriction key
	 * @param space The space to clear the restriction for
	 */
	public void clearSpaceRestriction(String key, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, String.format("clearSpaceRestriction - clearing %s restriction for space: %s",key,space));
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// forward the request to the service
				proxyService.clearSpaceRestriction(key, space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "clearSpaceRestriction - error communicating with SpacesManagerService", e);
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Returns whether a space or not a space has a restriction.
	 * @param key The key
	 * @param space The space (may be a non-space)
	 *
	 * @return true if the space (or non-space) has the restriction, false otherwise
	 * @throws RuntimeException on error communicating with SpacesManagerService
	 */
	public boolean hasSpaceRestriction(String key, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "hasSpaceRestriction - checking space restriction for space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.hasSpaceRestriction(key, space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "hasSpaceRestriction - error communicating with SpacesManagerService", e);
			} finally {
				// always unbind from our services
				unBind();
			}
			// Reached only after a RemoteException, once unBind has already run. Returning false
			// would read as "restriction absent", so the error is raised instead.
			throw new RuntimeException("Cannot determine if space has restriction " + key + " due to an error.");
		}
	}

	/**
	 * Get all restrictions for a space.
	 * @param space The space for which to get all restrictions.
	 */
	public List<String> getSpaceRestrictions(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "getSpaceRestrictions - getting all space restriction for space: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.getSpaceRestrictions(space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "getSpaceRestrictions - error communicating with SpacesManagerService", e);
				return null;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * If we can install from unknown sources.
	 *
	 * @return If we are allowed to install from unknown sources
	 */
	public boolean isUnknownAppsAllowed() {
		// No binding is made here, so this method takes no lock. Apps are allowed only if the
		// secure setting is above 0 and the user restriction is not set. A missing setting counts
		// as 0, so the default is "not allowed".
		UserManager um = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
		boolean disallowedByUserManager = um.getUserRestrictions().getBoolean(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES, false);
		boolean allowedBySecureSettings = Settings.Secure.getInt(mContext.getContentResolver(),  Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
		return allowedBySecureSettings && !disallowedByUserManager;
	}

	/**
	 * Get the number of notifications in the given space.
	 *
	 * @param space
	 *          the space to count notifications for
	 *
	 * @return number of notifications, or -1 on error communicating with SpacesManagerService
	 */
	public int getNotificationCount(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "getNotificationCount - getting notification count for: " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.getNotificationCount(space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "getNotificationCount - error communicating with SpacesManagerService", e);
				// -1 cannot be a real count, so it marks the error case.
				return -1;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Set the time interval at which the notification information of every
	 * app is updated.
	 *
	 * @param millisec
	 *          time interval
	 */
	public void setNotificationUpdateTimer(long millisec) {
		synchronized (this) {
			Log.d(TAG, "setNotificationUpdateTimer - " + millisec);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// forward the request to the service
				proxyService.setNotificationUpdateTimer(millisec);
			} catch (RemoteException e) {
				Log.e(TAG, "setNotificationUpdateTimer - error communicating with SpacesManagerService", e);
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Returns the service's notification update interval in milliseconds, or -1 when the service
	 * cannot be reached.
	 */
	public long getNotificationUpdateTimer() {
		synchronized (this) {
			Log.d(TAG, "getNotificationUpdateTimer");
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.getNotificationUpdateTimer();
			} catch (RemoteException e) {
				Log.e(TAG, "getNotificationUpdateTimer - error communicating with SpacesManagerService", e);
				return -1;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Provisions an already created space.
	 *
	 * @param configurationUri The URI for the configuration server
	 * @param space The space to configure
	 */
	public void provisionSpace(String configurationUri, UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "provisionSpace: " + space.getIdentifier() + " with URI: " + configurationUri);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// forward the request to the service
				proxyService.provisionSpace(configurationUri, space.getIdentifier());
			} catch (RemoteException e) {
				Log.e(TAG, "provisionSpace - error communicating with SpacesManagerService", e);
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Checks whether we can create/select hidden spaces.
	 *
	 * @return true if we can create/select hidden spaces
	 */
	public boolean canMakeHiddenSpace() {
		synchronized (this) {
			Log.d(TAG, "canMakeHiddenSpace()");
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// return the response from the service
				return proxyService.canMakeHiddenSpace();
			} catch (RemoteException e) {
				Log.e(TAG, "canMakeHiddenSpace - error communicating with SpacesManagerService", e);
				return false;
			} finally {
				// always unbind from our services
				unBind();
			}
		}
	}

	/**
	 * Unbinds our service if it is bound.
	 */
	private void unBind() {
		// mConnection is cleared in finally even when unbindService throws
		// IllegalArgumentException for an unknown connection. The next bind therefore always
		// starts from a null connection.
		if (mConnection != null) {
			try {
				mContext.unbindService(mConnection);
				Log.d(TAG, "unbound from service");
			} catch (IllegalArgumentException e) {
				// we are unbound. just ignore serviceconnection to be able to rebind.
				Log.w(TAG, "unBind - can not unbind, already unbound.");
			} finally {
				mConnection = null;
			}
		}
	}

	/**
	 * Bind the spaces manager AIDL service.
	 */
	private ISpacesManager bindSpacesManager() throws RemoteException {
		Log.d(TAG, "bindSpacesManager - attempting to bind to service");
		// The action is the AIDL interface name. setPackage limits resolution to the service
		// package, so another app declaring the same action is not bound.
		Intent intent = new Intent(ISpacesManager.class.getName());
		intent.setPackage("com.lorvadex.android.ssm.service");
		// A new connection per call brings a fresh, empty queue, so a proxy left over from an
		// earlier bind can never be taken.
		mConnection = new SpacesManagerConnection();

		// bind to the service
		boolean isBound = bindServiceLocal(intent, mConnection, Context.BIND_AUTO_CREATE);

		// On failure the dispatcher registered for the connection is still released, and the
		// connection cleared. On success the caller blocks in waitConnectEvent until the handler
		// thread delivers the proxy, for at most CONNECT_TIMEOUT_SECONDS.
		if (!isBound) {
			unBind();
			throw new RemoteException("Could not bind to SpacesManagerService");
		} else {
			// return the next waiting inbound connection.
			return mConnection.waitConnectEvent();
		}

	}

	/**
	 * Custom bindService implementation that uses hidden API so that
	 * we can have a handler for our bind service. <br>
	 * bindService requires a handler to be executed in and handler can not be passed
	 * in.
	 */
	private boolean bindServiceLocal(Intent service, ServiceConnection conn, int flags) {
		// Follows the framework's own bind path, but passes sServiceHandler to
		// getServiceDispatcher. That handler decides where conn's callbacks run, and the public
		// bindService offers no way to supply it.
		IServiceConnection sd;
		UserHandle user = android.os.Process.myUserHandle();
		ActivityThread mainThread = ActivityThread.currentActivityThread();
		// With a null token, the binding is not tied to any activity's lifecycle.
		IBinder activityToken = null; // Code path that uses auth token is not supported
		LoadedApk packageInfo = mainThread.getApplication().mLoadedApk;

		if (conn == null) {
			throw new IllegalArgumentException("connection is null");
		}

		// The dispatcher is registered against conn. The same conn object must later be passed to
		// unbindService to release it.
		sd = packageInfo.getServiceDispatcher(conn, mContext, sServiceHandler, flags);
		int res = 0;
		try {
			// Prepares the intent for crossing into the system process before it is sent.
			service.prepareToLeaveProcess(mContext);
			res = ActivityManagerNative.getDefault().bindService(mainThread.getApplicationThread(), activityToken, service,
					service.resolveTypeIfNeeded(mContext.getContentResolver()), sd, flags, mContext.getOpPackageName(), user.getIdentifier());
			// A negative result means the system refused the bind. SecurityException is not a
			// RemoteException, so it passes through the callers' catch blocks; their finally
			// blocks still unbind.
			if (res < 0) {
				throw new SecurityException("Not allowed to bind to service " + service);
			}
		} catch (RemoteException e) {
			return false;
		}

		// 0 means no service matched the intent. A positive value means the binding was started.
		return res != 0;
	}

	/**
	 * Connection class that will be returned to clients when
	 * binding to the service.
	 */
	private class SpacesManagerConnection implements ServiceConnection {

		/** Our communication pipe */
		private BlockingQueue<ISpacesManager> mQueue;

		/** Constructor */
		public SpacesManagerConnection() {
			// Capacity is bounded at 5. Each connection object is used for a single bind and so
			// expects one connect event.
			mQueue = new LinkedBlockingQueue<ISpacesManager>(5);
		}

		/**
		 * Waits and returns the next inbound service connection event.
		 *
		 * @return ISpacesManager object
		 */
		public ISpacesManager waitConnectEvent() throws RemoteException {
			// If the service never connects (it died, or bound with a null binder), the wait ends
			// after CONNECT_TIMEOUT_SECONDS, so the calling thread and this instance's lock are freed.
			try {
				// return the next item in the queue
				ISpacesManager service = mQueue.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
				if (service == null) {
					throw new TimeoutException("not connected within " + CONNECT_TIMEOUT_SECONDS + " seconds");
				}
				return service;
			} catch (Exception e) {
				// Any failure, interruption and time-out included, is rethrown as RemoteException so
				// the public methods' catch blocks handle it and return their default.
				String error =
						e instanceof InterruptedException ? "waitConnection - interrupted." : "waitConnection - encountered exception.";
				Log.e(TAG, error, e);
				// rethrow error
				throw new RemoteException(error);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Log.d(TAG, "onServiceConnected - connected to service");
				// Checking capacity first keeps put() from blocking the shared handler thread,
				// which would stall callbacks for every instance. Events beyond the fifth are
				// dropped.
				if (mQueue.remainingCapacity() > 0) {
					mQueue.put(ISpacesManager.Stub.asInterface(service));
				} else {
					Log.w(TAG, "onServiceConnected - queue is full. Discarding service connect event");
				}
			} catch (InterruptedException e) {
				Log.e(TAG, "onServiceConnected - failed to add connection to queue.", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logged. A proxy already handed out fails on its next call with a
			// RemoteException.
			Log.d(TAG, "onServiceDisconnected - disconnected from service");
		}

	}

	/**
	 * This is the maximum number of spaces, including hub, that can coexist
	 * on a given device.
	 *
	 * @return The number of space the device can handle.
	 */
	public static int getMaxSupportedSpaces() {
		// Spaces map 1:1 onto users, so the user limit is the space limit.
		return UserManager.getMaxSupportedUsers();
	}

	/**
	 * Sets the space's user defined string to passed string.
	 *
	 * @param space The space/user ID
	 * @param userString The user string to set
	 */
	public void setSpaceUserString(UserHandle space, String userString) {
		synchronized (this) {
			Log.d(TAG, "setSpaceUserString - setting user defined string for " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// set the user string of the specified space.
				proxyService.setSpaceUserString(space.getIdentifier(), userString);
			} catch (RemoteException re) {
				Log.e(TAG, "setSpaceUserString - error communicating with SpacesManagerService");
				return;
			} finally {
				unBind();
			}
		}

	}

	/**
	 * Returns the user defined space string for the given space.
	 *
	 * @param space The space/user ID
	 *
	 * @return the user defined space string or null if it doesn't exist
	 */
	public String getSpaceUserString(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "getSpaceUserString - get user defined string for " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// get the user string of the specified space.
				return proxyService.getSpaceUserString(space.getIdentifier());
			} catch (RemoteException re) {
				Log.e(TAG, "getSpaceUserString - error communicating with SpacesManagerService");
				return null;
			} finally {
				unBind();
			}
		}
	}

	/**
	 * @hide
	 * Deletes all user data associated with the space.
	 *
	 * @param space
	 */
	public void deleteSpaceUserData(UserHandle space) {
		synchronized (this) {
			Log.d(TAG, "deleteSpaceUserData - deleting space user data for user " + space);
			ISpacesManager proxyService = null;
			try {
				// obtain spaces manager service binding
				proxyService = bindSpacesManager();
				// delete the user data of the specified space.
				proxyService.deleteSpaceUserData(space.getIdentifier());
			} catch (RemoteException re) {
				Log.e(TAG, "deleteSpaceUserData - error communicating with SpacesManagerService");
			} finally {
				unBind();
			}
		}
	}
}
