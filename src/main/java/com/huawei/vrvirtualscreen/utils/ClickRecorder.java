package com.huawei.vrvirtualscreen.utils;

import androidx.annotation.NonNull;

/**
 * click event recoder
 *
 */
public class ClickRecorder {
    private boolean mIsClickDown = false;
    private boolean mIsFocus = false;
    private final OnClickListener mCallback;

    /**
     * constructor
     *
     * @param onClick click callback
     */
    public ClickRecorder(@NonNull OnClickListener onClick) {
        mCallback = onClick;
    }

    /**
     * handle event
     *
     * @param action event type, 9 is confirm down, 11 is confirm up
     */
    public void handleEvent(int action) {
        // Events arriving while unfocused are dropped, so a down outside focus can never complete
        // a click.
        if (!mIsFocus) {
            return;
        }
        switch (action) {
            case 9:
                onConfirmDown();
                break;
            case 11:
                onConfirmUp();
                break;
            default:
                break;
        }
    }

    /**
     * handle change focus
     *
     * @param isFocus is focus
     */
    public void handleFocusChange(boolean isFocus) {
        mIsFocus = isFocus;
        // Losing focus cancels a pending press; a later up after refocus will not fire onClick.
        if (!isFocus) {
            mIsClickDown = false;
        }
    }

    private void onConfirmDown() {
        mIsClickDown = true;
    }

    private void onConfirmUp() {
        // Only an up preceded by a focused down fires, and the flag is cleared first so one press
        // yields one click.
        if (mIsClickDown) {
            mIsClickDown = false;
            // 执行点击事件
            mCallback.onClick();
        }
    }

    /**
     * click callback interface
     *
     */
    public interface OnClickListener {
        /**
         * on click
         */
        void onClick();
    }
}
