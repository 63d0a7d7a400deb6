/*
 * Refreshes the app list shown by the display activity whenever a package is installed or removed;
 * it ignores other broadcasts.
 */
package app.display;

import app.log.VrLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.vrvirtualscreen.appdisplay.AppDisplayActivity;

public class AppInstallReceiver extends BroadcastReceiver {
    public final AppDisplayActivity activity;

    public AppInstallReceiver(AppDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())
                || "android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
            VrLogger.info("AppDisplayActivity", "App install or uninstall, update view.");
            // The adapter reloads its package list before notifyDataSetChanged, so the redraw
            // reads the updated list rather than the old one.
            AppDisplayActivity.getAppAdapter(this.activity).refresh();
            AppDisplayActivity.getAppAdapter(this.activity).notifyDataSetChanged();
        }
    }
}
