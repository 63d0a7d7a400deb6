package vrapp.framework.common.ui.startup;

import android.content.DialogInterface;

import com.huawei.vrvirtualscreen.main.view.Vr2dStartUpActivity;

/**
 * Help button of the start-up dialog: opens the help for this device.
 */
public class HelpButtonListener implements DialogInterface.OnClickListener {
    private final Vr2dStartUpActivity activity;

    public HelpButtonListener(Vr2dStartUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Neither the dialog nor the button index is used; the help is launched for the stored
        // activity.
        Vr2dStartUpActivity.launchHelpFor(activity);
    }
}
