package vrapp.framework.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;

import app.log.VrLogger;
import app.usb.UsbEventConstants;

/**
 * Context and activity helpers shared by the app's screens.
 */
public final class UsbDeviceChecks {
    private static final String TAG = "UsbDeviceChecks";

    private UsbDeviceChecks() {
    }

    /**
     * Whether the device is the NOLO 6DoF device; a missing device is not.
     */
    public static boolean isNolo6dof(UsbDevice device) {
        return device != null && device.getVendorId() == UsbEventConstants.vendorId
                && device.getProductId() == UsbEventConstants.productId;
    }

    /**
     * Whether the device is the HW 6DoF device; a missing device is not.
     */
    public static boolean isHw6dof(UsbDevice device) {
        // Only the vendor id is compared, so any product of that vendor counts.
        return device != null && device.getVendorId() == UsbEventConstants.hw6dofVendorId;
    }

    /**
     * Context whose configuration asks for the dark theme; null when there is no context.
     */
    public static Context getDarkContext(Context context) {
        if (context == null) {
            return null;
        }
        // A copy is changed, so the context's own configuration stays as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The night bits are cleared before NIGHT_YES is set, so a NIGHT_NO bit cannot stay
        // alongside it.
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | Configuration.UI_MODE_NIGHT_YES;
        return context.createConfigurationContext(configuration);
    }

    /**
     * Starts the intent; a target that is not installed is logged, not thrown.
     */
    public static boolean startActivitySafely(Context context, Intent intent, boolean isNewTask) {
        if (isNewTask) {
            // The flag goes onto the caller's own intent, so it stays set if that intent is used
            // again.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            VrLogger.warn(TAG, "no activity for " + intent);
            return false;
        }
    }
}
