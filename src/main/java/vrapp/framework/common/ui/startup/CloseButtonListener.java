package vrapp.framework.common.ui.startup;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Close button of the start-up dialog: closes the dialog and the screen.
 */
public class CloseButtonListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public CloseButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, then the activity finishes; the button index is not used.
        dialog.dismiss();
        activity.finish();
    }
}
