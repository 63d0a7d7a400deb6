package app.display;

import app.log.VrLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.vrvirtualscreen.appdisplay.AppDisplayActivity;

public class DisplayDestroyReceiver extends BroadcastReceiver {
    public final AppDisplayActivity activity;

    public DisplayDestroyReceiver(AppDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The sub display going away and the app exiting both finish the activity; other actions
        // reaching this receiver are ignored.
        if ("action_destroy_sub_display".equals(intent.getAction())
                || "action_app_destroy".equals(intent.getAction())) {
            VrLogger.info("AppDisplayActivity", "Display destroy, finish activity.");
            this.activity.finish();
        }
    }
}
