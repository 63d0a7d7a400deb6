/*
 * Bridges service binding events to a VrModeController. On connection it wraps the binder in a
 * Messenger, stores it and requests mode 1; on disconnection it clears the Messenger, so later
 * setVrMode calls are dropped.
 */
package app.vr.gl;

import app.log.VrLogger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

public class VrServiceConnection implements ServiceConnection {
    public final VrModeController controller;

    public VrServiceConnection(VrModeController vrController){
        controller = vrController;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        VrLogger.info("VrModeController", "bindVrService onServiceConnected");
        controller.setMessenger(new Messenger(iBinder));
        controller.setVrMode(1);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        VrLogger.info("VrModeController", "bindVrService onServiceDisconnected");
        controller.setMessenger(null);
    }
}
