/*
 * Helpers for choosing a notification icon: one looks up an app's launcher icon id, the other
 * checks that an id resolves to a drawable.
 */
package app.connect.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class IconUtils {

    public static int getLauncherIconId(Context context, String packageName) {
        // -1 is returned when the package cannot be looked up, while an app without an icon yields
        // the 0 that ApplicationInfo holds.
        int iconId = -1;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            iconId = appInfo.icon;

        } catch (Exception e) {
            Logger.debug("Not possible to get default launcher icon by package name.");
        }

        return iconId;
    }

    public static boolean isValidIconResource(Context context, int iconId) {
        boolean validIcon = true;
        try {
            // The drawable is loaded only to see whether the lookup throws, and the result is
            // discarded.
            context.getResources().getDrawable(iconId);
        } catch (Exception e) {
            Logger.debug("Notification icon with ID not found: " + iconId);
            validIcon = false;
        }

        return validIcon;
    }
}
