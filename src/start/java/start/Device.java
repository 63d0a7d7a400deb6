package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.vrsystem.IVRSystemServiceManagerEx;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part that the program expects of a VR phone: its system properties, VR mode on, the
 * VR launcher and VR SDK server installed, the VR system service to bind, a VR display, and the
 * surfaces that the window system hands to a SurfaceView.
 */
public final class Device {
    public static final String VR_SERVICE_PACKAGE = "com.huawei.vrservice";

    private Device() {
    }

    /** Sets the phone up and gives the id of its VR display. */
    public static int setUp(Application application) {
        // Everything here has to be in place before the activity is built; Start calls this first.
        SystemPropertiesEx.set("ro.build.hw_emui_api_level", "27");
        SystemPropertiesEx.set("ro.vr.surport", "true");
        IVRSystemServiceManagerEx.setVRMode(true);
        install("com.huawei.vrlauncherx", 800350);
        install("com.huawei.hvrsdkserverapp", 625);
        // The service answers on its own thread, logging each message's what and reporting it
        // handled.
        HandlerThread service = new HandlerThread("VRSysAppRequestService");
        service.start();
        Messenger messenger = new Messenger(new Handler(service.getLooper(), message -> {
            Log.i("VRSysAppRequestService", "vr mode request " + message.what);
            return true;
        }));
        // Binding to this component name then connects to the messenger's binder instead of
        // finding no service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(VR_SERVICE_PACKAGE, VR_SERVICE_PACKAGE + ".VRSysAppRequestService"),
                messenger.getBinder());
        // The id is returned so the launch options can name this display.
        return ShadowDisplayManager.addDisplay("w1080dp-h1200dp");
    }

    /** Installs a package of this version code on the phone. */
    public static void install(String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version is kept both as text in versionName and as the long version code.
        info.versionName = String.valueOf(versionCode);
        info.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Creates the surface of each SurfaceView in the activity's window, as the window system does. */
    public static void showSurfaces(Activity activity) {
        showSurfaces(activity.getWindow().getDecorView());
    }

    private static void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Each SurfaceView gets one new surface, shared by all of its callbacks.
            Surface surface = new Surface(new SurfaceTexture(false));
            // This holder is what the callbacks receive, so getSurface gives the new surface; the
            // view's fake holder only supplies the callbacks.
            SurfaceHolder created = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(created);
                // Created comes before changed; 1080 by 1200 matches the size given to the display
                // in setUp.
                callback.surfaceChanged(created, 1, 1080, 1200);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Views nested at any depth are reached, but a SurfaceView's own children are not
            // searched.
            for (int i = 0; i < group.getChildCount(); i++) {
                showSurfaces(group.getChildAt(i));
            }
        }
    }
}
