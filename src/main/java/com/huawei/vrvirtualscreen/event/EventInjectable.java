package com.huawei.vrvirtualscreen.event;

import android.content.Context;

/**
 * Inject interface for touch or key event
 *
 */
public interface EventInjectable {
    /**
     * Handle virtual touchpad down operation
     *
     * @param context current context
     * @param displayId virtual screen id
     * @param x touch x coord
     * @param y touch y coord
     */
    void simulateTouchDown(Context context, int displayId, float x, float y);

    /**
     * Handle virtual touchpad move operation
     *
     * @param context current context
     * @param displayId virtual screen id
     * @param x touch x coord
     * @param y touch y coord
     */
    void simulateTouchMove(Context context, int displayId, float x, float y);

    /**
     * Handle virtual touchpad up operation
     *
     * @param context current context
     * @param displayId virtual screen id
     * @param x touch x coord
     * @param y touch y coord
     */
    void simulateTouchUp(Context context, int displayId, float x, float y);

    /**
     * Inject key simulate
     *
     * @param context current context
     * @param displayId virtual screen id
     * @param keyCode key code
     */
    void simulateKeyDownUp(Context context, int displayId, int keyCode);
}
