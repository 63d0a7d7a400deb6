package com.huawei.vrvirtualscreen.vr6dof.hw6dof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import app.vr.gl.VrScreen;

import com.huawei.vrvirtualscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Hw6dofDialogActivityTest {
    private static Hw6dofDialogActivity open() {
        return Robolectric.buildActivity(Hw6dofDialogActivity.class).setup().get();
    }

    /**
     * The device has vendorId with product 1. Only the vendor differs between calls.
     */
    private static void detach(Hw6dofDialogActivity activity, int vendorId) {
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, VrScreen.usbDevice(vendorId, 1)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDialogShowsItsHintAndClosesByButtonDetachOrAppExit() {
        Hw6dofDialogActivity byButton = open();
        // The hint takes the app name as its format argument.
        assertEquals(byButton.getString(R.string.hint_enter_hw6dof_oobe, byButton.getString(R.string.app_name)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(byButton.isFinishing());

        Hw6dofDialogActivity byDetach = open();
        // another device's detach leaves it open
        detach(byDetach, 0x302);
        assertFalse(byDetach.isFinishing());
        // Only a detach with vendor 0x12D1 closes the dialog.
        detach(byDetach, 0x12D1);
        assertTrue(byDetach.isFinishing());

        Hw6dofDialogActivity byExit = open();
        // Granted first, because a broadcast sent with a permission reaches only receivers whose
        // app holds it.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("com.huawei.vrvirtualscreen.PRIVATE_BROADCAST");
        byExit.sendBroadcast(new Intent("action_app_destroy"), "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST");
        ShadowLooper.idleMainLooper();
        assertTrue(byExit.isFinishing());
    }
}
