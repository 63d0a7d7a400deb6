/*
 * Controls the VR mode of an external system service through a bound Messenger. bindVrService
 * binds to a fixed component with a VrServiceConnection, which fills messenger when the service
 * connects; setVrMode then sends the mode as the what field of a Message. One instance is shared
 * through getInstance, and unbindVrService releases the stored connection.
 */
package app.vr.gl;

import app.log.VrLogger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Objects;

public class VrModeController {
    private static final String TAG = "VrModeController";

    public Messenger messenger = null;
    public ServiceConnection connection = null;

    public VrModeController() {
    }

    public static VrModeController getInstance() {
        return InstanceHolder.getInstance();
    }

    public void  setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public void setVrMode(int vrMode) {
        VrLogger.info(TAG, "set vr mode " + vrMode);
        // Before the service connects, or after it disconnects, messenger is null and the mode is
        // dropped with only a log.
        if (messenger == null) {
            VrLogger.error(TAG, () -> "set vr mode " + vrMode + " failed, messenger is null!");
            return;
        }
        try {
            Message msg = Message.obtain();
            msg.what = vrMode;
            messenger.send(msg);
        } catch (RemoteException exception) {
            VrLogger.error(TAG, () -> "set vr mode error!");
        }
    }

    public void bindVrService(Context context) {
        if (context == null) {
            VrLogger.error(TAG, () -> "context is null bindVRService error!");
            return;
        }

        VrLogger.info(TAG, "bindVrService");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.vrservice",
                                              "com.huawei.vrservice.VRSysAppRequestService"));
        // A new connection replaces any earlier one in the field, so unbindVrService releases only
        // the latest.
        connection = new VrServiceConnection(this);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindVrService(Context context) {
        // Without a prior bind, connection is null and nothing is unbound; clearing it after
        // unbinding makes a repeated call log and return.
        if (Objects.isNull(context) || Objects.isNull(connection)) {
            VrLogger.warn(TAG, "unbindVrService conditions error.");
            return;
        }
        VrLogger.info(TAG, "unbindVrService");
        context.unbindService(connection);
        connection =null;
    }

    private static class InstanceHolder {
        public static final VrModeController INSTANCE = new VrModeController();

        public static VrModeController getInstance() {
            return INSTANCE;
        }
    }
}
