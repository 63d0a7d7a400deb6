package app.vr.gl

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.Display
import app.log.DisplayUtil
import app.log.VrLogger
import com.huawei.android.vrsystem.IVRSystemServiceManagerEx

/**
 * @Description Checker the running environment.
 */
class EnvironmentChecker {

    /**
     * start env checking.
     */
    fun checkEnvironment(context: Context, manager: IVRSystemServiceManagerEx?): Boolean {
        // Required app versions are checked first, so an outdated install fails even when VR mode
        // is on.
        if (!checkRequiredApps(context)) {
            VrLogger.error(TAG, "app start without required apps, finish!")
            return false
        }
        // A null manager counts as not being in VR mode and stops the start.
        if (manager != null && manager.isVRMode()) {
            // In VR mode the app must run on a secondary display; the default display is rejected.
            if (isOnDefaultDisplay(context)) {
                VrLogger.error(TAG, "app start on default display error, finish!")
                return false
            }
            return true
        }
        VrLogger.error(TAG, "now is not vr mode, should not start this application.")
        return false
    }

    /**
     * verify if the vr-apk version is suitable for environment.
     *
     * @return true if apk is suitable, false otherwise.
     */
    private fun checkRequiredApps(context: Context): Boolean {
        val packageName = context.packageName

        val currentApp = findPackageInfo(context, packageName)
        val vrSdkApp = findPackageInfo(context, PACKAGE_NAME_VRSDKSERVER)
        val vrLauncherApp = findPackageInfo(context, PACKAGE_NAME_VRLAUNCHERX)

        // Log the versions of all required apps.
        VrLogger.info(TAG, " ----------------------------------------\n" +
                "| VrVirtualScreen: ${currentApp?.versionName}\n" +
                "| VrSdk: ${vrSdkApp?.versionName}\n" +
                "| VrLauncherX: ${vrLauncherApp?.versionName}\n" +
                "| Current Android SDK version: ${Build.VERSION.SDK_INT}\n" +
                " ----------------------------------------")

        // The launcher is checked before the SDK server, so only the first failing requirement is
        // logged.
        return when {
            // A missing package yields null info and fails the check like a version that is too
            // low.
            !isVersionAtLeast(vrLauncherApp, VERSION_CODE_VRLAUNCHERX) -> {
                VrLogger.error(TAG, "error, $VERSION_NAME_VRLAUNCHERX version too low to support application.")
                false
            }
            !isVersionAtLeast(vrSdkApp, VERSION_CODE_VRSDKSERVER) -> {
                VrLogger.error(TAG, "error, vr sdk server version too low to support application.")
                false
            }
            else -> true
        }
    }

    /**
     * check if the spatial application is running in default display.
     *
     * @param context spatial activity context.
     * @return true if default display.
     */
    private fun isOnDefaultDisplay(context: Context): Boolean {
        val displayId = DisplayUtil.getDisplayId(context)
        VrLogger.info(TAG, "app start on display $displayId")
        // Only the default display id counts as default; any other id passes.
        return displayId == Display.DEFAULT_DISPLAY
    }

    /**
     * help me fetch the package info safely.
     *
     * @param context     the context of your activity.
     * @param packageName the name of the package you are searching for.
     * @return if package exists, return the corresponding package info, else return null.
     */
    @Suppress("deprecation")
    private fun findPackageInfo(context: Context, packageName: String): PackageInfo? {
        // A missing package is logged and mapped to null, so callers never see the exception.
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            VrLogger.error(TAG, e.message)
            null
        }
    }

    /**
     * Helper function to check if a package meets a minimum version code requirement,
     * handling API level differences automatically.
     *
     * @param packageInfo The PackageInfo object of the app to check. Can be null.
     * @param requiredVersion The minimum required version code.
     * @return True if the app exists and its version code is >= requiredVersion, false otherwise.
     */
    private fun isVersionAtLeast(packageInfo: PackageInfo?, requiredVersion: Int): Boolean {
        // From API 28 the long version code includes the major part; older releases only expose
        // the int code.
        val actualVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo?.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo?.versionCode?.toLong()
        }
        // Null means the package was not found, which never satisfies the minimum.
        return actualVersionCode != null && actualVersionCode >= requiredVersion
    }

    companion object {
        private const val TAG = "EnvironmentChecker"

        /** VrLauncherX version code. */
        private const val VERSION_CODE_VRLAUNCHERX = 800350

        /** VrLauncherX version name. */
        private const val VERSION_NAME_VRLAUNCHERX = "VrLauncherX"

        /** VrLauncherX package name. */
        private const val PACKAGE_NAME_VRLAUNCHERX = "com.huawei.vrlauncherx"

        /** hvrsdkserver version code. */
        private const val VERSION_CODE_VRSDKSERVER = 625

        /** hvrsdkserver package name. */
        private const val PACKAGE_NAME_VRSDKSERVER = "com.huawei.hvrsdkserverapp"
    }
}
