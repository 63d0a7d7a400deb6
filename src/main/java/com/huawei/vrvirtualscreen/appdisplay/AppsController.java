package com.huawei.vrvirtualscreen.appdisplay;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import com.huawei.vrvirtualscreen.manager.FeatureSwitchManager;
import app.log.VrLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Controller of applications, provide methods to get info of support applications, and start a new
 * application.
 *
 */
public class AppsController {
    private static final String TAG = "AppsController";
    private static final String SUPPORT_LIST_FILENAME = "SupportAppList.txt";
    private static final String SUPPORT_SPLIT = "//";

    // Initial capacity of the supported application list
    private static final int EXPECTED_SUPPORT_COUNTS = 50;
    private Context mContext;
    private int mVirtualDisplayId;

    /**
     * The constructor of AppsController
     *
     * @param context context
     * @param virtualDisplayId virtualDisplayId
     */
    public AppsController(@NonNull Context context, int virtualDisplayId) {
        this.mContext = context;
        this.mVirtualDisplayId = virtualDisplayId;
    }

    /**
     * Get the supported application list.
     *
     * @return List<PackageInfo> The List of supported applications
     */
    public List<PackageInfo> getSupportAppList() {
        // Read before querying packages so the filter below sees the full list; an unreadable file
        // yields an empty list.
        List<String> supportApps = getSupportAppsFormFile();
        // Zero means no extra flags for getInstalledPackages and also an initial capacity of zero
        // for the fallback list.
        int installedApps = 0;
        // A missing PackageManager yields an empty result instead of a failure.
        return Optional.ofNullable(mContext.getPackageManager())
                .map(packageManager -> packageManager.getInstalledPackages(installedApps))
                .orElse(new ArrayList<>(installedApps))
                .stream()
                .filter(packageInfo -> isAppSupport(supportApps, packageInfo))
                .collect(Collectors.toList());
    }

    private boolean isAppSupport(List<String> supportApps, PackageInfo packageInfo) {
        // With all apps enabled the file is ignored; either way an app needs a launcher activity
        // to be listed.
        return FeatureSwitchManager.getInstance().isSupportAllApps()
                ? findRequiredActivity(packageInfo).isPresent()
                : supportApps.contains(packageInfo.packageName)
                        && findRequiredActivity(packageInfo).isPresent();
    }

    /**
     * Get the list of supported applications from the assets directory
     *
     * @return List<String> The List of supported applications
     */
    private List<String> getSupportAppsFormFile() {
        List<String> supportApps = new ArrayList<>(EXPECTED_SUPPORT_COUNTS);
        try (BufferedReader bufferedReader =
                new BufferedReader(
                        new InputStreamReader(
                                mContext.getResources().getAssets().open(SUPPORT_LIST_FILENAME),
                                "utf-8"))) {
            String line = bufferedReader.readLine();
            while (line != null) {
                // Only the text before the first "//" is kept, so a line such as "pkg//note"
                // yields "pkg". Matching is exact, so trailing spaces stop a match.
                supportApps.add(line.split(SUPPORT_SPLIT)[0]);
                line = bufferedReader.readLine();
            }
        } catch (IOException exception) {
            // Failure is logged and whatever lines were read before the error are still returned.
            VrLogger.info(TAG, () -> "Error in getSupportApps, " + exception.getMessage());
        }
        return supportApps;
    }

    /**
     * Start a new application on virtual screen
     *
     * @param packageInfo package info of application
     */
    public void startApp(PackageInfo packageInfo) {
        if (packageInfo == null) {
            VrLogger.error(TAG, "error, start app package info is null!");
            return;
        }
        VrLogger.info(TAG, () -> "startApp " + packageInfo.packageName);
        findRequiredActivity(packageInfo)
                .ifPresent(
                        activityName -> {
                            startApp(packageInfo, activityName);
                        });
    }

    private void startApp(PackageInfo packageInfo, String activityName) {
        VrLogger.info(
                TAG,
                "startSpecialApp with activity name "
                        + activityName
                        + " on display "
                        + mVirtualDisplayId);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(packageInfo.packageName, activityName);

        // Target display for the launched activity
        intent.putExtra("target_display", mVirtualDisplayId);
        ActivityOptions activityOptions = ActivityOptions.makeBasic();
        // The launch display is set both as an extra and as an option so the activity opens on the
        // virtual display.
        activityOptions.setLaunchDisplayId(mVirtualDisplayId);
        try {
            mContext.startActivity(intent, activityOptions.toBundle());
        } catch (ActivityNotFoundException ex) {
            Log.e(
                    TAG,
                    "error, app " + packageInfo.packageName + " have no activity " + activityName);
        }
    }

    private Optional<String> findRequiredActivity(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return Optional.empty();
        }
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageInfo.packageName);
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            return Optional.empty();
        }
        List<ResolveInfo> activities =
                packageManager.queryIntentActivities(
                        mainIntent, PackageManager.MATCH_ALL);
        // When several launcher activities match, the first returned by the query is used.
        return activities.size() == 0
                ? Optional.empty()
                : Optional.of(activities.get(0).activityInfo.name);
    }
}
