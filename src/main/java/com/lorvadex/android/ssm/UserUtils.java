package com.lorvadex.android.ssm;

import android.app.ActivityManager;
import android.os.Binder;
import android.os.UserHandle;

/**
 * A helper class with methods related to Spaces. These are helpers for user id
 * conversion. For the moment, all these API are only implemented as 1:1.
 */
public class UserUtils {

    /** Log Tag **/
    protected static final String TAG = UserUtils.class.getSimpleName();
    /** User value of the first user at boot */
    public static final int USER_OWNER = 0;
    /** User value when asking for the current user */
    public static final int USER_CURRENT = -2;
    /** How to get all spaces */
    public static final UserHandle ALL_USERS = UserHandle.ALL;

    @SuppressWarnings("unused")
    private UserUtils() {
        // disable default constructor
    }

    /**
     * Returns the value for the current user.
     * @return the current user id
     */
    public static int currentUserId() {
        // This is the foreground user of the device. It can differ from myUserId() when this
        // process runs in a background user.
        return ActivityManager.getCurrentUser();
    }

    /**
     * Retrieves our user handle.
     *
     * @return our user handle
     */
    public static UserHandle myUserHandle() {
        // use supported api to acquire our user handle
        return new UserHandle(UserHandle.myUserId());
    }

    /**
     * Retrieves our user id.
     *
     * @return our user id
     */
    public static int myUserId() {
        // return our user id
        return UserHandle.myUserId();
    }

    /**
     * Returns the user id for the given uid.
     *
     * @param uid the uid from which to obtain the user id
     * @return the user id for the given uid
     */
    public static int getUserId(int uid) {
        // use supported api to acquire the user id
        return UserHandle.getUserId(uid);
    }

    /**
     * Create a UserHandle for the specified user id/space.
     *
     * @param userId The user id to transform in a UserHandle
     * @return The UserHandle for the given user id.
     */
    public static UserHandle getUserHandleFor(int userId) {
        // No check is made, so any int, including USER_CURRENT or another negative value, becomes
        // a handle.
        return new UserHandle(userId);
    }

    /**
     * Returns the user id for the given UserHandle.
     *
     * @param userHandle The user handle for which to retrieve the id
     * @return the user id for the specified user handle
     */
    public static int getUserIdFor(UserHandle userHandle) {
        // A null handle throws NullPointerException.
        return userHandle.getIdentifier();
    }

    /**
     * Return if we are running in the first user (owner 0).
     *
     * @return If the current process is running in user 0
     */
    public static boolean myUserIsOwner() {
        // Compares the user this process runs as, which needs no call out of the process.
        return myUserId()== USER_OWNER;
    }

    /**
     * Return if we are the owner (user 0). If we need to
     * check the owner in the current app's thread, use myUserIsOwner() for
     * improved performance.
     *
     * @return If current is the owner (user 0)
     */
    public static boolean currentUserIsOwner() {
        // Asks the activity manager for the foreground user, which may not be this process's user.
        return(currentUserId()== USER_OWNER);
    }

    /**
     * Retrieves Owner's (=User 0) UserHandle.
     */
    public static UserHandle getOwnerHandle(){
        return UserUtils.getUserHandleFor(UserUtils.USER_OWNER);
    }

    /**
     * Inside a binder call this is the caller's user. Outside one, it is this process's own user.
     */
    public static UserHandle getCallingUserHandle(){
        return Binder.getCallingUserHandle();
    }
}
