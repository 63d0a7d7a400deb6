package com.huawei.vrbase;

import android.graphics.PointF;

/**
 * Used to describe events produced by handles.
 */
public class HandleEvent {
    /** Key value representing home button event.*/
    public static final int KEY_HOME = 1;

    /** Key value representing back button event.*/
    public static final int KEY_BACK = 1 << 1;

    /** Key value representing confirm button event.*/
    public static final int KEY_CONFIRM = 1 << 2;

    /** Key value representing trigger button event.*/
    public static final int KEY_TRIGGER = 1 << 3;

    /** Key value representing volume up button event.*/
    public static final int KEY_VOLUME_UP = 1 << 4;

    /** Key value representing volume down button event.*/
    public static final int KEY_VOLUME_DOWN = 1 << 5;

    /** Key value representing touch button event.*/
    public static final int KEY_TOUCH = 1 << 6;

    /** Mask covering all key values.*/
    public static final int KEY_ALL = 0x7F;

    public long mKeyStates = 0;

    public long mChangedKeys;

    public PointF mTouchValue = new PointF();

    public long mCreateTime;

    /**
     * Event generated from handle.
     */
    public HandleEvent() {
        // Stored in milliseconds from the monotonic clock, so it only compares with other
        // nanoTime-based values, not wall-clock time.
        mCreateTime = System.nanoTime() / 1000000;
    }

    /**
     * Set bit flag.
     *
     * @param bitMask bit flag
     * @param pressed if bit flag is set
     */
    private void setBit(int bitMask, boolean pressed) {
        // Clear the bit first so that pressed=false resets it and pressed=true sets it, whatever
        // the previous state.
        mKeyStates = mKeyStates & (~bitMask);
        // Example: states 0b0101, mask 0b0100, pressed false gives 0b0001; pressed true gives
        // 0b0101 again.
        mKeyStates |= pressed ? bitMask : 0;
    }

    /**
     * Get keystrokes state.
     *
     * @return keystrokes state
     */
    public long getAllKeyStates() {
        return mKeyStates;
    }

    /**
     * Whether bit flag is set.
     *
     * @param keyMask checked bit flag.
     * @return if bit flag is set
     */
    public boolean isPressing(int keyMask) {
        // With a multi-bit mask this is true when any one of those keys is down, not all of them.
        return (mKeyStates & keyMask) != 0;
    }

    /**
     * Event creation time.
     *
     * @return time of created.
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * Calculates the changed bits relative to the state given.
     *
     * @param oldKeyStates status of comparison
     */
    public void calculateChangeKey(long oldKeyStates) {
        // XOR keeps only the bits that differ, so a key counts as changed on both press and
        // release. Example: old 0b0011, new 0b0110 gives 0b0101.
        mChangedKeys = oldKeyStates ^ mKeyStates;
    }

    /**
     * Whether bit flag values have been modified.
     *
     * @param key checked bit flag
     * @return true if the checked bit flag is changed, otherwise false
     */
    public boolean isKeyChanged(int key) {
        // Only meaningful after calculateChangeKey has run; before that mChangedKeys is zero and
        // every key reads as unchanged.
        return (mChangedKeys & key) != 0;
    }

    /**
     * Set home button state.
     *
     * @param pressed boolean
     */
    public void setHomeState(boolean pressed) {
        setBit(KEY_HOME, pressed);
    }

    /**
     * Set back button state.
     *
     * @param pressed boolean
     */
    public void setBackState(boolean pressed) {
        setBit(KEY_BACK, pressed);
    }

    /**
     * Set confirmed button state.
     *
     * @param pressed boolean
     */
    public void setTouchPadPressState(boolean pressed) {
        setBit(KEY_CONFIRM, pressed);
    }

    /**
     * Set trigger state.
     *
     * @param pressed boolean
     */
    public void setTriggerState(boolean pressed) {
        setBit(KEY_TRIGGER, pressed);
    }

    /**
     * Set volume up button state.
     *
     * @param pressed boolean
     */
    public void setVolumeUpState(boolean pressed) {
        setBit(KEY_VOLUME_UP, pressed);
    }

    /**
     * Set volume down button state.
     *
     * @param pressed boolean
     */
    public void setVolumeDownState(boolean pressed) {
        setBit(KEY_VOLUME_DOWN, pressed);
    }

    /**
     * Set touch pad state.
     *
     * @param pressed boolean
     */
    public void setTouchPadTouchState(boolean pressed) {
        setBit(KEY_TOUCH, pressed);
    }

    /**
     * Set abscissa value of touchpad.
     *
     * @param x x-coordinate
     */
    public void setTouchPadTouchX(float x) {
        mTouchValue.x = x;
    }

    /**
     * Set ordinate value of touchpad.
     *
     * @param y y-coordinate
     */
    public void setTouchPadTouchY(float y) {
        mTouchValue.y = y;
    }

    /**
     * Get touch pad value.
     *
     * @return PointF point of touch
     */
    public PointF getTouchValue() {
        // The live PointF is returned, so callers that modify it change this event's touch value.
        return mTouchValue;
    }

    /**
     * Convert keystrokes state ,changed keys and touchpad value into string format.
     *
     * @return keystrokes state
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Binary output drops leading zeros; bit 0 (home) is the rightmost digit.
        builder.append("Key States(").append(Long.toBinaryString(mKeyStates)).append("), ");
        builder.append("Change Keys(").append(Long.toBinaryString(mChangedKeys)).append("), ");
        builder.append("Touch ").append(mTouchValue);
        builder.append("}");
        return builder.toString();
    }
}
