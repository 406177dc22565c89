package com.lorvadex.android.ssm;

/**
 * Status codes of a space.
 * @hide
 */
public final class SpaceStatus {
    /*
     * Non-negative codes: some state
     */

    /** The space is active */
    public static final int STATUS_ACTIVE = 0;
    /**
     * Callers can separate states from errors by sign alone, so each new code must keep to that
     * split.
     */
    public static final int STATUS_REGISTERING = 1;
    public static final int STATUS_AUTHORIZING = 2;

    /*
     * Negative codes: some error
     */

    public static final int ERROR_POLICY = -1;
    public static final int ERROR_INVITATION_REUSE = -2;

    public static final int ERROR_REGISTRATION = -3;

    /** Use this if we run into an unexpected internal error */
    public static final int ERROR_UNKNOWN = -4;

    private SpaceStatus() {
    }
}
