/*
 * Holds one lazily created SkyBox behind a holder-class singleton. getSkyBox creates it with the
 * first context passed and returns that same box afterwards. Visibility changes made before the
 * box exists are ignored. Both methods synchronize on the manager.
 */
package app.vr.skybox;

import android.content.Context;

import java.util.Optional;

public class SkyBoxManager {
    public SkyBox skyBox;

    public static SkyBoxManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public SkyBoxManager(EmptyTag tag) {
        this();
    }

    public SkyBoxManager() {
    }

    public synchronized SkyBox getSkyBox(Context context) {
        if (skyBox == null) {
            skyBox = new SkyBox(context);
        }
        return skyBox;
    }

    public synchronized void setSkyBoxVisible(boolean isVisible) {
        Optional.ofNullable(skyBox).ifPresent(box -> {
            box.setVisible(isVisible);
        });
    }

    private static class SingletonHolder {
        public static final SkyBoxManager INSTANCE = new SkyBoxManager(null);

        public static SkyBoxManager getInstance() {
            return INSTANCE;
        }
    }
}
