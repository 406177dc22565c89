/*
 * Stand-in for the spaces manager service (a small working replacement, for the tests and the
 * example only). It keeps its spaces in memory and answers SpacesManager's calls through
 * ISpacesManager, as the device's service package does.
 */
package com.lorvadex.android.ssm.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.lorvadex.android.ssm.ISpacesManager;
import com.lorvadex.android.ssm.SpaceInfo;
import com.lorvadex.android.ssm.SpaceIntent;
import com.lorvadex.android.ssm.SpacePackageInfo;
import com.lorvadex.android.ssm.SpaceRestrictions;
import com.lorvadex.android.ssm.SpaceStatus;
import com.lorvadex.android.ssm.SpaceUtils;
import com.lorvadex.android.ssm.SpacesManager;
import com.lorvadex.android.ssm.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SpacesManagerService extends Service {

	/** Notification update interval until one is set, in milliseconds */
	public static final long DEFAULT_NOTIFICATION_UPDATE_TIMER = 60 * 1000;
	/** Id of the first space created */
	private static final int FIRST_SPACE_ID = 10;

	private final Map<Integer, SpaceInfo> mSpaces = new TreeMap<>();
	private final Map<Integer, Bitmap> mIcons = new HashMap<>();
	private final Map<Integer, String> mUserStrings = new HashMap<>();
	private final Map<Integer, Set<String>> mDisabledPackages = new HashMap<>();
	private final Set<Integer> mRunning = new HashSet<>();
	private int mCurrentSpace = UserUtils.USER_OWNER;
	private long mNotificationUpdateTimer = DEFAULT_NOTIFICATION_UPDATE_TIMER;

	@Override
	public void onCreate() {
		super.onCreate();
		mSpaces.put(UserUtils.USER_OWNER, new SpaceInfo(new UserInfo(UserUtils.USER_OWNER, "Owner",
				SpaceInfo.FLAG_PRIMARY | SpaceInfo.FLAG_ADMIN)));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void broadcast(String action, int space) {
		sendBroadcast(new Intent(action).putExtra(SpaceIntent.EXTRA_USER_HANDLE, space));
	}

	/** Forgets the user string, icon and package settings of a space. */
	private void forgetUserData(int space) {
		mUserStrings.remove(space);
		mIcons.remove(space);
		mDisabledPackages.remove(space);
	}

	private final ISpacesManager.Stub mBinder = new ISpacesManager.Stub() {

		@Override
		public SpaceInfo getSpace(int space) {
			return mSpaces.get(space);
		}

		@Override
		public Bitmap getSpaceIcon(int space) {
			return mIcons.get(space);
		}

		@Override
		public void setSpaceIcon(int space, Bitmap bitmap) {
			if (mSpaces.containsKey(space)) {
				mIcons.put(space, bitmap);
				broadcast(SpaceIntent.ACTION_SPACE_INFO_CHANGED, space);
			}
		}

		@Override
		public void setSpaceStatus(int space, int status) {
			SpaceInfo info = mSpaces.get(space);
			if (info != null) {
				info.statusCode = status;
				broadcast(SpaceIntent.ACTION_SPACE_INFO_CHANGED, space);
			}
		}

		@Override
		public Bitmap createSpacesBitmap(Bitmap bmp, int color, boolean addUniblock) {
			// The source fills the centre of a square PADDED_ICON_SIZE / BASE_ICON_SIZE times its
			// size, ICON_OFFSET / PADDED_ICON_SIZE of the side in from each edge, where
			// SpaceUtils.cropPaddedSpace finds it again.
			int size = Math.round(Math.max(bmp.getWidth(), bmp.getHeight())
					* (float) SpaceUtils.PADDED_ICON_SIZE / SpaceUtils.BASE_ICON_SIZE);
			int offset = size * SpaceUtils.ICON_OFFSET / SpaceUtils.PADDED_ICON_SIZE;
			int inner = size * SpaceUtils.BASE_ICON_SIZE / SpaceUtils.PADDED_ICON_SIZE;
			Bitmap padded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(padded);
			canvas.drawColor(color);
			if (addUniblock) {
				Paint border = new Paint();
				border.setStyle(Paint.Style.STROKE);
				border.setColor(Color.WHITE);
				border.setStrokeWidth(offset / 2f);
				float inset = offset / 2f;
				canvas.drawRect(new RectF(inset, inset, size - inset, size - inset), border);
			}
			canvas.drawBitmap(bmp, null, new Rect(offset, offset, offset + inner, offset + inner), null);
			return padded;
		}

		@Override
		public List<SpaceInfo> getSpaces() {
			return new ArrayList<>(mSpaces.values());
		}

		@Override
		public SpaceInfo setSpaceName(int space, String spaceName) {
			SpaceInfo info = mSpaces.get(space);
			if (info != null) {
				info.name = spaceName;
				broadcast(SpaceIntent.ACTION_SPACE_INFO_CHANGED, space);
			}
			return info;
		}

		@Override
		public UserHandle createSpace(String userName, int flags) {
			int id;
			if ((flags & SpaceInfo.SS_FLAG_HIDDEN_SPACE) != 0) {
				if (!mSpaces.containsKey(SpaceInfo.USER_HIDDEN)) {
					id = SpaceInfo.USER_HIDDEN;
				} else if (!mSpaces.containsKey(SpaceInfo.USER_HIDDEN2)) {
					id = SpaceInfo.USER_HIDDEN2;
				} else {
					return null;
				}
			} else {
				id = FIRST_SPACE_ID;
				while (mSpaces.containsKey(id)) {
					id++;
				}
			}
			mSpaces.put(id, new SpaceInfo(new UserInfo(id, userName,
					flags | SpaceInfo.SS_FLAG_SPACE | SpaceInfo.SS_FLAG_MANAGED_SPACE)));
			broadcast(SpaceIntent.ACTION_SPACE_CREATED, id);
			return UserHandle.of(id);
		}

		@Override
		public boolean switchSpace(int space) {
			SpaceInfo info = mSpaces.get(space);
			if (info == null || !info.isEnabled()) {
				return false;
			}
			int from = mCurrentSpace;
			mCurrentSpace = space;
			mRunning.add(space);
			sendBroadcast(new Intent(SpaceIntent.ACTION_SPACE_SWITCHED)
					.putExtra(SpaceIntent.EXTRA_USER_HANDLE, space)
					.putExtra(SpaceIntent.EXTRA_FROM_USER_HANDLE, from));
			return true;
		}

		@Override
		public boolean removeSpace(int space) {
			SpaceInfo info = mSpaces.get(space);
			// the refusals that SPACE_OP_UNKNOWN_SPACE, SPACE_OP_SPACE_CURRENT and
			// SPACE_OP_NON_SPACE name
			if (info == null || space == mCurrentSpace || !info.isSpace()) {
				return false;
			}
			mSpaces.remove(space);
			mRunning.remove(space);
			forgetUserData(space);
			broadcast(SpaceIntent.ACTION_SPACE_REMOVED, space);
			return true;
		}

		@Override
		public boolean isSpaceRunning(int space) {
			return space == mCurrentSpace || mRunning.contains(space);
		}

		@Override
		public int startService(int space, Intent service) {
			if (!mSpaces.containsKey(space)) {
				return SpacesManager.SPACE_OP_UNKNOWN_SPACE;
			}
			return startServiceAsUser(service, UserHandle.of(space)) != null
					? SpacesManager.SPACE_OP_SUCCESS : SpacesManager.SPACE_OP_FAILURE_UNKNOWN;
		}

		@Override
		public int startSpace(int space) {
			if (!mSpaces.containsKey(space)) {
				return SpacesManager.SPACE_OP_UNKNOWN_SPACE;
			}
			mRunning.add(space);
			return SpacesManager.SPACE_OP_SUCCESS;
		}

		@Override
		public boolean isPackageInstalledInSpace(String pkgName, int space) {
			if (!mSpaces.containsKey(space)) {
				return false;
			}
			try {
				getPackageManager().getPackageInfo(pkgName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public void setPackageEnabledInSpace(String pkgName, boolean enabled, int space) {
			if (!mSpaces.containsKey(space)) {
				return;
			}
			Set<String> disabled = mDisabledPackages.computeIfAbsent(space, k -> new HashSet<>());
			if (enabled) {
				disabled.remove(pkgName);
			} else {
				disabled.add(pkgName);
			}
		}

		@Override
		public List<SpacePackageInfo> getPackagesForSpace(boolean uninstalledPackages, int space) {
			if (!mSpaces.containsKey(space)) {
				return null;
			}
			Set<String> disabled = mDisabledPackages.getOrDefault(space, Collections.emptySet());
			List<SpacePackageInfo> packages = new ArrayList<>();
			for (PackageInfo info : getPackageManager().getInstalledPackages(
					uninstalledPackages ? PackageManager.MATCH_UNINSTALLED_PACKAGES : 0)) {
				packages.add(new SpacePackageInfo(info, disabled.contains(info.packageName)));
			}
			Collections.sort(packages);
			return packages;
		}

		@Override
		public void addSpaceRestriction(String key, int space) {
			SpaceInfo info = mSpaces.get(space);
			if (info == null || !SpaceRestrictions.isRestrictionAvailable(key)) {
				return;
			}
			for (String restriction : SpaceRestrictions.getRestrictionCombination(key)) {
				if (!info.restrictions.contains(restriction)) {
					info.restrictions.add(restriction);
				}
			}
		}

		@Override
		public void clearSpaceRestriction(String key, int space) {
			SpaceInfo info = mSpaces.get(space);
			if (info != null) {
				for (String restriction : SpaceRestrictions.getRestrictionCombination(key)) {
					info.restrictions.remove(restriction);
				}
			}
		}

		@Override
		public boolean hasSpaceRestriction(String key, int space) {
			SpaceInfo info = mSpaces.get(space);
			return info != null && info.hasRestriction(key);
		}

		@Override
		public List<String> getSpaceRestrictions(int space) {
			SpaceInfo info = mSpaces.get(space);
			return info == null ? null : info.restrictions;
		}

		@Override
		public int getNotificationCount(int space) {
			int count = 0;
			for (StatusBarNotification notification
					: getSystemService(NotificationManager.class).getActiveNotifications()) {
				if (notification.getUser().getIdentifier() == space) {
					count++;
				}
			}
			return count;
		}

		@Override
		public void setNotificationUpdateTimer(long millisec) {
			mNotificationUpdateTimer = millisec;
		}

		@Override
		public long getNotificationUpdateTimer() {
			return mNotificationUpdateTimer;
		}

		@Override
		public void provisionSpace(String configurationUri, int space) {
			// The configuration server can't be had here: the space is left registering.
			SpaceInfo info = mSpaces.get(space);
			if (info != null) {
				info.statusCode = SpaceStatus.STATUS_REGISTERING;
				broadcast(SpaceIntent.ACTION_SPACE_INFO_CHANGED, space);
			}
		}

		@Override
		public boolean canMakeHiddenSpace() {
			return !mSpaces.containsKey(SpaceInfo.USER_HIDDEN) || !mSpaces.containsKey(SpaceInfo.USER_HIDDEN2);
		}

		@Override
		public void setSpaceUserString(int space, String userString) {
			if (mSpaces.containsKey(space)) {
				mUserStrings.put(space, userString);
			}
		}

		@Override
		public String getSpaceUserString(int space) {
			return mUserStrings.get(space);
		}

		@Override
		public void deleteSpaceUserData(int space) {
			forgetUserData(space);
			broadcast(SpaceIntent.ACTION_WIPE_USERDATA_COMPLETED, space);
		}
	};
}
