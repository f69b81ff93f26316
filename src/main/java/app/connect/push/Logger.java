/*
 * Writes SDK messages to logcat at debug, error or info level; each plain method passes forced as
 * false to its forced twin. logSandbox adds a sandbox prefix and writes at debug level. Because
 * isDebug returns false, only forced or important calls produce output, and the console echo never
 * runs.
 */
package app.connect.push;

import android.os.Build;
import android.util.Log;

/**
 * All output uses the "[ConnectSdk]" tag, and every method swallows its own exceptions, so logging
 * never throws to the caller.
 */
class Logger {
    private static String LOG_TAG = "[ConnectSdk]";

    public static void log(String message) {
        // Not important, so with isDebug false nothing is written.
        logSandbox(message, false);
    }

    public static void logError(String message, Throwable exception) {
        try {
            if (isRobolectric()) {
                System.out.println(message);
            }
            if (isDebug()) {
                Log.e(LOG_TAG, message, exception);
            }
        } catch (Exception ignored) {
        }
    }

    public static void logSandbox(String message, boolean important) {
        try {
            if (isRobolectric()) {
                System.out.println(message);
            }
            if (isDebug() || important) {
                // Written at debug level through debugForced, with important as the forced flag;
                // for example, logSandbox("x", true) writes "CONNECTSDK_SANDBOX - x".
                debugForced(String.format("CONNECTSDK_SANDBOX - %s", message), important);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Also requires isDebug, so with isDebug false, console echo never happens.
     */
    private static boolean isRobolectric() {
        // A null fingerprint is treated as empty, so the comparison cannot throw.
        String fingerprint = Build.FINGERPRINT != null ? Build.FINGERPRINT : "";
        return fingerprint.equals("robolectric") && isDebug();
    }

    public static void debug(String message) {
        debugForced(message, false);
    }

    public static void debugForced(String message, boolean forced) {
        try {
            if (isRobolectric()) {
                System.out.println(message);
            }
            if (isDebug() || forced) {
                Log.d(LOG_TAG, message);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Always false, so only messages passed as forced reach logcat, and logError never writes to
     * it.
     */
    public static boolean isDebug() {
        return false;
    }

    public static void error(String message) {
        errorForced(message, false);
    }

    public static void errorForced(String message, boolean forced) {
        try {
            if (isRobolectric()) {
                System.out.println(message);
            }
            if (isDebug() || forced) {
                Log.e(LOG_TAG, message);
            }
        } catch (Exception ignored) {
        }
    }

    public static void info(String message) {
        infoForced(message, false);
    }

    public static void infoForced(String message, boolean forced) {
        try {
            if (isRobolectric()) {
                System.out.println(message);
            }
            if (isDebug() || forced) {
                Log.i(LOG_TAG, message);
            }
        } catch (Exception ignored) {
        }
    }
}
