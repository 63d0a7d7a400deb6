/*
 * Keeps the state shared by single-key detectors: the key, a mask of that key and the keys allowed
 * alongside it, and the time the current press began, where 0 means no press is tracked.
 */
package app.core.input.handler;

import com.huawei.vrbase.HandleEvent;

import java.util.Arrays;

public abstract class BaseKeyHandler extends EventHandler {
    public int keyCode;
    public int mask;

    public long pressTime;

    static public boolean hasKeysOutside(long mask, HandleEvent event) {
        // mask ^ KEY_ALL keeps only the bits in the low seven that are not in the mask, e.g. mask
        // 0x41 tests 0x3e.
        return (event.getAllKeyStates() & (mask ^ HandleEvent.KEY_ALL)) != 0L;
    }

    public BaseKeyHandler(int keyCode, int... mask) {
        pressTime = 0L;
        this.keyCode = keyCode;
        // The mask starts as the key itself and each extra key is ORed in, so key 0x01 with 0x40
        // gives 0x41.
        this.mask = keyCode;
        Arrays.stream(mask).forEach((f) -> this.mask |= f);
    }

    public void trackPress(HandleEvent event) {
        // Tracking starts only on the event where the key goes down while nothing outside the mask
        // is held.
        if (event.isKeyChanged(keyCode) && event.isPressing(keyCode) && !hasKeysOutside(mask, event)) {
            pressTime = event.getCreateTime();
        }
    }

    public int getMask() {
        return mask;
    }

    public void clearPressTime() {
        pressTime = 0L;
    }

    public int getKey() {
        return keyCode;
    }

    public long getPressTime() {
        return pressTime;
    }
}
