package com.huawei.vrvirtualscreen.gldrawer.skybox;

import app.vr.skybox.SkyBox;
import android.content.Context;

import java.util.Optional;

public class SkyBoxManager {
    private static final String TAG = "SkyBoxManager";

    private SkyBox mSkyBox;

    private SkyBoxManager() {

    }

    /**
     * get instance for sky box manager
     *
     * @return SkyBoxManager
     */
    public static SkyBoxManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * create SkyBox if it has not been created yet
     *
     * @param context program context
     * @return SkyBox
     */
    public synchronized SkyBox create(Context context) {
        // Only the first context passed in is used; later calls return the same SkyBox whatever
        // context they pass.
        if (mSkyBox == null) {
            mSkyBox = new SkyBox(context);
        }
        return mSkyBox;
    }

    /**
     * set sky box visibility
     *
     * @param isVisible sky box is active flag
     */
    public synchronized void setSkyBoxVisible(boolean isVisible) {
        // Does nothing until create has run, so a visibility set earlier is not remembered.
        Optional.ofNullable(mSkyBox).ifPresent(skyBox -> skyBox.setVisible(isVisible));
    }

    /**
     * Holder class makes the JVM build the singleton lazily and thread-safely on first getInstance
     * call.
     */
    private static class Instance {
        private static final SkyBoxManager INSTANCE = new SkyBoxManager();
    }
}
