package app.core.input.handler;

import app.log.VrLogger;

import androidx.annotation.NonNull;

import com.huawei.vrbase.HandleEvent;

public class LongPressEventHandler extends BaseKeyHandler {

    public long firstRepeatDelay;
    public long repeatInterval;
    public long maxRepeats;

    public long lastRepeatTime;
    public int repeatCount;

    /**
     * This handler detects the long pressing of a keyCode.
     * @param keyCode The keyCode to detect
     * @param firstRepeatDelay After how much time since the keyCode is pressed, the first repeat
     *                         should occur.
     * @param repeatInterval After the first repeat, every this time a repeat should occur.
     * @param maxRepeats How many times a repeat should be checked to be generated, excess repeats
     *                   are neglected.
     * @param mask Mask that leaves out other keyCode, presses of which will interrupt a repeat
     *             recording.
     */
    public LongPressEventHandler(int keyCode, long firstRepeatDelay, long repeatInterval, int maxRepeats,
                                 int... mask) {
        super(keyCode, mask);
        this.firstRepeatDelay = firstRepeatDelay;
        this.repeatInterval = repeatInterval;
        this.maxRepeats = maxRepeats;
        resetRepeat();
    }

    @Override
    public int handle(@NonNull HandleEvent event) {
        // A press time of 0 means no press is being tracked, so the event can only start tracking
        // and cannot repeat.
        if (getPressTime() == 0) {
            trackPress(event);
            return -1;
        }
        // A new press while a press is already being tracked is logged only and keeps the original
        // press time.
        if (event.isKeyChanged(getKey()) && event.isPressing(getKey())) {
            VrLogger.error("LongPressEventHandler", () -> "key " +
                    getKey() + ", down repeat");
        } else if (event.isKeyChanged(getKey())) {
            resetRepeat();
        } else {
            return checkRepeat(event);
        }
        return -1;
    }

    public final int checkRepeat(HandleEvent event) {
        // Any other key outside the mask being held cancels the whole long press.
        if (BaseKeyHandler.hasKeysOutside(getMask(), event)) {
            resetRepeat();
            return -1;
        }
        long currentTime = event.getCreateTime();
        // The first repeat is measured from the press time; later repeats are measured from the
        // previous repeat.
        if (repeatCount == 0) {
            // not repeated yet
            if (currentTime - getPressTime() >= firstRepeatDelay) {
                // should start repeat
                repeatCount++;
                // Reaching maxRepeats clears the press time, so with maxRepeats 1 a long press
                // fires once per hold.
                if (repeatCount == maxRepeats) {
                    resetRepeat();
                }
                lastRepeatTime = currentTime;
                return 0;
            }
        } else {
            // already repeated before
            if (currentTime - lastRepeatTime >= repeatInterval) {
                // should repeat again
                lastRepeatTime = currentTime;
                repeatCount++;
                if (repeatCount == maxRepeats) {
                    resetRepeat();
                }
                return 0;
            }
        }
        return -1;
    }

    public final void resetRepeat() {
        clearPressTime();
        lastRepeatTime = 0L;
        repeatCount = 0;
    }
}
