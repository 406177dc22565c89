package com.lorvadex.android.ssm;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold any required Space restriction keys.
 */
public final class SpaceRestrictions {

    public static final String DISALLOW_MODIFY_ACCOUNTS = "no_modify_accounts";

    public static final String DISALLOW_CONFIG_WIFI = "no_config_wifi";

    public static final String DISALLOW_INSTALL_APPS = "no_install_apps";

    public static final String DISALLOW_UNINSTALL_APPS = "no_uninstall_apps";

    public static final String DISALLOW_SHARE_LOCATION = "no_share_location";

    public static final String DISALLOW_INSTALL_UNKNOWN_SOURCES = "no_install_unknown_sources";

    public static final String DISALLOW_CONFIG_BLUETOOTH = "no_config_bluetooth";

    public static final String DISALLOW_USB_FILE_TRANSFER = "no_usb_file_transfer";

    public static final String DISALLOW_CONFIG_CREDENTIALS = "no_config_credentials";

    public static final String DISALLOW_REMOVE_USER = "no_remove_user";

    public static final String DISALLOW_DEBUGGING_FEATURES = "no_debugging_features";

    public static final String DISALLOW_CONFIG_VPN = "no_config_vpn";

    public static final String DISALLOW_CONFIG_TETHERING = "no_config_tethering";

    public static final String DISALLOW_FACTORY_RESET = "no_factory_reset";

    public static final String DISALLOW_ADD_USER = "no_add_user";

    /**
     * The "ensure" prefix makes isRestrictionReversed treat this as a permissive key rather than a
     * prohibiting one.
     */
    public static final String ENSURE_VERIFY_APPS = "ensure_verify_apps";

    /**
     * @hide
     */
    public static final String DISALLOW_CONFIG_CELL_BROADCASTS = "no_config_cell_broadcasts";

    /**
     * @hide
     */
    public static final String DISALLOW_CONFIG_MOBILE_NETWORKS = "no_config_mobile_networks";

    /**
     * @hide
     */
    public static final String DISALLOW_APPS_CONTROL = "no_control_apps";

    /**
     * @hide
     */
    public static final String DISALLOW_MOUNT_PHYSICAL_MEDIA = "no_physical_media";

    /**
     * @hide
     */
    public static final String DISALLOW_UNMUTE_MICROPHONE = "no_unmute_microphone";

    /**
     * @hide
     */
    public static final String DISALLOW_ADJUST_VOLUME = "no_adjust_volume";

    /**
     * @hide
     */
    public static final String DISALLOW_OUTGOING_CALLS = "no_outgoing_calls";

    /**
     * @hide
     */
    public static final String DISALLOW_SMS = "no_sms";

    /**
     * @hide
     */
    public static final String DISALLOW_CREATE_WINDOWS = "no_create_windows";

    /**
     * @hide
     */
    public static final String DISALLOW_CROSS_PROFILE_COPY_PASTE = "no_cross_profile_copy_paste";

    /**
     * @hide
     */
    public static final String DISALLOW_OUTGOING_BEAM = "no_outgoing_beam";
    /**
     * Alias with the same string value as DISALLOW_OUTGOING_BEAM, so setting either key sets one
     * restriction, and no list holds it a second time.
     */
    public static final String SS_DISALLOW_NFC = DISALLOW_OUTGOING_BEAM; // NFC disabled in any space

    /**
     * Prohibits managing apps in the space. Combines to {@link #DISALLOW_UNINSTALL_APPS}.
     */
    public static final String SS_DISALLOW_APP_MANAGEMENT = "ss_no_app_management";

    /**
     * Disallow the space from using the accelerometer.
     */
    public static final String SS_DISALLOW_ACCELEROMETER_ACCESS = "ss_no_accelerometer_access";

    /**
     * Space notifications will not be shown if this restriction is set.
     */
    public static final String SS_DISALLOW_SPACE_NOTIFICATIONS = "ss_no_space_notifications";

    /**
     * Disallows sharing data between spaces. Combines to
     * {@link #SS_DISALLOW_SPACE_SHARING_RECEIVE} and {@link #SS_DISALLOW_SPACE_SHARING_SEND}.
     */
    public static final String SS_DISALLOW_SPACE_SHARING = "ss_no_space_sharing";

    /**
     * A space cannot receive data from other spaces.
     */
    public static final String SS_DISALLOW_SPACE_SHARING_RECEIVE = "ss_no_space_sharing_receive";

    /**
     * A space cannot send data to other spaces.
     */
    public static final String SS_DISALLOW_SPACE_SHARING_SEND = "ss_no_space_sharing_send";

    /**
     * Ensures the space is stopped when it is exited.
     */
    public static final String SS_ENSURE_STOP_SPACE_ON_EXIT = "ss_ensure_stop_space_on_exit";

    /**
     * A space cannot access other spaces.
     */
    public static final String SS_DISALLOW_SPACE_ACCESS = "ss_no_space_access";

    /**
     * Ensures the space is cleaned automatically.
     */
    public static final String SS_ENSURE_SPACE_AUTO_CLEAN = "ss_ensure_space_auto_clean";

    /**
     * Allow deleting the user data of the space.
     */
    public static final String SS_ENSURE_ALLOW_DELETE_USER_DATA = "ss_ensure_allow_delete_user_data";

    /**
     * Prohibit using the camera in space.
     */
    public static final String SS_DISALLOW_CAMERA_ACCESS = "ss_no_camera_access";

    /**
     * Disables the screen lock.
     */
    public static final String SS_DISABLE_SCREEN_LOCK = "ss_disable_screen_lock";

    /**
     * When a user enters a space, all other spaces are locked.
     */
    public static final String SS_ENSURE_LOCK_OTHER_SPACES_ON_ENTER = "ss_ensure_lock_other_spaces_on_enter";

    /**
     * Disallow debugging in the space. Combines to {@link #SS_DISALLOW_ADB} and
     * {@link #DISALLOW_DEBUGGING_FEATURES}.
     */
    public static final String SS_DISALLOW_SPACE_DEBUG = "ss_disallow_space_debug";

    /**
     * Disable ADB for the current space.
     */
    public static final String SS_DISALLOW_ADB = "ss_disallow_adb";

    /**
     * Constants and static helpers only; no instances.
     */
    private SpaceRestrictions() {
    }

    /**
     * Get list of IDs for all restrictions which can be set on Spaces.
     *
     * @return list of IDs
     */
    public static final List<String> getAllSpaceRestrictionKeys() {
        // The three lists are joined as they are, so keys can repeat. DISALLOW_OUTGOING_BEAM comes
        // from both the Android and extension lists, and SS_DISALLOW_SPACE_SHARING from both the
        // Android and LorvaDex lists. Each call builds a new list, so callers may change it
        // freely.
        List<String> restrictions = new ArrayList<>();
        restrictions.addAll(getAndroidSpaceRestrictionKeys());
        restrictions.addAll(getExtensionSpaceRestrictionKeys());
        restrictions.addAll(getLorvaDexRestrictionKeys());
        return restrictions;
    }

    /**
     * Get list of IDs for all Android restrictions which can be set on Spaces.
     *
     * @return list of IDs
     * @hide
     */
    public static final List<String> getAndroidSpaceRestrictionKeys() {
        List<String> restrictions = new ArrayList<>();
        restrictions.add(DISALLOW_MODIFY_ACCOUNTS);
        restrictions.add(DISALLOW_CONFIG_WIFI);
        restrictions.add(DISALLOW_INSTALL_APPS);
        restrictions.add(DISALLOW_UNINSTALL_APPS);
        restrictions.add(DISALLOW_SHARE_LOCATION);
        restrictions.add(DISALLOW_INSTALL_UNKNOWN_SOURCES);
        restrictions.add(DISALLOW_CONFIG_BLUETOOTH);
        restrictions.add(DISALLOW_USB_FILE_TRANSFER);
        restrictions.add(DISALLOW_CONFIG_CREDENTIALS);
        restrictions.add(DISALLOW_REMOVE_USER);
        restrictions.add(DISALLOW_DEBUGGING_FEATURES);
        restrictions.add(DISALLOW_CONFIG_VPN);
        restrictions.add(DISALLOW_CONFIG_TETHERING);
        restrictions.add(DISALLOW_FACTORY_RESET);
        restrictions.add(DISALLOW_ADD_USER);
        restrictions.add(ENSURE_VERIFY_APPS);
        restrictions.add(DISALLOW_CONFIG_CELL_BROADCASTS);
        restrictions.add(DISALLOW_CONFIG_MOBILE_NETWORKS);
        restrictions.add(DISALLOW_APPS_CONTROL);
        restrictions.add(DISALLOW_MOUNT_PHYSICAL_MEDIA);
        restrictions.add(DISALLOW_UNMUTE_MICROPHONE);
        restrictions.add(DISALLOW_ADJUST_VOLUME);
        restrictions.add(DISALLOW_OUTGOING_CALLS);
        restrictions.add(DISALLOW_SMS);
        restrictions.add(DISALLOW_CREATE_WINDOWS);
        restrictions.add(DISALLOW_CROSS_PROFILE_COPY_PASTE);
        restrictions.add(DISALLOW_OUTGOING_BEAM);
        // These SS_ keys sit in the Android list, so moving one between lists changes what
        // isManagedByLorvaDex reports for it.
        restrictions.add(SS_DISALLOW_APP_MANAGEMENT);
        restrictions.add(SS_DISALLOW_SPACE_SHARING);
        restrictions.add(SS_DISALLOW_ACCELEROMETER_ACCESS);
        // This key has no constant in this class; match it by the literal string.
        restrictions.add("ss_no_screenshot");
        return restrictions;
    }

    /**
     * Get list of IDs for all extension restrictions which can be set on Spaces.
     *
     * @return list of IDs
     * @hide
     */
    public static final List<String> getExtensionSpaceRestrictionKeys() {
        List<String> restrictions = new ArrayList<>();

        // Holds only DISALLOW_OUTGOING_BEAM, which the Android list already contains.
        restrictions.add(SpaceRestrictions.DISALLOW_OUTGOING_BEAM);

        return restrictions;
    }

    /**
     * Get list of IDs for all SS restrictions which can be set on Spaces.
     *
     * @return list of IDs
     * @hide
     */
    public static final List<String> getLorvaDexRestrictionKeys() {
        List<String> restrictions = new ArrayList<>();

        restrictions.add(SS_ENSURE_SPACE_AUTO_CLEAN);
        restrictions.add(SS_ENSURE_ALLOW_DELETE_USER_DATA);

        restrictions.add(SS_DISALLOW_SPACE_NOTIFICATIONS);

        restrictions.add(SS_DISALLOW_SPACE_SHARING);
        restrictions.add(SS_DISALLOW_SPACE_SHARING_RECEIVE);
        restrictions.add(SS_DISALLOW_SPACE_SHARING_SEND);

        restrictions.add(SS_ENSURE_STOP_SPACE_ON_EXIT);
        restrictions.add(SS_DISALLOW_SPACE_ACCESS);
        restrictions.add(SS_DISALLOW_CAMERA_ACCESS);

        restrictions.add(SS_DISABLE_SCREEN_LOCK);
        restrictions.add(SS_ENSURE_LOCK_OTHER_SPACES_ON_ENTER);

        restrictions.add(SS_DISALLOW_SPACE_DEBUG);
        restrictions.add(SS_DISALLOW_ADB);

        return restrictions;
    }

    /**
     * Determine if a given restriction expresses a permissive or a prohibitive scope.
     * <p>
     * @param restrictionKey
     * @return true for an "ensure property". False indicates a "prohibiting property".
     */
    public static final boolean isRestrictionReversed(String restrictionKey) {
        // Only the prefix decides. "ensure_verify_apps" and every "ss_ensure_" key give true.
        // SS_DISABLE_SCREEN_LOCK and all "no_" keys give false. A null key throws
        // NullPointerException.
        return restrictionKey.startsWith("ensure")
                || restrictionKey.startsWith("ss_ensure");
    }

    /**
     * Check if the restriction is supported on the current system.
     * <p>
     * @param restrictionKey
     * @return true iff the restriction is supported on the current system.
     */
    public static final boolean isRestrictionAvailable(String restrictionKey) {
        // The list from getExtensionSpaceRestrictionKeys is not consulted here. Keys outside the
        // Android and LorvaDex lists are left to LorvaDexExtensions. Both lists are
        // rebuilt on every call.
        return (getAndroidSpaceRestrictionKeys().contains(restrictionKey)
                || getLorvaDexRestrictionKeys().contains(restrictionKey)
                || LorvaDexExtensions.isRestrictionAvailable(restrictionKey));
    }

    /**
     * Map restriction key to the "real" keys it stands for. This is necessary for combined
     * restrictions, e.g. SS_DISALLOW_APP_MANAGEMENT -> DISALLOW_UNINSTALL_APPS.
     * <p>
     * @param restrictionKey
     * @return the keys the restriction combines, or the key itself for a normal restriction.
     */
    public static final String[] getRestrictionCombination(String restrictionKey) {
        // Expansion is one level only. A listed combined key maps to the keys it stands for and
        // never to itself; any other key comes back alone in a one-element array. A combined key
        // that named another combined key would not be expanded further. A null key throws
        // NullPointerException.
        if (restrictionKey.equals(SS_DISALLOW_APP_MANAGEMENT)) {
            return new String[]{DISALLOW_UNINSTALL_APPS};
        } else if (restrictionKey.equals(SS_DISALLOW_SPACE_SHARING)) {
            return new String[]{
                    SS_DISALLOW_SPACE_SHARING_RECEIVE,
                    SS_DISALLOW_SPACE_SHARING_SEND,
            };
        } else if (restrictionKey.equals(SS_DISALLOW_SPACE_DEBUG)) {
            return new String[]{SS_DISALLOW_ADB, SpaceRestrictions.DISALLOW_DEBUGGING_FEATURES};
        } else {
            // normal restriction
            return new String[]{restrictionKey};
        }
    }

    /**
     * Checks only the LorvaDex list. SS_DISALLOW_SPACE_SHARING gives true here.
     * SS_DISALLOW_APP_MANAGEMENT and SS_DISALLOW_ACCELEROMETER_ACCESS give false despite their
     * prefix, because they sit only in the Android list.
     */
    public static final boolean isManagedByLorvaDex(String restrictionKey) {
        return getLorvaDexRestrictionKeys().contains(restrictionKey);
    }
}
