package com.huawei.vrvirtualscreen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.log.VrLogger;

public class SavingManager {
    private static final String TAG = "SavingManager";

    private static final String KEY_MAIN = "Main";
    private static final String KEY_SUB = "Sub";
    private static final String KEY_PORTRAIT = "Portrait";
    private static final String KEY_HORIZONTAL = "Horizontal";
    private static final String KEY_SCALE_LEVEL = "ScaleLevel";
    private static final String KEY_USER_GUIDE_PLAY_STATE = "UserGuidePlayState";
    /**
     * This key matches none built by saveDisplayScaleLevel, which always puts Portrait or
     * Horizontal in between.
     */
    private static final String KEY_MAIN_DISPLAY_SCALE_LEVEL = "Main-DisplayScaleLevel";
    private static final String KEY_CONNECTOR = "-";

    private SavingManager() {
    }

    /**
     * save display scale level with isMainDisplay and isHorizontal state
     * Main-Portrait-ScaleLevel
     * Main-Horizontal-ScaleLevel
     * Sub-Portrait-ScaleLevel
     * Sub-Horizontal-ScaleLevel
     */
    public static void saveDisplayScaleLevel(Context context, boolean isMainDisplay,
                                             boolean isHorizontal, int scaleLevel) {
        if (context == null) {
            VrLogger.warn(TAG, "warning, saveDisplayScaleLevel with null context.");
            return;
        }

        String display = isMainDisplay ? KEY_MAIN : KEY_SUB;
        String state = isHorizontal ? KEY_HORIZONTAL : KEY_PORTRAIT;

        // Keys take the form "Main-Portrait-ScaleLevel"; the saved and read keys must be built the
        // same way or reads fall back to the default.
        String key = display + KEY_CONNECTOR + state + KEY_CONNECTOR + KEY_SCALE_LEVEL;
        boolean isSuccess = PreferenceUtils.setPrefInt(context, key, scaleLevel);
        // A failed write is only logged; callers cannot tell it failed.
        VrLogger.debug(TAG, "saveDisplayScaleLevel " + (isSuccess ? "success" : "failed"));
    }

    public static int getDisplayScaleLevel(Context context, boolean isMainDisplay,
                                           boolean isHorizontal, int defaultValue) {
        // With a null context the caller's default is returned unchanged.
        int level = defaultValue;
        if (context == null) {
            VrLogger.warn(TAG, "warning, getDisplayScaleLevel with null context.");
            return level;
        }

        String display = isMainDisplay ? KEY_MAIN : KEY_SUB;
        String state = isHorizontal ? KEY_HORIZONTAL : KEY_PORTRAIT;

        String key = display + KEY_CONNECTOR + state + KEY_CONNECTOR + KEY_SCALE_LEVEL;
        level = PreferenceUtils.getPrefInt(context, key, level);
        return level;
    }

    /**
     * record user guide list is played or not
     *
     * @param context   program context
     * @param isPlayed whether the user guide has been played
     */
    public static void saveUserGuidePlayState(Context context, boolean isPlayed) {
        if (context == null) {
            VrLogger.warn(TAG, "warning, saveUserGuidePlayState with null context.");
            return;
        }

        boolean isSuccess = PreferenceUtils.setPrefBoolean(context, KEY_USER_GUIDE_PLAY_STATE, isPlayed);
        VrLogger.debug(TAG, "saveUserGuidePlayState " + (isSuccess ? "success" : "failed"));
    }

    /**
     * get user guide list has been played or not
     *
     * @param context program context
     * @return true if user guide has been played
     */
    public static boolean getUserGuidePlayState(Context context) {
        // A null context reads as "not played", so the guide would be shown again.
        boolean isPlayed = false;
        if (context == null) {
            VrLogger.warn(TAG, "warning, getUserGuidePlayState with null context.");
            return isPlayed;
        }

        isPlayed = PreferenceUtils.getPrefBoolean(context, KEY_USER_GUIDE_PLAY_STATE, false);
        return isPlayed;
    }

    private static class PreferenceUtils {
        /**
         * set the boolean preferences
         *
         * @param context   Activity, Service, etc..
         * @param key       The key for the preference to set to
         * @param isEnabled The value to set for the preference
         * @return True if successfully written, false on error
         */
        private static boolean setPrefBoolean(Context context, String key, boolean isEnabled) {
            VrLogger.debug(TAG, "set preference " + key + " " + isEnabled);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // commit writes synchronously and returns the result, so this blocks the calling
            // thread on disk I/O.
            boolean isSuccess = prefs.edit().putBoolean(key, isEnabled).commit();
            return isSuccess;
        }

        /**
         * get the boolean preferences
         *
         * @param context            Activity, Service, etc..
         * @param key                The key for the preference to get
         * @param defaultReturnValue if not exist , return default value
         * @return the stored value, or the default value if not exist
         */
        private static boolean getPrefBoolean(Context context, String key, boolean defaultReturnValue) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean state = prefs.getBoolean(key, defaultReturnValue);
            VrLogger.debug(TAG, "get preference " + key + " " + state + ", default value is " + defaultReturnValue);
            return state;
        }

        /**
         * set the int preferences
         *
         * @param context  Activity, Service, etc..
         * @param key      The key for the preference to set to
         * @param currPref The value to set for the preference
         * @return True if successfully written, false on error
         */
        private static boolean setPrefInt(Context context, String key, int currPref) {
            VrLogger.debug(TAG, "set preference " + key + " " + currPref);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Synchronous commit as in setPrefBoolean; the boolean reports whether the write
            // reached storage.
            boolean isSuccess = prefs.edit().putInt(key, currPref).commit();
            return isSuccess;
        }

        /**
         * get the int preferences
         *
         * @param context            Activity, Service, etc..
         * @param key                The key for the preference to get
         * @param defaultReturnValue if not exist , return default value
         * @return the stored value, or the default value if not exist
         */
        private static int getPrefInt(Context context, String key, int defaultReturnValue) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // If the key holds a non-int value, SharedPreferences throws ClassCastException
            // instead of returning the default.
            int value = prefs.getInt(key, defaultReturnValue);
            VrLogger.debug(TAG, "get preference " + key + " " + value + ", default value is " + defaultReturnValue);
            return value;
        }
    }
}
