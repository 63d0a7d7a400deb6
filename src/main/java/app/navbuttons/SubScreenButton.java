/*
 * A create/destroy toggle for the sub screen, built from a colored button and a caption placed
 * below it. In create mode the button shows onBitmap and, when clicked, schedules a virtual
 * display. In destroy mode it shows offBitmap, schedules the display's dismissal and switches back
 * to the main screen. Menu.setSubScreenEnabled picks the mode, and a ScreenManager listener feeds
 * subScreenShown. Every mode or flag change ends in refreshButtonState, which sets the disabled
 * state and then the caption's visibility.
 */
package app.navbuttons;

import com.huawei.vrvirtualscreen.R;
import app.collision.CollisionManager;
import app.display2.AppDisplayManager;
import app.display.launcher.TaskScheduler;
import app.log.BitmapUtil;
import app.log.ClickController;
import app.log.VrLogger;
import app.render.drawer.DrawerDefaults;
import app.render.drawer.GroupDrawer;
import app.render.drawer.StatefulColorDrawer;
import app.render.drawer.TextButton;
import app.vr.screen.ScreenManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import kotlin.Unit;

public class SubScreenButton extends GroupDrawer {
    public StatefulColorDrawer button;
    public TextButton caption;
    public Bitmap onBitmap;
    public Bitmap offBitmap;
    public Context context;
    /**
     * Holds the last value pushed by the ScreenManager listener and stays false until the first
     * callback arrives.
     */
    public boolean subScreenShown = false;
    public boolean pendingEnabled = false;
    /**
     * Chooses which disabling rule refreshButtonState applies.
     */
    public boolean showCreateMode = true;
    /**
     * Both controllers are built once and swapped onto the button by mode, so switching modes
     * never creates new ones.
     */
    public ClickController createClickAction = new ClickController(this::onCreateClicked);
    public ClickController destroyClickAction = new ClickController(this::onDestroyClicked);

    public SubScreenButton(final Context context) {
        tag = "SubScreenButton";
        this.context = context;
        loadBitmaps(context);
        createButton();
        createCaption(context);
        // Sub screen changes from the screen manager rerun the disabled-state logic.
        ScreenManager.getInstance().addListener(shown -> {
            // The flag must be stored before refreshButtonState runs, because that method reads
            // it.
            subScreenShown = shown;
            refreshButtonState();
        });
        // Needs button and caption to exist already, so it must stay after createButton and
        // createCaption.
        applyCreateState();
    }

    public final void loadBitmaps(final Context context) {
        onBitmap = BitmapUtil.loadBitmap(context, R.drawable.create_screen);
        offBitmap = BitmapUtil.loadBitmap(context, R.drawable.destroy_screen);
    }

    public final void onFocusChanged(boolean focused) {
        updateCaptionState();
    }

    @Override
    public void release() {
        super.release();
        CollisionManager.getInstance().removeCollidable(button);
    }

    public void showCreateButton() {
        applyCreateState();
    }

    /**
     * The mirror of applyCreateState. It swaps the bitmap, click controller and text, then
     * re-evaluates the disabled state under the destroy rule.
     */
    public void showDestroyButton() {
        button.setBitmap(offBitmap);
        button.setClickController(destroyClickAction);
        caption.setTextResource(R.string.destroy_screen);
        showCreateMode = false;
        refreshButtonState();
    }

    public final void createVirtualScreen() {
        // Runs through TaskScheduler rather than inline. The result is only logged, and the lambda
        // returns Unit.INSTANCE because it is a Kotlin function.
        TaskScheduler.launchDelayed(scope -> {
            boolean created = AppDisplayManager.getInstance().createVirtualDisplay(context);
            VrLogger.info(tag, "create virtual screen " + (created ? "success." : "failed."));
            return Unit.INSTANCE;
        });
    }

    public final void dismissSubScreen() {
        TaskScheduler.launchOnDispatcher(scope -> {
            VrLogger.info(tag, "dismiss sub screen.");
            ScreenManager.getInstance().switchToMainScreen();
            return Unit.INSTANCE;
        });
    }

    public final void destroyVirtualScreen() {
        TaskScheduler.launchDelayed(scope -> {
            VrLogger.info(tag, "destroy virtual screen.");
            AppDisplayManager.getInstance().dismissVirtualDisplay(context);
            return Unit.INSTANCE;
        });
    }

    public final void createButton() {
        button = new StatefulColorDrawer(tag, DrawerDefaults.defaultQuad, null);
        button.setColors(DrawerDefaults.lightGray, DrawerDefaults.blue, DrawerDefaults.overlayColor);
        button.setFocusListener(this::onFocusChanged);
        addChild(button);
        CollisionManager.getInstance().addCollidable(button);
    }

    public final void onCreateClicked() {
        if (button.isDisabled()) {
            return;
        }
        VrLogger.info(tag, "on sub screen creator button click");
        createVirtualScreen();
    }

    /**
     * Like onCreateClicked, this returns early when the button is disabled. Otherwise it schedules
     * both the display dismissal and the switch to the main screen as separate tasks.
     */
    public final void onDestroyClicked() {
        if (button.isDisabled()) {
            return;
        }
        VrLogger.info(tag, "on sub screen destroyer button click");
        destroyVirtualScreen();
        dismissSubScreen();
    }

    public final void applyCreateState() {
        button.setBitmap(onBitmap);
        button.setClickController(createClickAction);
        caption.setTextResource(R.string.create_screen);
        showCreateMode = true;
        refreshButtonState();
    }

    /**
     * For example, with subScreenShown true and pendingEnabled false, create mode disables the
     * button while destroy mode leaves it enabled. pendingEnabled disables the button in both
     * modes.
     */
    public final void refreshButtonState() {
        if (showCreateMode) {
            button.setDisabled(subScreenShown || pendingEnabled);
        } else {
            button.setDisabled(pendingEnabled);
        }
        updateCaptionState();
    }

    public void refreshCaption() {
        caption.refresh();
    }

    /**
     * The caption shows only when the button is enabled and focused, so disabling a focused button
     * hides its text at once.
     */
    public final void updateCaptionState() {
        caption.setVisible(!button.isDisabled() && button.isFocused());
    }

    public final void createCaption(final Context context) {
        //根据当前文本标题创建按钮图标
        caption = new TextButton(tag, context, R.string.create_screen);
        // This visibility check uses focus only. The constructor's later applyCreateState call
        // runs updateCaptionState and applies the disabled check as well.
        caption.setVisible(button.isFocused());
        addChild(caption);
        // place the text
        float[] local = new float[16];
        Matrix.setIdentityM(local, 0);
        // Moves the caption 0.30857146 below the button's centre, the same offset LightButton
        // uses.
        Matrix.translateM(local, 0, 0, -0.30857146f, 0);
        caption.applyLocalMatrix(local);
    }
}
