package app.vr.gl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.vrsystem.IVRSystemServiceManagerEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Device;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentCheckTest {
    private final EnvironmentChecker checker = new EnvironmentChecker();
    private IVRSystemServiceManagerEx vrService;
    private Context vrDisplay;

    @Before
    public void setUpPhone() {
        // setUp returns the id of the VR display, which the context below is launched on.
        int display = Device.setUp(RuntimeEnvironment.getApplication());
        vrService = IVRSystemServiceManagerEx.create(RuntimeEnvironment.getApplication());
        // Launch options bind this activity's context to the VR display rather than the default
        // one.
        vrDisplay = Robolectric.buildActivity(Activity.class, new Intent(),
                ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle()).create().get();
    }

    @Test
    public void aSetUpPhoneInVrModeOnTheVrDisplayPasses() {
        assertTrue(checker.checkEnvironment(vrDisplay, vrService));
    }

    @Test
    public void theVrScreenRunsOnlyInVrModeOnTheVrDisplay() {
        // Each condition fails the check on its own: a context off the VR display, no VR service,
        // or VR mode off.
        assertFalse(checker.checkEnvironment(RuntimeEnvironment.getApplication(), vrService));
        assertFalse(checker.checkEnvironment(vrDisplay, null));
        IVRSystemServiceManagerEx.setVRMode(false);
        assertFalse(checker.checkEnvironment(vrDisplay, vrService));
    }

    @Test
    public void anOldVrLauncherOrSdkServerStopsTheStart() {
        // Version 800349 fails. 800350 is installed before the SDK server is removed, so in the
        // second check the missing server is what fails.
        Device.install("com.huawei.vrlauncherx", 800349);
        assertFalse(checker.checkEnvironment(vrDisplay, vrService));
        Device.install("com.huawei.vrlauncherx", 800350);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.huawei.hvrsdkserverapp");
        assertFalse(checker.checkEnvironment(vrDisplay, vrService));
    }

    @Test
    public void withoutVrModeTheScreenFinishesAtOnce() {
        // Without VR mode the activity is already finishing once create returns.
        IVRSystemServiceManagerEx.setVRMode(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }
}
