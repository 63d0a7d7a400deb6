package com.huawei.vrvirtualscreen.gldrawer.screen.controlbar;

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
 * Screen ControlBar Background, drawn out of ScreenControlBar.
 */
public class ControlBarBackground extends StretchTextureDrawer {
    private static final String TAG = "ControlBarBackground";

    /**
     * Stretch values for the four edges of the nine-patch style texture; the same arrays are used
     * for the default and every resized rectangle.
     */
    private static final float[] FIXED_LENGTH_ARRAY =
            {0.16f, 0.16f, 0.16f, 0.16f};
    private static final float[] FIXED_RATIO_ARRAY =
            {0.5f, 0.5f, 0.5f, 0.5f};

    /**
     * Zero-width placeholder, needed by the super constructor; it is replaced right away by
     * setNewRectInfo with the real width.
     */
    private static final StretchRectInfo DEFAULT_INFO =
            new StretchRectInfo(new RectInfo(new VectorUtil.Point3F(0.0f, 0.25f, 0.0f),
                    new VectorUtil.Point3F(0.0f, 0.25f, 0.0f),
                    new VectorUtil.Point3F(0.0f, -0.25f, 0.0f), new VectorUtil.Point3F(0.0f, -0.25f, 0.0f)),
                    FIXED_LENGTH_ARRAY, FIXED_RATIO_ARRAY);

    private boolean mIsHoldState = false;

    /**
     * the ControlBarBackground Constructor
     *
     * @param context the context info
     * @param width the width of canvas
     * @param tag the drawer tag suffix
     */
    public ControlBarBackground(Context context, float width, String tag) {
        super(TAG + tag, DEFAULT_INFO, null);
        // The rectangle is centred on x = 0 and is always 0.5 tall (y from -0.25 to 0.25); for a
        // width of 3.0 the corners lie at x = -1.5 and 1.5.
        setNewRectInfo(width);
        setBitmap(getBitmap(context));
        setBitmapShowColor(DrawerConstants.BACKGROUND_COLOR);
        // Registered as a static collider so the handle ray can hit the bar; destroy removes the
        // same registration.
        CollisionManager.getInstance().addStaticCollision(this);
    }

    private void setNewRectInfo(float width) {
        StretchRectInfo info =
                new StretchRectInfo(new RectInfo(new VectorUtil.Point3F(-width / 2.0f, 0.25f, 0.0f),
                        new VectorUtil.Point3F(width / 2.0f, 0.25f, 0.0f),
                        new VectorUtil.Point3F(-width / 2.0f, -0.25f, 0.0f),
                        new VectorUtil.Point3F(width / 2.0f, -0.25f, 0.0f)),
                        FIXED_LENGTH_ARRAY, FIXED_RATIO_ARRAY);
        setNewStretchInfo(info);
    }

    public void updateWidth(float width) {
        setNewRectInfo(width);
    }

    private Bitmap getBitmap(Context context) {
        return BitmapLoader.getPicture(context, R.drawable.bg_controlbar);
    }

    @Override
    public int getIntersectionType() {
        // Type 2 while the handle is held down, type 1 otherwise; ControlBar switches this through
        // setHoldState.
        return mIsHoldState ? 2 : 1;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregistered after super.destroy here, whereas HelpButton unregisters first.
        CollisionManager.getInstance().removeStaticCollision(this);
    }

    public void setHoldState(boolean isHoldState) {
        mIsHoldState = isHoldState;
    }
}
