package com.lorvadex.android.ssm;

/**
 * Broadcasts intents used for space management operations.
 */
public class SpaceIntent {
    /** Intent sent when permission to manage a space is revoked or the space is removed */
    public static final String ACTION_SPACE_REMOVED = "com.lorvadex.android.intent.ACTION_SPACE_REMOVED";
    /** Intent sent when a new space is created and permission to manage the space is granted */
    public static final String ACTION_SPACE_CREATED = "com.lorvadex.android.intent.ACTION_SPACE_CREATED";
    /** Intent sent when the foreground space changed */
    public static final String ACTION_SPACE_SWITCHED = "com.lorvadex.android.intent.ACTION_SPACE_SWITCHED";
    /** Intent sent when space information changed */
    public static final String ACTION_SPACE_INFO_CHANGED = "com.lorvadex.android.intent.ACTION_SPACE_INFO_CHANGED";
    /** Intent sent when a space error occurred */
    public static final String ACTION_SPACE_ERROR = "com.lorvadex.android.intent.ACTION_SPACE_ERROR";
    /** Intent sent when a SS-managed space has finished its intialization procedure **/
    public static final String ACTION_SPACE_INITIALIZED = "com.lorvadex.android.intent.ACTION_SPACE_INITIALIZED";
    /** Intent sent every time a space is authorized **/
    public static final String ACTION_SPACE_AUTHORIZED = "com.lorvadex.android.intent.ACTION_SPACE_AUTHORIZED";
    /** Intent sent every time a space is stopped **/
    public static final String ACTION_SPACE_STOPPED = "com.lorvadex.android.intent.ACTION_SPACE_STOPPED";
    /** Intent sent when the SSM wants to present an administrative notification to the user **/
    public static final String ACTION_SPACE_NOTIFICATION_UPDATE = "com.lorvadex.android.intent.ACTION_SPACE_NOTIFICATION_UPDATE";
    /**
     * Broadcast that acknowledges the wipe of userdata.
     */
    public static final String ACTION_WIPE_USERDATA_COMPLETED =
            "com.lorvadex.android.intent.action.WIPE_USERDATA_COMPLETED";
    /** Category used to request listing all spaces the user is part of,
     * either with primary {@link android.app.Activity} or broadcasts */
    public static final String CATEGORY_OPENABLE = "com.lorvadex.android.intent.category.OPENABLE";
    /** Category used to request listing only spaces the user is part of,
     * but can open, using a broadcast. */
    public static final String CATEGORY_MANAGEABLE = "com.lorvadex.android.intent.category.MANAGEABLE";
    /** Id of the affected space */
    public static final String EXTRA_USER_HANDLE = "com.lorvadex.android.intent.EXTRA_USER_HANDLE";
    /** Id of the origin space */
    public static final String EXTRA_FROM_USER_HANDLE = "com.lorvadex.android.intent.EXTRA_FROM_USER_HANDLE";
    /** Error code for space errors */
    public static final String EXTRA_ERROR_CODE = "com.lorvadex.android.intent.EXTRA_ERROR_CODE";
    /** Description for space errors */
    public static final String EXTRA_MESSAGE = "com.lorvadex.android.intent.EXTRA_MESSAGE";
    /** The space notification object. Only sent with ACTION_SPACE_NOTIFICATION_UPDATE */
    public static final String EXTRA_SPACE_NOTIFICATION = "com.lorvadex.android.intent.EXTRA_SPACE_NOTIFICATION";


    /**
     * Holds only action, category and extra names; the private constructor prevents instances.
     * Senders and receivers match on these exact strings, so changing a value cuts off any
     * component that still uses the old one.
     */
    private SpaceIntent() {
	}
}
