package app.core.input.handler;

import app.core.input.HandlerRegistry;

import androidx.annotation.NonNull;

import com.huawei.vrbase.HandleEvent;

import java.util.Arrays;

public class KeyComboHandler extends EventHandler {

    public int keyCode;
    public int mask;

    /**
     * This handler tracks the pressing of one key; a press of any combo key ends the tracking.
     * @param keyCode The funcKey to detect
     * @param combo Keys whose press ends a tracked press of the funcKey
     */
    public KeyComboHandler(int keyCode, int... combo) {
        this.keyCode = keyCode;
        // Combo key bits are ORed together; duplicates or zero values leave the mask unchanged.
        Arrays.stream(combo).forEach((f) -> this.mask |= f);
    }

    @Override
    public int handle(@NonNull HandleEvent event) {
        // A press of any combo key ends tracking before the key itself is examined.
        if (isComboKeyPressed(event)) {
            return onRelease();
        }
        // A new press registers the handler; holding returns 10 and a release returns 11, both
        // only while it is registered.
        if (event.isPressing(keyCode) && event.isKeyChanged(keyCode)) {
            return onPressChanged();
        }
        if (event.isPressing(keyCode)) {
            return resultIfHeld(10);
        }
        if (event.isKeyChanged(keyCode)) {
            return resultIfHeld(11);
        }
        // No press and no change unregisters the handler, so a stale registration never survives
        // an idle event.
        return reset();
    }

    public final int reset() {
        HandlerRegistry.unregister(this);
        return -1;
    }

    public final boolean isComboKeyPressed(HandleEvent event) {
        return BaseKeyHandler.hasKeysOutside(mask ^ HandleEvent.KEY_ALL, event);
    }

    public final int onPressChanged() {
        if (HandlerRegistry.register(this)) {
            return 9;
        }
        return -1;
    }

    public final int onRelease() {
        if (HandlerRegistry.isRegistered(this)) {
            HandlerRegistry.unregister(this);
            return 11;
        }
        return -1;
    }

    public final int resultIfHeld(int result) {
        if (HandlerRegistry.isRegistered(this)) {
            return result;
        }
        return -1;
    }

}
