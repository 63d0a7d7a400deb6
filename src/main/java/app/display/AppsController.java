/*
 * Finds which installed apps may run on a given display and launches them there. getInstalledApps
 * reads the allow list from the SupportAppList.txt asset and keeps the packages that
 * isSupportedApp accepts. startApp resolves a package's launcher activity through
 * findLaunchActivity and hands it to startSpecialApp, which targets displayId. setDisplayId can
 * change the display, and each launch uses the value set at that moment.
 */
package app.display;

import app.display3.FeatureManager;
import app.log.VrLogger;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AppsController {
    public Context context;
    public int displayId;

    public AppsController(@NonNull Context context, int displayId) {
        this.context = context;
        this.displayId = displayId;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    public void startApp(PackageInfo packageInfo) {
        if (packageInfo == null) {
            VrLogger.error("AppsController", "error, start app package info is null!");
            return;
        }
        VrLogger.info("AppsController", () -> "startApp " + packageInfo.packageName);
        findLaunchActivity(packageInfo).ifPresent(activityName -> startSpecialApp(packageInfo, activityName));
    }

    public List<PackageInfo> getInstalledApps() {
        List<String> loadSupportList = loadSupportList();
        // A null PackageManager yields an empty list; flags 0 asks for plain package info, and
        // isSupportedApp makes one launcher query for each package.
        return Optional.ofNullable(this.context.getPackageManager())
                .map(packageManager -> packageManager.getInstalledPackages(0))
                .orElse(new ArrayList<>(0))
                .stream()
                .filter(packageInfo -> isSupportedApp(loadSupportList, packageInfo))
                .collect(Collectors.toList());
    }

    public final List<String> loadSupportList() {
        List<String> arrayList = new ArrayList<>(50);
        // Each line holds a package name, optionally followed by a "//" comment.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(this.context.getResources().getAssets().open("SupportAppList.txt"), "utf-8"))) {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Only the text before the first "//" is kept, and it is not trimmed:
                // "com.example.app//note" gives "com.example.app", but a space before the marker
                // stays part of the name and will not match. Blank lines add empty strings.
                arrayList.add(readLine.split("//")[0]);
            }
            return arrayList;
        } catch (IOException e) {
            VrLogger.info("AppsController", () -> "Error in getSupportApps, " + e.getMessage());
            // A read error returns the names read so far, or an empty list if the asset could not
            // be opened.
            return arrayList;
        }
    }

    public final boolean isSupportedApp(List<String> list, PackageInfo packageInfo) {
        // With the timewarp feature on, the allow list is skipped and any app with a launcher
        // activity qualifies; otherwise the package must be listed and launchable.
        if (FeatureManager.getInstance().isTimewarpEnabled()) {
            return findLaunchActivity(packageInfo).isPresent();
        }
        return list.contains(packageInfo.packageName) && findLaunchActivity(packageInfo).isPresent();
    }

    public final void startSpecialApp(PackageInfo packageInfo, String activityName) {
        VrLogger.info("AppsController", "startSpecialApp with activity name " + activityName + " on display " + this.displayId);
        Intent intent = new Intent("android.intent.action.MAIN");
        // NEW_TASK is needed when starting from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(packageInfo.packageName, activityName);
        // The target display is set both as an intent extra and as the launch display in
        // ActivityOptions; only ActivityNotFoundException is caught, so other start failures reach
        // the caller.
        intent.putExtra("target_display", this.displayId);
        ActivityOptions makeBasic = ActivityOptions.makeBasic();
        makeBasic.setLaunchDisplayId(this.displayId);
        try {
            this.context.startActivity(intent, makeBasic.toBundle());
        } catch (ActivityNotFoundException e) {
            Log.e("AppsController", "error, app " + packageInfo.packageName + " have no activity " + activityName);
        }
    }

    public final Optional<String> findLaunchActivity(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return Optional.empty();
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packageInfo.packageName);
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager == null) {
            return Optional.empty();
        }
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        // When a package declares several launcher activities, the first match is used; with none,
        // the app counts as not launchable.
        return queryIntentActivities.size() == 0 ? Optional.empty() : Optional.of(queryIntentActivities.get(0).activityInfo.name);
    }
}
