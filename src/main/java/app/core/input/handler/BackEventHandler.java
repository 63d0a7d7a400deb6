/*
 * Turns presses of the back key into codes: 12 for a short press, 3 for a long press and -1
 * otherwise. Both detectors see every event so their state stays current, and the short press is
 * checked first.
 */
package app.core.input.handler;

import app.log.VrLogger;

import androidx.annotation.NonNull;

import com.huawei.vrbase.HandleEvent;

public class BackEventHandler extends EventHandler {

    public ShortPressEventHandler shortPressHandler = new ShortPressEventHandler(
            HandleEvent.KEY_BACK, HandleEvent.KEY_TOUCH);
    /**
     * Fires once the key has been held for 1000 ms; with one repeat allowed it then resets, and
     * stays idle until the key is pressed again.
     */
    public LongPressEventHandler longPressHandler = new LongPressEventHandler(
            HandleEvent.KEY_BACK, 1000L, 1000L, 1, HandleEvent.KEY_TOUCH);

    @Override
    public int handle(@NonNull HandleEvent event) {
        int shortPress = shortPressHandler.handle(event);
        int longPress = longPressHandler.handle(event);
        int toReturn = -1;
        if (shortPress == 0) {
            VrLogger.info("BackEventHandler", "back short pressed");
            toReturn = 12;
        } else if (longPress == 0) {
            VrLogger.info("BackEventHandler", "back long pressed");
            toReturn = 3;
        }
        return toReturn;
    }
}
