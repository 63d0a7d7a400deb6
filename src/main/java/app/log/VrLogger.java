/*
 * Writes Android log lines whose tags share one prefix and are followed by a caller-supplied tail.
 * Supplier overloads build the message only when needed, and for info and debug only when the
 * matching flag, computed once in the static initializer, is on. The String overloads always log
 * at their level, without checking any flag.
 */
package app.log;

import androidx.annotation.NonNull;

import java.util.function.Supplier;

public class VrLogger {
    public static final boolean infoEnabled;
    public static final boolean debugEnabled;
    public static final boolean verboseEnabled;
    /**
     * Prepended to every caller tag, so "BitmapLoader" logs under VrVirtualScreen_BitmapLoader.
     */
    private static final String TAG = "VrVirtualScreen_";

    /**
     * Debug messages are built only if debugEnabled, so a costly message is skipped when debug is
     * off.
     */
    public static void debug(String taggedTail, @NonNull Supplier<String> msg) {
        if (debugEnabled) {
            android.util.Log.d(TAG + taggedTail, msg.get());
        }
    }

    /**
     * Errors and warnings are logged regardless of the level flags.
     */
    public static void error(String taggedTail, @NonNull Supplier<String> msg) {
        android.util.Log.e(TAG + taggedTail, msg.get());
    }

    public static void info(String taggedTail, @NonNull Supplier<String> msg) {
        if (infoEnabled) {
            android.util.Log.i(TAG + taggedTail, msg.get());
        }
    }

    public static void warn(String taggedTail, @NonNull Supplier<String> msg) {
        android.util.Log.w(TAG + taggedTail, msg.get());
    }

    public static void error(String taggedTail, String msg) {
        android.util.Log.e(TAG + taggedTail, msg);
    }

    public static void warn(String taggedTail, String msg) {
        android.util.Log.w(TAG + taggedTail, msg);
    }

    public static void debug(String taggedTail, String msg) {
        android.util.Log.d(TAG + taggedTail, msg);
    }

    public static void info(String taggedTail, String msg) {
        android.util.Log.i(TAG + taggedTail, msg);
    }

    /**
     * Tag of the 6DoF device parts.
     */
    public static String generate6dofTag(String taggedTail) {
        // Only adds a prefix; the result still gets the class prefix when passed to a logging
        // method.
        return "6dof_" + taggedTail;
    }

    // logcat控制阅读等级：adb shell setprop log.tag.VrLog VERBOSE
    static {
        // Both start true, so a field that cannot be read leaves its level on.
        boolean shouldDebug = true;
        boolean moduleDebug = true;
        try {
            // getBoolean(null) reads static fields of android.util.Log; if shouldDebug is true,
            // all three levels are enabled.
            shouldDebug = android.util.Log.class.getDeclaredField("HWLog").getBoolean(null);
            moduleDebug = android.util.Log.class.getDeclaredField("HWModuleLog").getBoolean(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // fields unavailable: enable all levels
            shouldDebug = true;
        }
        // Otherwise a level is on only when moduleDebug is true and the VrLog tag is loggable at
        // that level, for example through the setprop shown above.
        infoEnabled = shouldDebug || (moduleDebug && android.util.Log.isLoggable("VrLog", android.util.Log.INFO));
        debugEnabled = shouldDebug || (moduleDebug && android.util.Log.isLoggable("VrLog", android.util.Log.DEBUG));
        verboseEnabled = shouldDebug || (moduleDebug && android.util.Log.isLoggable("VrLog", android.util.Log.VERBOSE));
    }
}
