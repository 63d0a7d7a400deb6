/*
 * Persists per-display scale levels and a user-guide flag in the app's default SharedPreferences.
 * Public static methods check the context, build a key and pass it to the private PreferenceStore,
 * whose set and load methods forward to put and get methods that log and touch the preferences. A
 * null context makes every method log a warning and either write nothing or return the caller's
 * default, or false for the guide flag.
 */
package app.display3;

import app.log.VrLogger;

import android.content.Context;
import android.preference.PreferenceManager;

public class SavingManager {
    private static final String TAG = "SavingManager";

    public static int getDisplayScaleLevel(
        Context context, boolean isMainDisplay, boolean isHorizontal, int defValue) {
        if (context == null) {
            VrLogger.warn(TAG, "warning, getDisplayScaleLevel with null context.");
            return defValue;
        }
        // Four keys are possible; for example, the main display held horizontally gives
        // "Main-Horizontal-ScaleLevel" and a portrait sub display gives "Sub-Portrait-ScaleLevel".
        // The save method below builds the same string, so both must change together.
        String key = (isMainDisplay ? "Main" : "Sub") + "-"
            + (isHorizontal ? "Horizontal" : "Portrait") + "-ScaleLevel";
        return PreferenceStore.loadIntPreference(context, key, defValue);
    }

    public static void saveDisplayScaleLevel(
        Context context, boolean isMainDisplay, boolean isHorizontal, int levelId) {
        if (context == null) {
            VrLogger.warn(TAG, "warning, saveDisplayScaleLevel with null context.");
            return;
        }
        String key = (isMainDisplay ? "Main" : "Sub") + "-"
            + (isHorizontal ? "Horizontal" : "Portrait") + "-ScaleLevel";
        // success is the result of a synchronous commit and is false when the write to storage
        // failed; it is only logged, never returned to the caller.
        boolean success = PreferenceStore.setIntPreference(context, key, levelId);
        VrLogger.debug(TAG, "saveDisplayScaleLevel " + (success ? "success" : "failed"));
    }

    public static void saveUserGuidePlayState(Context context, boolean playState) {
        if (context == null) {
            VrLogger.warn(TAG, "warning, saveUserGuidePlayState with null context.");
            return;
        }
        boolean success =
            PreferenceStore.setBooleanPreference(context, "UserGuidePlayState", playState);
        VrLogger.debug(TAG, "saveUserGuidePlayState " + (success ? "success" : "failed"));
    }

    public static boolean getUserGuidePlayState(Context context) {
        if (context == null) {
            VrLogger.warn(TAG, "warning, getUserGuidePlayState with null context.");
            return false;
        }
        // A flag that was never saved reads as false, the same value a null context returns.
        return PreferenceStore.loadBooleanPreference(context, "UserGuidePlayState", false);
    }

    private static class PreferenceStore {
        public static boolean putIntPreference(Context context, String key, int value) {
            VrLogger.debug(TAG, "set preference " + key + " " + value);
            // commit() writes before it returns and blocks the calling thread, unlike apply().
            return PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(key, value)
                .commit();
        }

        public static boolean putBooleanPreference(Context context, String key, boolean value) {
            VrLogger.debug(TAG, "set preference " + key + " " + value);
            return PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(key, value)
                .commit();
        }

        public static int getIntPreference(Context context, String key, int defValue) {
            int value =
                PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
            VrLogger.debug(TAG, "get preference " + key + " " + value
                    + ", default value is " + defValue);
            return value;
        }

        public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
            boolean value =
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
            VrLogger.debug(TAG, "get preference " + key + " " + value
                    + ", default value is " + defValue);
            return value;
        }

        /**
         * Only forwards to putIntPreference; the outer class calls these set and load names rather
         * than put and get.
         */
        public static boolean setIntPreference(Context context, String key, int value) {
            return putIntPreference(context, key, value);
        }

        public static int loadIntPreference(Context context, String key, int defValue) {
            return getIntPreference(context, key, defValue);
        }

        public static boolean setBooleanPreference(Context context, String key, boolean value) {
            return putBooleanPreference(context, key, value);
        }

        public static boolean loadBooleanPreference(Context context, String key, boolean defValue) {
            return getBooleanPreference(context, key, defValue);
        }
    }
}
