package com.lorvadex.android.ssm;

import android.content.pm.UserInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Space relevant information.
 */
public class SpaceInfo implements Parcelable {

    /* copy of android.content.pm.UserInfo */
	/**
	 * Primary user.
     */
    public static final int FLAG_PRIMARY = 1;

    /**
     * User with administrative privileges.
     */
    public static final int FLAG_ADMIN = 2;

    /**
     * Guest space.
     */
    public static final int FLAG_GUEST = 4;

    /**
     * Restricted space.
     */
    public static final int FLAG_RESTRICTED = 8;

    /**
     * Space is initialized.
     */
    public static final int FLAG_INITIALIZED = 16;

    /**
     * User is a profile of another user.
     */
    public static final int FLAG_MANAGED_PROFILE = 32;

    /**
     * Space is disabled
     */
    public static final int FLAG_DISABLED = 64;

    /**
     * Bit mask to filter user flags from space flags
     */
    public static final int FLAG_MASK_USER_TYPE = 0xFF;

    public static final int NO_PROFILE_GROUP_ID = -1;

	public int id;
	public String name;
	public String iconPath;
	/**
	 * Holds user flags in the low byte and space flags in the high 16 bits. Use getUserFlags and
	 * getSpaceFlags to separate them.
	 */
	private int flags;
	public int serialNumber;
	public long creationTime;
	public long lastLoggedInTime;
	public boolean partial;
	public int profileGroupId;
	public boolean guestToRemove;
    public int statusCode;
    public List<String> restrictions;

	/**
	 * Each check needs every bit of the mask to be set; all of these masks are single bits.
	 */
	public boolean isPrimary() { return (flags & FLAG_PRIMARY) == FLAG_PRIMARY; }
    public boolean isAdmin() { return (flags & FLAG_ADMIN) == FLAG_ADMIN; }
    public boolean isGuest() { return (flags & FLAG_GUEST) == FLAG_GUEST; }
    public boolean isRestricted() { return (flags & FLAG_RESTRICTED) == FLAG_RESTRICTED; }
    public boolean isManagedProfile() { return (flags & FLAG_MANAGED_PROFILE) == FLAG_MANAGED_PROFILE; }
    /** Returns whether this represents an encrypted space */
    public boolean isEncryptedSpace() { return (flags & SS_FLAG_ENCRYPT_SPACE) == SS_FLAG_ENCRYPT_SPACE; }
    /** Returns whether this represents the Registered Owner (Owner) Space */
    public boolean isRegisteredOwner() { return id == UserUtils.USER_OWNER && (flags & SS_FLAG_REGISTERED_OWNER) == SS_FLAG_REGISTERED_OWNER; }
    /** Returns whether this represents an enabled space */
    public boolean isEnabled() { return (flags & FLAG_DISABLED) != FLAG_DISABLED; }
    /** Returns a string representation of the space flags */
    public String getFlagString() { return getFlagString(flags); }


    /**
     * Returns a string representation of the space or user flags,
     * or an empty string if no known flag is set.
     *
     * @param flag - User or Space flags
     * @return String representation of the flags
     */
    public static String getFlagString(int flag) {
        StringBuilder flagStringBuilder = new StringBuilder();
        int numStringsFound = 0;
        // Any static int field whose name starts with FLAG or SS_FLAG takes part, including the
        // two mask constants. A new constant with such a prefix shows up here automatically. Java
        // does not define the order of getDeclaredFields, so the order of names in the output is
        // not fixed.
        for(Field f: SpaceInfo.class.getDeclaredFields()) {
            if((f.getType() == int.class && Modifier.isStatic(f.getModifiers()))
                    && (f.getName().startsWith("SS_FLAG") || f.getName().startsWith("FLAG"))) {
                int fValue = 0;
                boolean isUsed;
                try {
                    fValue = f.getInt(null);
                    // A zero value is skipped because it would match every input; this keeps
                    // SS_FLAG_NONE out of the output.
                    isUsed = fValue != 0 && ((flag & fValue) == fValue);
                } catch (IllegalAccessException e) {
                    Log.d("SpaceInfo", "getFlagString - Could not get value of field: " + f.getType().getSimpleName());
                    continue;
                }
                if(isUsed) {
                    flagStringBuilder.append(f.getName()).append(" | ");
                    numStringsFound++;
                }
            }
        }

        if(numStringsFound > 0) {
            // Cuts the trailing "| " and trims the space left in front of it. For example,
            // "FLAG_ADMIN | FLAG_GUEST | " becomes "FLAG_ADMIN | FLAG_GUEST".
            return flagStringBuilder.toString().substring(0, flagStringBuilder.toString().length()-2).trim();
        }
        return "";
    }

    /**
     * Check whether a space restriction value is set in this space.
     *
     * To retrieve the list of available space restrictions,
     * check the apidocs of {@link SpaceRestrictions}
     *
     * @param restriction Name of the user restriction
     * @return True if the restriction value is set for this space, false otherwise
     */
    public boolean hasRestriction(String restriction) {
        // The list is null after the no-argument constructor, or after unparceling a bundle that
        // has no list. Such a space reports no restrictions.
        if(restrictions == null) return false;

        // The space has the restriction only if every key returned here is in its list.
        String[] restrictionKeyArray = SpaceRestrictions.getRestrictionCombination(restriction);

        return hasSpaceRestriction(restrictionKeyArray);

    }

    /**
     * See {@link #hasRestriction(String)}.
     * This method takes a String array of restriction keys to check against.
     *
     * @param restrictionKeyArray - String array of restriction keys to check
     * @return - True if all the restriction keys are set for this space.
     */
    private boolean hasSpaceRestriction(String[] restrictionKeyArray) {
        boolean hasAllRestrictions = true;
        // An empty key array yields true. After the first missing key, the short-circuit skips the
        // remaining contains calls.
        for(String restrictionKey : restrictionKeyArray) {
            hasAllRestrictions = hasAllRestrictions && restrictions.contains(restrictionKey);
        }

        return hasAllRestrictions;
    }


    /**
     * Stub added for compatibility with android.content.pm.UserInfo
     * @return - Whether this space can be switched to.
     */
    public boolean supportsSwitchTo() {
        // Managed profiles count as switchable only when this system property is true. It defaults
        // to false.
        return !isManagedProfile() || SystemProperties.getBoolean("fw.show_hidden_users", false);
    }

    /** Use this mask with space flags to filter space relevant space flags**/
    public static final int SS_FLAG_MASK_SPACE_TYPE = 0xFFFF0000;
    public static final int SS_FLAG_NONE = 0x00000000;

    /**
     * Value used when no valid space id is available
     */
    public static final int SPACE_NULL = -10000;


    /** Space based space */
    public static final int SS_FLAG_SPACE = 1 << 28;
	/** Hidden space */
	public static final int SS_FLAG_HIDDEN_SPACE = 1 << 29;
	/** Space with encrypted contents */
	public static final int SS_FLAG_ENCRYPT_SPACE = 1 << 30;
    /** Spaces managed by SSM */
	public static final int SS_FLAG_MANAGED_SPACE = 1 << 31;
    /** Space that can be controlled by a space app. */
	public static final int SS_FLAG_APP_CONTROLLED_SPACE = 1 << 24;
    /** Registered owner space */
    public static final int SS_FLAG_REGISTERED_OWNER = 1 << 25;

    /** Custom flag */
    public static final int SS_FLAG_CUSTOM_1 = 1 << 16;
    /** Custom flag */
    public static final int SS_FLAG_CUSTOM_2 = 1 << 17;
    /** Custom flag */
    public static final int SS_FLAG_CUSTOM_3 = 1 << 18;
    /** Custom flag */
    public static final int SS_FLAG_CUSTOM_4 = 1 << 19;

	public static final int AUTH_SIMPLE = 1;

	/**
	 * The ID of the hidden space
     */
	public static final int USER_HIDDEN = 9;
	public static final int USER_HIDDEN2 = 8;
    /** Id of the airlock space.*/
	public static final int USER_AIRLOCK = 99;

    /**
     * Check if the this space is a space space.
     * @return - True if this is a space space.
     */
	public boolean isSpace() {
		return (flags & SS_FLAG_SPACE) == SS_FLAG_SPACE;
	}

    /**
     * Check if this space is a space the SecureSpace Manager manages.
     * @return - True if this is a managed space.
     */
	public boolean isManagedSpace() {
		return (flags & SS_FLAG_MANAGED_SPACE) == SS_FLAG_MANAGED_SPACE;
	}

    /**
     * Check if this space is or should be hidden.
     * @return - True if this is a hidden space.
     */
	public boolean isHidden() {
		return (flags & SS_FLAG_HIDDEN_SPACE) == SS_FLAG_HIDDEN_SPACE;
	}

	/**
	 * Tests the id alone and ignores SS_FLAG_HIDDEN_SPACE; isHidden tests only the flag.
	 */
	public static boolean isHiddenId(int id) {
		return id == USER_HIDDEN || id == USER_HIDDEN2;
	}

    /** Check if this space is controlled by a space app **/
	public boolean isAppControlled() {
		return (flags & SS_FLAG_APP_CONTROLLED_SPACE) == SS_FLAG_APP_CONTROLLED_SPACE;
	}

    /**
     * Stub added for compatibility with android.content.pm.UserInfo
     */
	public SpaceInfo() {
	}

    /**
     * Stub added for compatibility with android.content.pm.UserInfo
     * @param orig - UserInfo object
     */
	public SpaceInfo(UserInfo orig) {
		// statusCode keeps its default of 0. restrictions starts as an empty list rather than
		// null.
		name = orig.name;
		iconPath = orig.iconPath;
		id = orig.id;
		flags = orig.flags;
		serialNumber = orig.serialNumber;
		creationTime = orig.creationTime;
		lastLoggedInTime = orig.lastLoggedInTime;
		partial = orig.partial;
		profileGroupId = orig.profileGroupId;
		guestToRemove = orig.guestToRemove;
        restrictions = new ArrayList<>();


        Log.d("SpaceInfo", String.format("Creating SpaceInfo with flags: %s", getFlagString()));
    }
	
	public UserHandle getUserHandle() {
		return new UserHandle(id);
	}
	
	@Override
	public String toString() {
		// Flags are printed in hex. For example, id 10 with SS_FLAG_SPACE | FLAG_INITIALIZED |
		// FLAG_ADMIN gives "SpaceInfo{10:name:10000012}".
		return "SpaceInfo{" + id + ":" + name + ":" + Integer.toHexString(flags) + "}";
	}

	public int describeContents() {
		return 0;
	}

    /**
     * Flatten this onto a Parcel, storing all fields in a Bundle.
     * @param dest - Destination Parcel.
     * @param parcelableFlags - Flags. Not used.
     */
	public void writeToParcel(Parcel dest, int parcelableFlags) {
        // Fields go into a Bundle by key, so write order does not matter. Each key must match the
        // one read in the Parcel constructor.
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("name", name);
        b.putString("iconPath", iconPath);
        b.putInt("flags", flags);
        b.putInt("serialNumber", serialNumber);
        b.putLong("creationTime", creationTime);
        b.putLong("lastLoggedInTime", lastLoggedInTime);
        b.putBoolean("partial", partial);
        b.putInt("profileGroupId", profileGroupId);
        b.putBoolean("guestToRemove", guestToRemove);
        b.putInt("statusCode", statusCode);
        // restrictions must be an ArrayList or null here; any other List type fails the cast with
        // a ClassCastException.
        b.putStringArrayList("restrictions", (ArrayList) restrictions);

        dest.writeBundle(b);
	}
	
	public static final Parcelable.Creator<SpaceInfo> CREATOR = new Creator<SpaceInfo>() {

		public SpaceInfo[] newArray(int size) {
			return new SpaceInfo[size];
		}
		
		public SpaceInfo createFromParcel(Parcel source) {
			return new SpaceInfo(source);
		}
	};

    /**
     * Construct a SpaceInfo object from a space parcel.
     * Constructor is private and is only used by CREATOR.
     * @param source - Parcel that stores the data to build the object.
     */
    private SpaceInfo(Parcel source) {
        // A missing key reads as 0, false or null, so restrictions can be null after unparceling.
        Bundle b = source.readBundle();
        id = b.getInt("id");
        name = b.getString("name");
        iconPath = b.getString("iconPath");
        flags = b.getInt("flags");
        serialNumber = b.getInt("serialNumber");
        creationTime = b.getLong("creationTime");
        lastLoggedInTime = b.getLong("lastLoggedInTime");
        partial = b.getBoolean("partial");
        profileGroupId = b.getInt("profileGroupId");
        guestToRemove = b.getBoolean("guestToRemove");
        statusCode = b.getInt("statusCode");
        restrictions = b.getStringArrayList("restrictions");
    }

    /**
     * Get the space flags. Masks user flags.
     * Spaces can have both user and space flags.
     * @return - Space flags, masked.
     */
	public int getSpaceFlags() {
		// For example, flags 0x10000012 give 0x10000000 here and 0x12 from getUserFlags.
		return flags & SS_FLAG_MASK_SPACE_TYPE;
	}

    /**
     * Get the user flags. Masks space flags.
     * Spaces can have both user and space flags.
     * @return - User flags, masked.
     */
	public int getUserFlags() {
		return flags & FLAG_MASK_USER_TYPE;
	}
}
