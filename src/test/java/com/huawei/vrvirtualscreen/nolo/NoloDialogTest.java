package com.huawei.vrvirtualscreen.nolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.vr.gl.VrScreen;

import com.huawei.vrvirtualscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoloDialogTest {
    private static Intent plug(VrScreen screen, String action, UsbDevice device) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        screen.activity.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        Intent[] started = new Intent[1];
        // A one-element array, since a lambda cannot assign a local. It holds the intent that
        // ended the wait.
        VrScreen.waitFor(() -> (started[0] = application.getNextStartedActivity()) != null);
        return started[0];
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pluggingInAndOutANoloDeviceShowsWhatToDo() {
        VrScreen screen = new VrScreen();
        // Drops starts left by building the screen, so the first one read is caused by the attach.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        UsbDevice nolo = VrScreen.usbDevice(0x302, 0x483);

        Intent attached = plug(screen, UsbManager.ACTION_USB_DEVICE_ATTACHED, nolo);
        assertEquals(NoloDialogActivity.class.getName(), attached.getComponent().getClassName());
        ActivityController<NoloDialogActivity> dialog =
                Robolectric.buildActivity(NoloDialogActivity.class, attached).setup();
        assertEquals(dialog.get().getString(R.string.msg_exit_no_nolo_permission_attached), message());

        Intent detached = plug(screen, UsbManager.ACTION_USB_DEVICE_DETACHED, nolo);
        // Pause, newIntent and resume deliver the detach to the running dialog, which must switch
        // its message rather than open a second one.
        dialog.pause().newIntent(detached).resume();
        assertEquals(dialog.get().getString(R.string.msg_exit_no_nolo_permission_detached), message());

        // another device opens nothing
        screen.activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, VrScreen.usbDevice(0x1234, 0x5678)));
        // No start is expected here, so there is nothing to wait for. Frames pass before checking
        // that none came.
        VrScreen.frames(5);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button must close the dialog activity.
        assertTrue(dialog.get().isFinishing());
    }
}
