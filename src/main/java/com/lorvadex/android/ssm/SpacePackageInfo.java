package com.lorvadex.android.ssm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Information for a user-visible package in a space.
 *
 */
public class SpacePackageInfo implements Parcelable, Comparable<SpacePackageInfo> {
	/**
	 * compareTo dereferences mName, so a null name breaks sorting. That can happen after
	 * setName(null) or after unparceling a bundle without this key.
	 */
	private String mName = "";
	private String mPackageName = "";
	private Drawable mIcon;
	private int mFlags;

	public static final int FLAG_HIDDEN          = 0x01;
    /**
     * If the package is a system package, this flag is set as well.
     * */
    public static final int FLAG_SYSTEM          = 0x10;


	private SpacePackageInfo() {
	}

    /**
     * Create a new SpacePackageInfo object with a set hidden flag.
     * If the package is a system package, the FLAG_SYSTEM bit is set.
     *
     * @param info the {@link android.content.pm.PackageInfo} to wrap
     * @param hidden whether the app should be hidden.
     */
	public SpacePackageInfo(PackageInfo info, boolean hidden) {
		mName = info.applicationInfo.name;
		mPackageName = info.packageName;
		// ApplicationInfo.name may be null, and then the package name stands in as the display
		// name.
		if (mName == null) {
			mName = mPackageName;
		}
		mIcon = null;

        // Updated system apps are treated as system packages too.
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                || (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
            setFlag(FLAG_SYSTEM, true);
		}
		
		setHidden(hidden);
	}

    /**
     * Construct a SpacePackageInfo object from a space parcel.
     * Constructor is private and is only used by CREATOR.
     * @param source - Parcel that stores the data to build the object.
     */
	private SpacePackageInfo(Parcel source) {
        // The icon is not parceled. mIcon stays null until getIcon loads it from the receiving
        // side's PackageManager.
        Bundle b = source.readBundle();
        mName = b.getString("mName");
        mPackageName = b.getString("mPackageName");
        mFlags = b.getInt("mFlags");
    }

    /**
     *
     * @return the package name
     */
	public String getPackageName() {
		return mPackageName;
	}

    /**
     * Sets the package name that corresponds to this object
     * @param packageName package name of the app
     */
	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

    /**
     *
     * @return the name stored in this object
     */
	public String getName() {
		return mName;
	}

    /**
     * Sets the name that corresponds to this object
     * @param name the name
     */
	public void setName(String name) {
		mName = name;
	}

    /**
     * load the Icon corresponding to this package if not already done. The context's
     * PackageManager must match the space of this package, otherwise the
     * icon for the app in the invoking space will be returned.
     * @param context A context that can fetch a PackageManager
     * @return the Drawable for this package or null if an error occurs.
     */
	public Drawable getIcon(Context context) {
		// A failed load leaves mIcon null, so each later call tries again.
		if (mIcon == null) {
			PackageManager pm = context.getPackageManager();
            loadIcon(pm);
		}
		return mIcon;
	}

    /**
     * load the icon for this package from the provided PM.
     * @param pm the PM to look for this package icon in
     */
	private void loadIcon(PackageManager pm) {
		try {
			// GET_UNINSTALLED_PACKAGES lets the lookup also find packages that were uninstalled
			// but kept their data.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			mIcon = pm.getApplicationIcon(pi.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

    /**
     * sorting is done by application name.
     * @param another object to compare to
     * @return sort order based on application name.
     */
	@Override
	public int compareTo(SpacePackageInfo another) {
		// The comparison ignores case, so names that differ only in case compare as 0. equals is
		// not overridden to match.
		return mName.compareToIgnoreCase(another.mName);
	}

    /**
     * Check whether the application is hidden or not in this space.
     * @return true if app is hidden. Else false.
     */
	public boolean isHidden() {
		return (mFlags & FLAG_HIDDEN) == FLAG_HIDDEN;
	}

    /**
     * Check whether the application is a system package.
     * @return true if the package is a system package, false if not
     */
    public boolean isSystem() {
        return (mFlags & FLAG_SYSTEM) == FLAG_SYSTEM;
    }

    /**
     * set the package to hidden.
     * @param hidden value to set
     */
	public void setHidden(boolean hidden) {
		setFlag(FLAG_HIDDEN, hidden);
	}

	private void setFlag(int mask, boolean set) {
		if (set) {
			mFlags |= mask;
		} else {
			// Clears only the bits in mask and leaves the other flags as they are.
			mFlags = mFlags & ~mask;
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

    /**
     * Flatten this onto a Parcel. This is necessary since, due to use of {@link #mIcon},
     * the standard flat file method cannot be used.
     * @param dest - Destination Parcel.
     * @param parcelableFlags - Flags. Not used.
     */
	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {

        Bundle b = new Bundle();
        b.putString("mName", mName);
        b.putString("mPackageName", mPackageName);
        b.putInt("mFlags", mFlags);
		//Skip drawable because it will be fetched later from the space's PM.
		dest.writeBundle(b);
	}

	public static final Parcelable.Creator<SpacePackageInfo> CREATOR = new Creator<SpacePackageInfo>() {

		@Override
		public SpacePackageInfo createFromParcel(Parcel source) {
			return new SpacePackageInfo(source);
		}

		@Override
		public SpacePackageInfo[] newArray(int size) {
			return new SpacePackageInfo[size];
		}
	};

	@Override
	public String toString() {
		// Flags are printed in decimal; a hidden system package shows 17.
		return "SpacePackageInfo[" + mName + " : " + mPackageName + ", " + mFlags + "]";
	}

}
