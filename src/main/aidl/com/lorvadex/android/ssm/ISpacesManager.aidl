package com.lorvadex.android.ssm;

import com.lorvadex.android.ssm.SpaceInfo;
import com.lorvadex.android.ssm.SpacePackageInfo;

/**
 * The spaces manager service, bound by SpacesManager. Spaces are named by their user id.
 */
interface ISpacesManager {
    SpaceInfo getSpace(int space);
    Bitmap getSpaceIcon(int space);
    void setSpaceIcon(int space, in Bitmap bitmap);
    void setSpaceStatus(int space, int status);
    Bitmap createSpacesBitmap(in Bitmap bmp, int color, boolean addUniblock);
    List<SpaceInfo> getSpaces();
    SpaceInfo setSpaceName(int space, String spaceName);
    UserHandle createSpace(String userName, int flags);
    boolean switchSpace(int space);
    boolean removeSpace(int space);
    boolean isSpaceRunning(int space);
    int startService(int space, in Intent service);
    int startSpace(int space);
    boolean isPackageInstalledInSpace(String pkgName, int space);
    void setPackageEnabledInSpace(String pkgName, boolean enabled, int space);
    List<SpacePackageInfo> getPackagesForSpace(boolean uninstalledPackages, int space);
    void addSpaceRestriction(String key, int space);
    void clearSpaceRestriction(String key, int space);
    boolean hasSpaceRestriction(String key, int space);
    List<String> getSpaceRestrictions(int space);
    int getNotificationCount(int space);
    void setNotificationUpdateTimer(long millisec);
    long getNotificationUpdateTimer();
    void provisionSpace(String configurationUri, int space);
    boolean canMakeHiddenSpace();
    void setSpaceUserString(int space, String userString);
    String getSpaceUserString(int space);
    void deleteSpaceUserData(int space);
}
