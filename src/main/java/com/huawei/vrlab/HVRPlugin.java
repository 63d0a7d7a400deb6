/*
 * Static helpers for a native or Unity caller: a blocking alert that shows a message for three
 * seconds, a mapping from the default locale to a language code, and safe-mode camera methods that
 * return fixed values (false, -1) or do nothing.
 */
package com.huawei.vrlab;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public class HVRPlugin {
    public static final String TAG = "HVRPlugin";

    public static void AlertBox(Activity activity, String message) {
        // Works only on a thread without a Looper. It prepares one, shows the dialog, and then
        // blocks in Looper.loop until the delayed runnable dismisses the dialog and quits that
        // looper about 3000 ms later.
        if (Looper.myLooper() != null) {
            Log.e("AlertBox", "Looper is already used, cancel to display AlertBox");
            return;
        }
        Looper.prepare();
        final AlertDialog mAlertDialog = new AlertDialog.Builder(activity).setMessage(message).create();
        final Looper alertBoxLooper = Looper.myLooper();
        mAlertDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mAlertDialog.dismiss();
                if (alertBoxLooper != null) {
                    alertBoxLooper.quit();
                }
            }
        }, 3000);
        Looper.loop();
    }

    public static int GetLanguage() {
        String localLanguage = Locale.getDefault().toString();

        // Matching is by substring of the locale string. For example, zh_CN gives 1, zh_TW or
        // zh_HK gives 2, and en_US or a bare zh gives 0.
        if (localLanguage.contains("zh_CN")) {
            return 1;
        }

        if (localLanguage.contains("zh_HK") || localLanguage.contains("zh_TW")) {
            return 2;
        }

        return 0;
    }

    public static boolean isLanguageZh() {
        // Uses the same zh_CN test as GetLanguage, so traditional Chinese locales give false here.
        boolean isZh = false;
        String localLanguage = Locale.getDefault().toString();
        if (localLanguage.contains("zh_CN")) {
            isZh = true;
        }
        return isZh;
    }

    public static boolean OpenSafeModeCamera() {
        return false;
    }

    public static boolean IsSafeModeCameraReady() {
        return false;
    }

    public static boolean GetOpeningCameraStatus() {
        return false;
    }

    public static int GetSafeModeCameraWidth() {
        return (-1);
    }

    public static int GetSafeModeCameraHeight() {
        return (-1);
    }

    public static void CloseSafeModeCamera() {
        return;
    }

    public static void InitSafeModePlugin() {
        return;
    }
}
