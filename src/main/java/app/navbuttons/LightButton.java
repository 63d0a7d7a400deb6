package app.navbuttons;

import com.huawei.vrvirtualscreen.R;
import app.collision.CollisionManager;
import app.log.BitmapUtil;
import app.log.ClickController;
import app.render.drawer.DrawerDefaults;
import app.render.drawer.GroupDrawer;
import app.render.drawer.StatefulColorDrawer;
import app.render.drawer.TextButton;
import app.vr.skybox.SkyBoxManager;
import app.vr.screen.ScreenManager;
import app.report.event.DualStatusEvent;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

/**
 * the button that switches the light
 * <p>
 * extends GroupDrawer
 * Component0 is a StatefulColorDrawer, the collidable
 */
public class LightButton extends GroupDrawer {
    // the StatefulColorDrawer, the collidable
    public StatefulColorDrawer button;
    // two button backgrounds to apply to the button
    public Bitmap onBitmap;
    public Bitmap offBitmap;
    // the text below the button
    public TextButton caption;
    // a status variable holding whether the light is on or off
    public boolean lightOn = true;

    public LightButton(Context context) {
        tag = "LightButton";
        // Order matters: bitmaps before the button, and the button before the icon, because
        // initCaption reads button focus and turnOn touches both.
        loadBitmaps(context);
        createButton();
        initCaption(context);
        // Starting on also sets the light controller on, whatever its prior state.
        turnOn();
    }

    public final void initCaption(Context context) {
        // the text showing below the button
        caption = new TextButton(tag, context, R.string.light_on);
        // show or hide the text
        caption.setVisible(button.isFocused());
        addChild(caption);
        // place the text
        float[] local = new float[16];
        Matrix.setIdentityM(local, 0);
        // Moves the label below the button, the same offset the sub screen button uses.
        Matrix.translateM(local, 0, 0, -0.30857146f, 0);
        caption.applyLocalMatrix(local);
    }

    public final void loadBitmaps(Context context) {
        onBitmap = BitmapUtil.loadBitmap(context, R.drawable.light_on);
        offBitmap = BitmapUtil.loadBitmap(context, R.drawable.light_off);
    }

    public final void onFocusChanged(boolean focused) {
        // The label shows only while focused and not disabled.
        caption.setVisible(!button.isDisabled() && focused);
    }

    @Override
    public void release() {
        // The button was registered separately in createButton, so it is removed here before the
        // group is released.
        CollisionManager.getInstance().removeCollidable(button);
        super.release();
    }

    public final void createButton() {
        button = new StatefulColorDrawer(tag, DrawerDefaults.defaultQuad, null);
        button.setColors(DrawerDefaults.lightGray, DrawerDefaults.blue, DrawerDefaults.overlayColor);
        button.setClickController(new ClickController(this::onButtonClicked));
        button.setFocusListener(this::onFocusChanged);
        addChild(button);
        CollisionManager.getInstance().addCollidable(button);
    }

    /**
     * react when the LB is clicked
     */
    public final void onButtonClicked() {
        // A disabled button ignores clicks.
        if (button.isDisabled()) {
            return;
        }
        if (lightOn) {
            turnOff();
        } else {
            turnOn();
        }

        // send DualStatusEvent on button clicked
        ScreenManager.getInstance().getAttentionPanel().ifPresent(
                screenPanel -> new DualStatusEvent(
                        ScreenManager.getInstance().isMainPanel(screenPanel), lightOn).report());
    }

    public final void turnOff() {
        // turn off
        SkyBoxManager.getInstance().setSkyBoxVisible(false);
        // switch off the bitmap
        button.setBitmap(onBitmap);
        caption.setTextResource(R.string.light_off);
        // set state
        lightOn = false;
    }

    public final void turnOn() {
        // turn on
        SkyBoxManager.getInstance().setSkyBoxVisible(true);
        // switch on the bitmap
        button.setBitmap(offBitmap);
        caption.setTextResource(R.string.light_on);
        // set state
        lightOn = true;
    }

    public void refreshCaption() {
        caption.refresh();
    }
}
