package app.core.input.handler;

import app.log.VrLogger;

import androidx.annotation.NonNull;

import com.huawei.vrbase.HandleEvent;

public class ShortPressEventHandler extends BaseKeyHandler {

    private static final long shortPressTime = 1000L;

    /**
     * This handler detects the short pressing of a keyCode.
     * @param keyCode The keyCode to detect
     * @param mask Mask that leaves out other keyCode, presses of which will interrupt a short pressing.
     */
    public ShortPressEventHandler(int keyCode, int... mask) {
        super(keyCode, mask);
    }

    @Override
    public int handle(@NonNull HandleEvent event) {
        if (getPressTime() == 0) {
            trackPress(event);
            return -1;
        }
        if (event.isKeyChanged(getKey()) && event.isPressing(getKey())) {
            VrLogger.error("ShortPressEventHandler", "key " + getKey() + ", down repeat");
        } else if (event.isPressing(getKey()) && hasKeysOutside(getMask(), event)) {
            clearPressTime();
        } else if (event.isKeyChanged(getKey())) {
            long pressTime = getPressTime();
            clearPressTime();
            // Released under 1000 ms after the press gives 0; releasing at 1000 ms or later gives
            // -1.
            if (event.getCreateTime() - pressTime < shortPressTime) {
                return 0;
            }
        }
        return -1;
    }
}
