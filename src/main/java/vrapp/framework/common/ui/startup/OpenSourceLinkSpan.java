package vrapp.framework.common.ui.startup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.vrvirtualscreen.main.view.Vr2dStartUpActivity;
import com.huawei.vrvirtualscreen.opensource.OpenSourceLicenseActivity;

import vrapp.framework.common.util.UsbDeviceChecks;

/**
 * Link on the start-up screen that opens the open source license screen.
 */
public class OpenSourceLinkSpan extends Vr2dStartUpActivity.NoUnderlineSpan {
    private final Activity activity;

    public OpenSourceLinkSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Passing false adds no new-task flag, so the license screen starts in this activity's
        // task; a missing target is only logged.
        UsbDeviceChecks.startActivitySafely(activity, new Intent(activity, OpenSourceLicenseActivity.class), false);
    }
}
