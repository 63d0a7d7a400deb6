/*
 * Shows a three-column grid of apps on a virtual display. When it is started on the default
 * display (id 0), it sends an error broadcast under a private permission and closes. onCreate
 * reads the display id, registers the report service with ServiceLocator, and registers two
 * receivers: one for display-destroy actions and one for package add and remove. It then sets the
 * layout, builds AppsController for that id and attaches the adapter. onResume checks the id
 * again, and onDestroy unregisters the receivers only if they were registered.
 */
package com.huawei.vrvirtualscreen.appdisplay;

import app.core.ServiceLocator;
import app.display.AppInstallReceiver;
import app.display.AppListAdapter;
import app.display.AppsController;
import app.display.DisplayDestroyReceiver;
import app.log.DisplayUtil;
import app.log.VrLogger;
import app.report.manager.ReportManager;
import app.report.manager.ReportManagerFactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.vrvirtualscreen.R;

import java.util.Optional;

public class AppDisplayActivity extends Activity {
    private static final String TAG = "AppDisplayActivity";
    public BroadcastReceiver destroyReceiver;
    public AppsController appsController;
    public int displayId;
    public boolean receiversRegistered = false;
    public AppListAdapter appAdapter = null;
    public BroadcastReceiver packageReceiver;

    public AppDisplayActivity() {
        // The receivers get this activity at construction, before onCreate, but are registered
        // only in registerReceivers.
        destroyReceiver = new DisplayDestroyReceiver(this);
        packageReceiver = new AppInstallReceiver(this);
    }

    public static AppListAdapter getAppAdapter(AppDisplayActivity activity) {
        // Returns null until setupRecyclerView has found the list view.
        return activity.appAdapter;
    }

    public final void registerReportManager() {
        ServiceLocator.register(ReportManager.class, ReportManagerFactory.create(this));
    }

    public final void setupRecyclerView() {
        // If the layout has no R.id.list view, appAdapter stays null, and onConfigurationChanged
        // then skips its refresh.
        Optional.ofNullable((RecyclerView) findViewById(R.id.list)).ifPresent(recyclerView -> {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            appAdapter = new AppListAdapter(this, appsController);
            recyclerView.setAdapter(appAdapter);
        });
    }

    public final boolean isDisplayValid() {
        // 判断当前页面是否在虚拟屏上
        if (displayId == 0) {
            // Returning false makes both onCreate and onResume call finish.
            VrLogger.error(TAG, "app start on default display error");
            sendBroadcast(new Intent("action_virtual_launcher_error"),
                    "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST");
            return false;
        }
        return true;
    }

    public final void createAppsController() {
        appsController = new AppsController(this, displayId);
    }

    public final void registerReceivers() {
        IntentFilter destroyFilter = new IntentFilter();
        destroyFilter.addAction("action_destroy_sub_display");
        destroyFilter.addAction("action_app_destroy");
        // Only senders holding the private permission can deliver the destroy actions. The package
        // filter needs the package data scheme to match, because those broadcasts carry package:
        // URIs.
        registerReceiver(destroyReceiver, destroyFilter,
                "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST", null);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        // Set only after both registrations, so onDestroy does not unregister receivers that were
        // never registered, as happens when onCreate stops at an invalid display.
        receiversRegistered = true;
    }

    @Override
    public void finish() {
        try {
            // A BadParcelableException thrown while finishing is logged instead of propagating.
            super.finish();
        } catch (BadParcelableException parcelableException) {
            VrLogger.error(TAG, "finish occurs " + parcelableException.getMessage());
        }
    }

    /**
     * Empty body without super, so the back key does not close this activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws the whole grid after a configuration change, and does nothing if no adapter was
        // created.
        Optional.ofNullable(appAdapter).ifPresent(RecyclerView.Adapter::notifyDataSetChanged);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VrLogger.info(TAG, "onCreate");
        // This must run before createAppsController, so AppsController gets the checked display
        // id.
        updateDisplayId();
        if (!isDisplayValid()) {
            finish();
            return;
        }
        // The order matters: the report service and receivers come first, the layout must exist
        // before setupRecyclerView looks up R.id.list, and appsController must exist before the
        // adapter is built.
        registerReportManager();
        registerReceivers();
        setContentView(R.layout.activity_app_display);
        createAppsController();
        setupRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VrLogger.info(TAG, "onDestroy");
        if (receiversRegistered) {
            unregisterReceiver(destroyReceiver);
            unregisterReceiver(packageReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VrLogger.info(TAG, "onResume");
        // The activity may have moved to another display, so the id is read again and passed to
        // appsController. appsController is null only if onCreate finished early.
        updateDisplayId();
        if (!isDisplayValid()) {
            finish();
        }
    }

    public final void updateDisplayId() {
        // On the first call from onCreate, appsController is still null, so only later calls from
        // onResume pass the new id into it.
        displayId = DisplayUtil.getDisplayId(this);
        VrLogger.info(TAG, "getCurrentDisplayId " + displayId);
        if (appsController != null) {
            appsController.setDisplayId(displayId);
        }
    }
}
