/*
 * A control-bar icon button that, when clicked, starts the user guide on a stored display id. If
 * ScreenManager has an attention panel, it then reports a SwitchEvent saying whether that panel is
 * the main one. The button registers itself as a collidable on construction and removes itself in
 * release, before the parent's release runs.
 */
package app.screen.control;

import com.huawei.vrvirtualscreen.R;
import app.collision.CollisionManager;
import app.display.launcher.DisplayLauncher;
import app.log.BitmapUtil;
import app.log.ClickController;
import app.render.drawer.DrawerDefaults;
import app.render.drawer.StatefulColorDrawer;
import app.vr.screen.ScreenManager;
import app.report.event.SwitchEvent;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * the HelpButton inside the ControlBar
 */
public class HelpButton extends StatefulColorDrawer {
    private static final String TAG = "HelpButton";
    public Bitmap icon;
    /**
     * Stays 0 until ScreenControlBar.bindScreenPanel passes a non-null panel's display id through
     * setDisplayId.
     */
    public int displayId = 0;
    public Context context;

    public HelpButton(Context context) {
        super(TAG, DrawerDefaults.defaultQuad, null);
        this.context = context;
        loadIcon(context);
        // loadIcon has to run first, because icon is null until it does.
        setBitmap(icon);
        setColors(DrawerDefaults.lightGray, DrawerDefaults.blue, DrawerDefaults.overlayColor);
        // Unlike the nav buttons, the click path to openHelp has no disabled check.
        setClickController(new ClickController(this::openHelp));
        CollisionManager.getInstance().addCollidable(this);
    }

    public final void openHelp() {
        // The guide opens on the display last set by setDisplayId, 0 by default.
        DisplayLauncher.startUserGuide(context, TAG, displayId);
        // trigger a SwitchEvent
        ScreenManager.getInstance().getAttentionPanel().ifPresent(
                screenPanel -> new SwitchEvent(ScreenManager.getInstance().isMainPanel(screenPanel)).report());
    }

    public final void loadIcon(Context context) {
        icon = BitmapUtil.loadBitmap(context, R.drawable.help);
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    @Override
    public void release() {
        CollisionManager.getInstance().removeCollidable(this);
        super.release();
    }
}
