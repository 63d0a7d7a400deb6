package com.huawei.vrvirtualscreen.gldrawer.screen.controlbar;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.vrvirtualscreen.R;
import com.huawei.vrvirtualscreen.collision.CollisionManager;
import com.huawei.vrvirtualscreen.datareporter.reportobject.ReportHelpObject;
import com.huawei.vrvirtualscreen.gldrawer.base.Button;
import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.task.open.CommonAppTasks;
import com.huawei.vrvirtualscreen.utils.BitmapLoader;
import com.huawei.vrvirtualscreen.utils.ClickRecorder;

/**
 * Screen ControlBar HelpButton, drawn out of ControlBar.
 */
public class HelpButton extends Button {
    private static final String TAG = "HelpButton";

    private Bitmap mHelpIcon;

    private Context mContext;
    /**
     * Stays 0 until setShownDisplayId is called with the panel's target display.
     */
    private int mHelpShownDisplayId = 0;

    /**
     * HelpButton constructor.
     *
     * @param context the context info
     */
    public HelpButton(Context context) {
        super(TAG, DrawerConstants.MENU_BUTTON_INFO, null);
        mContext = context;
        loadIcon(context);
        setBitmap(mHelpIcon);
        setButtonStateColor(DrawerConstants.BUTTON_NORMAL_STATE_COLOR,
                DrawerConstants.BUTTON_HOVER_STATE_COLOR, DrawerConstants.BUTTON_DISABLE_STATE_COLOR);
        // Clicks go through a ClickRecorder that calls onClick.
        setClickRecorder(new ClickRecorder(this::onClick));
        CollisionManager.getInstance().addStaticCollision(this);
    }

    private void loadIcon(Context context) {
        mHelpIcon = BitmapLoader.getPicture(context, R.drawable.ic_help);
    }

    private void onClick() {
        // The user guide opens on the display last set through setShownDisplayId.
        CommonAppTasks.showUserGuideActivity(mContext, TAG, mHelpShownDisplayId);

        // The report is sent only when an attention screen is present; the guide is shown either
        // way.
        ScreenManager.getInstance().getAttentionScreen().ifPresent(panel -> {
            boolean isMainScreen = ScreenManager.getInstance().isMainScreen(panel);
            ReportHelpObject helpObj = new ReportHelpObject(isMainScreen);
            helpObj.report();
        });
    }

    public void setShownDisplayId(int displayId) {
        mHelpShownDisplayId = displayId;
    }

    @Override
    public void destroy() {
        // The collider is removed before the base teardown, so no collision reaches a half
        // destroyed button.
        CollisionManager.getInstance().removeStaticCollision(this);
        super.destroy();
    }
}
