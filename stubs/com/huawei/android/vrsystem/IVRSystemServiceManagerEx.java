/*
 * Stand-in for the VR system service (com.huawei.android.vrsystem.IVRSystemServiceManagerEx):
 * VR mode, registered listeners that a caller can call back, and VR displays created as real
 * virtual displays through DisplayManager.
 */
package com.huawei.android.vrsystem;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.vrsystem.IVRListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IVRSystemServiceManagerEx {
    private static final String TAG = "IVRSystemServiceManagerEx";
    private static final Map<String, VirtualDisplay> DISPLAYS = new ConcurrentHashMap<>();
    private static final List<IVRListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile boolean vrMode;

    private IVRSystemServiceManagerEx() {
    }

    public static IVRSystemServiceManagerEx create(Context context) {
        return new IVRSystemServiceManagerEx();
    }

    public static void setVRMode(boolean enabled) {
        vrMode = enabled;
        callback("onModeChanged", enabled);
    }

    public boolean isVRMode() {
        return vrMode;
    }

    public void registerExpandListener(Context context, IVRListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public void unregisterExpandListener(Context context, IVRListener listener) {
        LISTENERS.remove(listener);
    }

    /** Delivers a callback to every registered listener, as the VR service does. */
    public static void callback(String callback, Object... args) {
        for (IVRListener listener : LISTENERS) {
            listener.onCallback(callback, new ArrayList<>(Arrays.asList(args)));
        }
    }

    /** params: width, height, density dpi. */
    public static boolean createVrDisplay(String name, int[] params, Context context) {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        if (displayManager == null || params == null || params.length < 3 || DISPLAYS.containsKey(name)) {
            return false;
        }
        VirtualDisplay display = displayManager.createVirtualDisplay(name, params[0], params[1], params[2],
                null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
        if (display == null) {
            return false;
        }
        Log.i(TAG, "created VR display " + name + " as display " + display.getDisplay().getDisplayId());
        DISPLAYS.put(name, display);
        return true;
    }

    public static void destroyVrDisplay(String name, Context context) {
        VirtualDisplay display = DISPLAYS.remove(name);
        if (display != null) {
            Log.i(TAG, "destroyed VR display " + name);
            display.release();
        }
    }

    public static void destroyAllVrDisplay(Context context) {
        Iterator<String> names = DISPLAYS.keySet().iterator();
        while (names.hasNext()) {
            destroyVrDisplay(names.next(), context);
        }
    }
}
