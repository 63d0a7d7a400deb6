package com.huawei.vrvirtualscreen.broadcast.receiver;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import app.vr.gl.VrScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Hw6dofUsbReceiverTest {
    @Test
    public void pluggingInTheHw6dofDeviceEndsTheVrScreen() {
        VrScreen screen = new VrScreen();

        // another device leaves it alone
        screen.activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, VrScreen.usbDevice(0x1234, 0x5678)));
        // Five frames give the receiver time to act.
        VrScreen.frames(5);
        assertFalse(screen.activity.isFinishing());

        // Only the vendor id differs from the device above, so the vendor is what ends the screen.
        screen.activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, VrScreen.usbDevice(0x12D1, 0x5678)));
        VrScreen.waitFor(screen.activity::isFinishing);
    }
}
