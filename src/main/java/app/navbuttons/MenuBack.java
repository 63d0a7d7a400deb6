/*
 * A rounded, textured background quad that the menu buttons sit on. It starts at the default
 * width, loads its bitmap, takes a dark gray show color and registers itself as a collidable.
 * After that, resize rebuilds the rectangle at a new width while the height and both corner arrays
 * stay the same.
 */
package app.navbuttons;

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
 * the MenuBack, the background object that all buttons are put on
 */
public class MenuBack extends StretchTextureDrawer {
    /**
     * Passed, together with RADII_MIXED, to every QuadParams built in this class, so a resize
     * changes only the rectangle's width and never these values.
     */
    public static final float[] RADII_SMALL = {
            0.21428573f, 0.21428573f,
            0.21428573f, 0.21428573f
    };
    public static final float[] RADII_MIXED = {
            0.42f, 0.42f,
            0.5f, 0.5f
    };

    // the background shape shared by each instance
    public static final QuadParams DEFAULT_SHAPE = new QuadParams(
            new RectInfo(
                    new Vec3(-0.9857143f, 0.2057143f, 0),
                    new Vec3(0.9857143f, 0.2057143f, 0),
                    new Vec3(-0.9857143f, -0.2057143f, 0),
                    new Vec3(0.9857143f, -0.2057143f, 0)),
            RADII_SMALL,
            RADII_MIXED
    );

    public MenuBack(final Context context) {
        super("MenuBack", DEFAULT_SHAPE, null);
        // 1.9714286 is twice 0.9857143, so this rebuild gives the same rectangle as DEFAULT_SHAPE
        // until Menu.updateLayout calls resize.
        rebuildShape(1.9714286f);
        setBitmap(loadBitmap(context));
        setShowColor(DrawerDefaults.darkGray);
        CollisionManager.getInstance().addCollidable(this);
    }

    /**
     * Centres the width on x = 0, so a width of 2 puts the corners at x = -1 and x = 1. The height
     * is always 2 × 0.2057143 = 0.4114286, and a width of 0 collapses the quad to a vertical line.
     */
    public final void rebuildShape(float width) {
        QuadParams item = new QuadParams(
                new RectInfo(
                        new Vec3(-width / 2, 0.2057143f, 0),
                        new Vec3(width / 2, 0.2057143f, 0),
                        new Vec3(-width / 2, -0.2057143f, 0),
                        new Vec3(width / 2, -0.2057143f, 0)),
                RADII_SMALL,
                RADII_MIXED);
        setParams(item);
    }

    public void resize(float width) {
        rebuildShape(width);
    }

    public final Bitmap loadBitmap(final Context context) {
        return BitmapUtil.loadBitmap(context, R.drawable.menuback);
    }
}
