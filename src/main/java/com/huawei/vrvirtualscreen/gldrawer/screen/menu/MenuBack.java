package com.huawei.vrvirtualscreen.gldrawer.screen.menu;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.vrvirtualscreen.R;
import com.huawei.vrvirtualscreen.collision.CollisionManager;
import com.huawei.vrvirtualscreen.collision.RectInfo;
import com.huawei.vrvirtualscreen.gldrawer.base.DrawerConstants;
import com.huawei.vrvirtualscreen.gldrawer.base.StretchTextureDrawer;
import com.huawei.vrvirtualscreen.utils.BitmapLoader;
import com.huawei.vrvirtualscreen.utils.VectorUtil;

/**
 * The back of menu bar which can stretch.
 */
public class MenuBack extends StretchTextureDrawer {

    private static final String TAG = "MenuBack";

    /**
     * Stretch parameters passed with each rect; the width changes while these stay fixed.
     */
    private static final float[] FIXED_LENGTH_ARRAY = new float[] {0.375F, 0.375F, 0.375F, 0.375F};

    private static final float[] FIXED_RATIO_ARRAY =
        new float[] {0.42F, 0.42F, 0.5F, 0.5F};

    /**
     * A 3.45 by 0.72 rect centred on the origin, replaced at once by updateWidth in the
     * constructor.
     */
    private static final StretchRectInfo DEFAULT_INFO =
        new StretchRectInfo(
            new RectInfo(
                new VectorUtil.Point3F(-1.725F, 0.36F, 0.0F),
                new VectorUtil.Point3F(1.725F, 0.36F, 0.0F),
                new VectorUtil.Point3F(-1.725F, -0.36F, 0.0F),
                new VectorUtil.Point3F(1.725F, -0.36F, 0.0F)
            ),
            FIXED_LENGTH_ARRAY,
            FIXED_RATIO_ARRAY
        );

    public MenuBack(Context context, float menuBackWidth) {
        super(TAG, DEFAULT_INFO, null);
        updateWidth(menuBackWidth);
        setBitmap(getBitmap(context));
        setBitmapShowColor(DrawerConstants.BACKGROUND_COLOR);
        // The back is a collision target on its own, separate from the buttons placed over it.
        CollisionManager.getInstance().addStaticCollision(this);
    }

    private void updateWidth(float width) {
        // Keeps the 0.72 height and centres the given width on x = 0; a width of 3.0 gives x from
        // -1.5 to 1.5.
        StretchRectInfo info = new StretchRectInfo(
            new RectInfo(
                new VectorUtil.Point3F(-width / 2.0F, 0.36F, 0.0F),
                new VectorUtil.Point3F(width / 2.0F, 0.36F, 0.0F),
                new VectorUtil.Point3F(-width / 2.0F, -0.36F, 0.0F),
                new VectorUtil.Point3F(width / 2.0F, -0.36F, 0.0F)
            ),
            FIXED_LENGTH_ARRAY,
            FIXED_RATIO_ARRAY
        );

        setNewStretchInfo(info);
    }

    private Bitmap getBitmap(Context context) {
        return BitmapLoader.getPicture(context, R.drawable.bg_menubar);
    }
}
