package app.inject;

import android.graphics.PointF;

/**
 * Inject interface for touch or key event
 *
 */
public interface InjectListener {
    /**
     * Handle virtual touchpad operation
     *
     * @param displayId virtual screen id
     * @param point touch coord
     * @param action MotionEvent action: down, move or up
     */
    void dispatchTouch(int displayId, PointF point, int action);

    /**
     * Inject key simulate
     *
     * @param displayId virtual screen id
     * @param keyCode key code
     */
    void injectKey(int displayId, int keyCode);
}
