package com.huawei.vrvirtualscreen.main.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.log.VrLogger;

import java.util.Objects;

public class VrModeController {
    /**
     * message code to enter virtual mode
     */
    public static final int MSG_ENTER_VIRTUAL_MODE = 1;

    /**
     * message code to exit virtual mode
     */
    public static final int MSG_EXIT_VIRTUAL_MODE = 2;

    private static final String TAG = "VrModeController";
    private static final String VRSERVICE_PACKAGE = "com.huawei.vrservice";
    private static final String VRSERVICE_CLASS = VRSERVICE_PACKAGE + ".VRSysAppRequestService";

    private ServiceConnection mServiceConnection = null;
    private Messenger mMessenger = null;

    private VrModeController() {
    }

    /**
     * get instance for vr mode controller
     *
     * @return VrModeController
     */
    public static VrModeController getInstance() {
        return VrModeHelperInstance.INSTANCE;
    }

    /**
     * send vr mode message to vr service.
     *
     * @param code vr mode message code
     */
    public void setVrMode(int code) {
        VrLogger.info(TAG, "set vr mode " + code);

        // Messages are dropped, not queued, until the service has connected.
        if (mMessenger == null) {
            VrLogger.error(TAG, () -> "set vr mode " + code + " failed, messenger is null!");
            return;
        }

        try {
            Message msg = Message.obtain();
            msg.what = code;
            mMessenger.send(msg);
        } catch (RemoteException e) {
            VrLogger.error(TAG, () -> "set vr mode error!");
        }
    }

    /**
     * bind to VR service and enter virtual mode once connected.
     * we can confirm vr service is alive via mMessenger != null.
     *
     * @param context application context.
     */
    public void bindVrService(Context context) {
        if (context == null) {
            VrLogger.error(TAG, () -> "context is null bindVRService error!");
            return;
        }
        // A bound connection stays until unbindVrService; binding again would lose it.
        if (mServiceConnection != null) {
            VrLogger.warn(TAG, "vr service already bound.");
            return;
        }

        VrLogger.info(TAG, "bindVrService");
        // create intent
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(VRSERVICE_PACKAGE, VRSERVICE_CLASS);
        intent.setComponent(componentName);

        // connection callback
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                VrLogger.info(TAG, "bindVrService onServiceConnected");
                // The messenger is set before sending so setVrMode sees it; entering virtual mode
                // is sent on every (re)connect.
                mMessenger = new Messenger(service);
                setVrMode(MSG_ENTER_VIRTUAL_MODE);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                VrLogger.info(TAG, "bindVrService onServiceDisconnected");
                // Cleared on disconnect so later setVrMode calls log and return instead of sending
                // to a dead binder.
                mMessenger = null;
            }
        };

        // bind vr service
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * unbind from VR service.
     *
     * @param context application context.
     */
    public void unbindVrService(Context context) {
        if (Objects.isNull(context) || Objects.isNull(mServiceConnection)) {
            VrLogger.warn(TAG, "unbindVrService conditions error.");
            return;
        }

        VrLogger.info(TAG, "unbindVrService");
        context.unbindService(mServiceConnection);
        // Cleared so a second unbind returns early instead of unbinding an unregistered
        // connection.
        mServiceConnection = null;
        mMessenger = null;
    }

    private static class VrModeHelperInstance {
        private static final VrModeController INSTANCE = new VrModeController();
    }
}
