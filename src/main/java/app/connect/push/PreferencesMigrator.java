/*
 * Copies the install marker and tracking id from an older preferences file into the current one.
 * findLegacyPrefs chooses the source, and migrate copies the values and commits them.
 */
package app.connect.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

class PreferencesMigrator {

    /**
     * Looks for a source only when the current file lacks "installed". It tries the
     * ".v2.playerprefs" file first, then ".playerprefs", and keeps the first one that has
     * ConnectSdk_firstInstall. It returns an empty name when migration is already done or neither
     * legacy file qualifies.
     */
    private static String findLegacyPrefs (Context context) {
        String packageName = context.getPackageName();
        String preferencesName = "";

        SharedPreferences currentPrefs = context.getSharedPreferences(
                PrefsStore.getPrefsFileName(context),
                Context.MODE_PRIVATE);

        if (!currentPrefs.contains("installed")) {
            preferencesName = packageName + ".v2.playerprefs";
            SharedPreferences v2Preferences = context.getSharedPreferences(
                    preferencesName,
                    Context.MODE_PRIVATE);
            if (!v2Preferences.contains("ConnectSdk_firstInstall")) {
                preferencesName = packageName + ".playerprefs";
                SharedPreferences v1Preferences = context.getSharedPreferences(
                        preferencesName,
                        Context.MODE_PRIVATE);
                if (!v1Preferences.contains("ConnectSdk_firstInstall")) {
                    preferencesName = "";
                }
            }
        }
        return preferencesName;
    }

    public static void migrate(Context context) {
        try {
            String preferencesName = findLegacyPrefs(context);
            if (!StringUtils.isEmpty(preferencesName)) {
                SharedPreferences legacyPrefs = context.getSharedPreferences(
                        preferencesName,
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor prefsEditor = context.getSharedPreferences(
                        PrefsStore.getPrefsFileName(context),
                        Context.MODE_PRIVATE).edit();


                if (legacyPrefs.contains("ConnectSdk_firstInstall")) {
                    // A missing value defaults to 1, so only a stored 0 writes "installed", as the
                    // current date in text form.
                    int installed = legacyPrefs.getInt("ConnectSdk_firstInstall", 1);
                    if (installed == 0) {
                        String installedDate = new Date().toString();
                        prefsEditor.putString("installed", installedDate);
                    }
                }

                if (legacyPrefs.contains("ConnectSdk_Tracking_ID")) {
                    // The legacy tracking id moves to the current "tracking_id" key.
                    prefsEditor.putString("tracking_id", legacyPrefs.getString("ConnectSdk_Tracking_ID", ""));
                }
                // commit writes synchronously, so the migrated values exist before migrate
                // returns.
                prefsEditor.commit();
            }
        } catch(Exception e) {
            // Any exception is only logged; the current preferences keep whatever they held
            // before.
            Logger.debug("Not possible to migrate shared preferences");
        }
    }
}
