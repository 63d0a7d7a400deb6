package com.huawei.vrvirtualscreen.appdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.vrvirtualscreen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowPackageManager;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class AppDisplayActivityTest {
    private static final String PERMISSION = "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST";
    private ShadowPackageManager packages;
    private ShadowApplication application;

    @Before
    public void installApps() {
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        application = shadowOf(RuntimeEnvironment.getApplication());
        // The private broadcasts below need this permission to reach the activity.
        application.grantPermissions(PERMISSION);
        install("com.android.chrome");
        install("com.google.android.youtube");
        // This package is installed but left out of the list.
        install("org.example.unsupported");
    }

    private void install(String packageName) {
        Device.install(packageName, 1);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A MAIN and LAUNCHER filter makes the activity show up in a launcher query.
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private AppDisplayActivity startOn(int display) {
        return Robolectric.buildActivity(AppDisplayActivity.class, new Intent(),
                ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle()).setup().get();
    }

    @Test
    public void listsSupportedAppsAndStartsTheClickedOneOnItsDisplay() {
        // The list needs a display of its own, because display 0 makes it finish.
        int display = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        AppDisplayActivity activity = startOn(display);
        RecyclerView list = activity.findViewById(R.id.list);
        // Measure and layout create the view holders that findViewHolderForAdapterPosition
        // returns.
        list.measure(640, 480);
        list.layout(0, 0, 640, 480);
        // Two of the three installed apps are listed, and the unsupported one is not.
        assertEquals(2, list.getAdapter().getItemCount());

        // Position 0 is Chrome.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = application.getNextStartedActivity();
        assertEquals("com.android.chrome", started.getComponent().getPackageName());
        // The app starts on the display the list runs on.
        assertEquals(display, started.getIntExtra("target_display", -1));

        // The package is removed before the broadcast, so the reload no longer finds it.
        packages.removePackage("com.android.chrome");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.chrome")));
        // Idling delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        activity.sendBroadcast(new Intent("action_app_destroy"), PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subDisplayDestroyFinishesTheList() {
        AppDisplayActivity activity = startOn(ShadowDisplayManager.addDisplay("w640dp-h480dp"));
        assertFalse(activity.isFinishing());
        activity.sendBroadcast(new Intent("action_destroy_sub_display"), PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onThePhoneDisplayItReportsAnErrorAndFinishes() {
        // Display 0 is the phone's own. The error broadcast sent here is the one
        // PrivateBroadcastTest answers with a retry.
        AppDisplayActivity activity = startOn(0);
        assertTrue(activity.isFinishing());
        assertTrue(application.getBroadcastIntents().stream()
                .anyMatch(intent -> "action_virtual_launcher_error".equals(intent.getAction())));
    }
}
