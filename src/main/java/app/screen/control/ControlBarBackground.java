package app.screen.control;

import com.huawei.vrvirtualscreen.R;
import app.collision.CollisionManager;
import app.collision.RectInfo;
import app.log.BitmapUtil;
import app.log.VectorUtil.Vec3;
import app.render.drawer.DrawerDefaults;
import app.render.drawer.StretchTextureDrawer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * the ControlBar's background
 * the background is the target in any collision check
 * the intersection of the background represent the hitting point
 */
public class ControlBarBackground extends StretchTextureDrawer {
    /**
     * Two corner radius sets handed to the stretched quad with the bar's shape.
     */
    public static final float[] CORNER_SMALL = {
            0.09142857f, 0.09142857f,
            0.09142857f, 0.09142857f
    };
    public static final float[] CORNER_LARGE = {
            0.5f, 0.5f,
            0.5f, 0.5f
    };
    // a shape template
    public static final QuadParams DEFAULT_SHAPE = new QuadParams(
            new RectInfo(
                    new Vec3(0, 0.14285715f, 0),
                    new Vec3(0, 0.14285715f, 0),
                    new Vec3(0, -0.14285715f, 0),
                    new Vec3(0, -0.14285715f, 0)
            ),
            CORNER_SMALL, CORNER_LARGE);
    // true while the handle is held
    public boolean held = false;

    /**
     * @param context the context
     * @param width   expected width for ControlBarBackground
     * @param tag     tag for need differentiate multiple background
     */
    public ControlBarBackground(Context context, float width, String tag) {
        super("ControlBarBackground" + tag, DEFAULT_SHAPE, null);
        // Width is centred on the origin with a fixed half height of about 0.142857; a width of 2
        // gives x from -1 to 1.
        rebuildShape(width);
        setBitmap(loadBitmap(context));
        setShowColor(DrawerDefaults.darkGray);
        // Registered on creation and removed in release, so every instance must be released to
        // leave collision checks.
        CollisionManager.getInstance().addCollidable(this);
    }

    public final void rebuildShape(float width) {
        QuadParams shape = new QuadParams(
                new RectInfo(
                        new Vec3(-width / 2, 0.14285715f, 0),
                        new Vec3(width / 2, 0.14285715f, 0),
                        new Vec3(-width / 2, -0.14285715f, 0),
                        new Vec3(width / 2, -0.14285715f, 0)
                ),
                CORNER_SMALL, CORNER_LARGE
        );
        setParams(shape);
    }

    public void resize(float width) {
        rebuildShape(width);
    }

    public void setHeld(boolean held) {
        this.held = held;
    }

    @Override
    public void release() {
        super.release();
        CollisionManager.getInstance().removeCollidable(this);
    }

    // higher priority while the handle is held
    @Override
    public int getPriority() {
        // Priority 2 while held, so the bar keeps winning collision tests during a drag.
        return held ? 2 : 1;
    }

    public final Bitmap loadBitmap(Context context) {
        return BitmapUtil.loadBitmap(context, R.drawable.controlbar_main);
    }
}
