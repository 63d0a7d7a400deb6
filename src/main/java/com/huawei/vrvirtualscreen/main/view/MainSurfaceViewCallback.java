package com.huawei.vrvirtualscreen.main.view;

import android.content.Context;
import android.view.SurfaceHolder;

import com.huawei.vrvirtualscreen.GlToJniLib;
import com.huawei.vrvirtualscreen.manager.FeatureSwitchManager;

public class MainSurfaceViewCallback implements SurfaceHolder.Callback {
    private Context mContext;

    public MainSurfaceViewCallback(Context context) {
        mContext = context;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Native GL setup happens on every surface creation, using the feature switches read once
        // when FeatureSwitchManager was first built.
        GlToJniLib.init(mContext,
                holder.getSurface(),
                FeatureSwitchManager.getInstance().isRenderWithSingleEye(),
                FeatureSwitchManager.getInstance().getRenderFps(),
                FeatureSwitchManager.getInstance().getRenderResolution());
    }

    /**
     * Size and destruction are not forwarded to the native side.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
