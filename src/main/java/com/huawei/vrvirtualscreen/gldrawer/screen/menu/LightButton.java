package com.huawei.vrvirtualscreen.gldrawer.screen.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.huawei.vrvirtualscreen.R;
import com.huawei.vrvirtualscreen.collision.CollisionManager;
import com.huawei.vrvirtualscreen.datareporter.reportobject.ReportLightObject;
import com.huawei.vrvirtualscreen.gldrawer.base.Button;
import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants;
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawerGroup;
import com.huawei.vrvirtualscreen.gldrawer.base.Text;
import com.huawei.vrvirtualscreen.gldrawer.screen.ScreenManager;
import com.huawei.vrvirtualscreen.gldrawer.skybox.SkyBoxManager;
import com.huawei.vrvirtualscreen.utils.BitmapLoader;
import com.huawei.vrvirtualscreen.utils.ClickRecorder;

/**
 * View toggling skybox visibility.
 */
public class LightButton extends GlDrawerGroup {
    private static final String TAG = "LightButton";

    private static final int TURN_OFF_TEXT_ID = R.string.close_light;

    private static final int TURN_ON_TEXT_ID = R.string.open_light;

    private Button mButton;

    private Text mText;

    private Bitmap mTurnOnIcon;

    private Bitmap mTurnOffIcon;

    /**
     * Starts true to match the turnOn() call in the constructor; onClick flips between turnOff and
     * turnOn based on this flag.
     */
    private boolean mIsTurnOn = true;

    /**
     * constructor, load pictures, init light button and turn on light.
     *
     * @param context application context
     */
    public LightButton(Context context) {
        mDrawerTag = TAG;
        loadBitmaps(context);
        initButton();
        initText(context);
        // The light starts on, so the skybox is made visible whenever a LightButton is built.
        turnOn();
    }

    private void loadBitmaps(Context context) {
        mTurnOnIcon = BitmapLoader.getPicture(context, R.drawable.ic_turn_on);
        mTurnOffIcon = BitmapLoader.getPicture(context, R.drawable.ic_turn_off);
    }

    private void initButton() {
        mButton = new Button(mDrawerTag, DrawerConstants.MENU_BUTTON_INFO, null);
        mButton.setButtonStateColor(
            DrawerConstants.BUTTON_NORMAL_STATE_COLOR,
            DrawerConstants.BUTTON_HOVER_STATE_COLOR,
            DrawerConstants.BUTTON_DISABLE_STATE_COLOR);
        // The click is wrapped in a ClickRecorder, and onClick still checks the disabled state
        // itself.
        mButton.setClickRecorder(new ClickRecorder(this::onClick));
        mButton.setFocusListener(this::onButtonFocusChanged);
        addChild(mButton);
        // The button is registered for collision here and removed in destroy, so every built
        // instance must be destroyed to leave the collision manager.
        CollisionManager.getInstance().addStaticCollision(mButton);
    }

    private void initText(Context context) {
        // The text starts as the close-light string, matching the on state that turnOn sets right
        // after.
        mText = new Text(mDrawerTag, context, R.string.close_light);
        mText.setActive(mButton.isFocus());
        addChild(mText);
        // Places the label 0.54 below the button centre, the same offset SubScreenButton uses.
        float moveDownDistance = 0.54F;
        float[] moveDownMatrix = new float[16];
        Matrix.setIdentityM(moveDownMatrix, 0);
        Matrix.translateM(moveDownMatrix, 0, 0.0F, -moveDownDistance, 0.0F);
        mText.addLocalMatrixChange(moveDownMatrix);
    }

    /**
     * set disabled state here.
     *
     * @param isDisabled true for disable, false for able.
     */
    public void setDisabled(boolean isDisabled) {
        mButton.setDisabled(isDisabled);
        // The label is hidden even when enabling; it comes back only on the next focus change.
        mText.setActive(false);
    }

    private void onButtonFocusChanged(boolean isFocus) {
        mText.setActive(!mButton.isDisabled() && isFocus);
    }

    private void onClick() {
        if (mButton.isDisabled()) {
            return;
        }

        if (mIsTurnOn) {
            turnOff();
        } else {
            turnOn();
        }

        // The report is sent after the state flip, so it carries the new on or off value, and only
        // when an attention screen exists.
        ScreenManager.getInstance().getAttentionScreen().ifPresent(panel -> {
            ReportLightObject lightObject = new ReportLightObject(
                ScreenManager.getInstance().isMainScreen(panel),
                mIsTurnOn);
            lightObject.report();
        });
    }

    private void turnOff() {
        SkyBoxManager.getInstance().setSkyBoxVisible(false);
        // The icon and text show the action a click will take, not the current state: when off,
        // the turn-on icon and open text.
        mButton.setBitmap(mTurnOnIcon);
        mText.updateString(TURN_ON_TEXT_ID);
        mIsTurnOn = false;
    }

    private void turnOn() {
        SkyBoxManager.getInstance().setSkyBoxVisible(true);
        mButton.setBitmap(mTurnOffIcon);
        mText.updateString(TURN_OFF_TEXT_ID);
        mIsTurnOn = true;
    }

    @Override
    public void destroy() {
        CollisionManager.getInstance().removeStaticCollision(mButton);
        super.destroy();
    }

    /**
     * update strings here.
     */
    public void updateShowingText() {
        mText.updateString();
    }
}
