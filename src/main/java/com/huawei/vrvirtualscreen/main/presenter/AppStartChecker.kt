package com.huawei.vrvirtualscreen.main.presenter

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import com.huawei.android.vrsystem.IVRSystemServiceManagerEx
import com.huawei.vrvirtualscreen.utils.ContextUtil
import app.log.VrLogger

/**
 * Checker for verify if the application should start.
 */
class AppStartChecker {
    /**
     * Check if the application should start.
     *
     * @param context current application context.
     * @param vrService VR system manager, nullable.
     * @return true if application can display on VR mode.
     */
    fun shouldAppStart(context: Context, vrService: IVRSystemServiceManagerEx?): Boolean {
        // Checks run in order and the first failure is logged; a missing VR service counts as not
        // VR mode.
        if (isRequiredAppsValid(context).not()) {
            VrLogger.error(TAG, "app start without required apps, finish!")
        } else if (vrService == null || vrService.isVRMode.not()) {
            VrLogger.error(TAG, "now is not vr mode, should not start this application.")
        } else if (isAppStartOnDefaultDisplay(context)) {
            VrLogger.error(TAG, "app start on default display error, finish!")
        } else {
            return true
        }
        return false
    }

    // if application start on default display, return true.
    private fun isAppStartOnDefaultDisplay(context: Context): Boolean {
        val displayId = ContextUtil.getContextDisplayId(context)
        VrLogger.info(TAG, "app start on display $displayId")
        // Display 0 is the default (phone) display, where the app must not run.
        return 0 == displayId
    }

    private fun isRequiredAppsValid(context: Context): Boolean {
        val packageName: String = context.packageName
        val pkgInfo = getPackageInfo(context, packageName)
        val vrSdkPkgInfo = getPackageInfo(context, "com.huawei.hvrsdkserverapp")
        val vrLauncherXPkgInfo = getPackageInfo(context, "com.huawei.vrlauncherx")
        // check vr apps version
        VrLogger.info(TAG, " \u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n"
                + " │ VrVirtualScreen: ${pkgInfo?.versionName}\n"
                + " │ VrSdk: ${vrSdkPkgInfo?.versionName}\n"
                + " │ VrLauncherX: ${vrLauncherXPkgInfo?.versionName}\n"
                + " │ Current Android SDK version: ${Build.VERSION.SDK_INT}\n"
                + " \u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
        // check vrlauncherx and vr sdk server versions
        if (!isPackageSupported(vrLauncherXPkgInfo, MIN_VR_LAUNCHER_VERSION)) {
            VrLogger.error(TAG, "error, VrLauncherX version too low to support application.")
        } else if (!isPackageSupported(vrSdkPkgInfo, MIN_VR_SDK_VERSION)) {
            VrLogger.error(TAG, "error, vr sdk server version too low to support application.")
        } else {
            return true
        }
        return false
    }

    private fun isPackageSupported(packageInfo: PackageInfo?, validVersion: Int): Boolean {
        // longVersionCode exists only from Android P; older releases use the int versionCode
        // widened to Long.
        val versionCode: Long? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode
        } else {
            packageInfo?.versionCode?.toLong()
        }
        // A missing package gives a null version and fails the check. For example, a launcher at
        // 800349 fails, while 800350 passes.
        return versionCode != null && versionCode >= validVersion
    }

    private fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        // A package that is not installed is logged and returns null instead of throwing.
        var info: PackageInfo? = null
        try {
            info = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            VrLogger.error(TAG, e.message)
        }
        return info
    }

    companion object {
        const val TAG = "AppStartChecker"
        /**
         * Lowest accepted versionCode values for the launcher and SDK server packages. Both sides
         * of the check are compared as version codes.
         */
        private const val MIN_VR_LAUNCHER_VERSION = 800350
        private const val MIN_VR_SDK_VERSION = 603
    }
}
