package com.huawei.vrvirtualscreen.gldrawer.base;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.huawei.vrvirtualscreen.collision.RectInfo;

import java.util.Optional;

/**
 * 按钮
 *
 */
public class Button extends TextureDrawer {
    /**
     * 按钮禁用状态，默认为激活状态
     */
    protected boolean mIsDisabled = false;

    /**
     * 按钮的普通状态、包含获得焦点状态、禁用状态的三种颜色
     */
    private Color mNormalShowColor = null;
    private Color mHoverShowColor = null;
    private Color mDisableShowColor = null;

    public Button(String logTag, @NonNull RectInfo rectInfo, Bitmap bitmap) {
        super(logTag, rectInfo, bitmap);
    }

    @Override
    public void onFocusChange(boolean isFocus) {
        super.onFocusChange(isFocus);
        // Runs after super so isFocus() already reflects the new focus state when the color is
        // picked.
        updateButtonColor();
    }

    /**
     * 设置按钮三种状态的颜色，包含普通状态、焦点状态、禁用状态
     */
    public void setButtonStateColor(Color normalColor, Color hoverColor, Color disableColor) {
        mNormalShowColor = normalColor;
        mHoverShowColor = hoverColor;
        mDisableShowColor = disableColor;
        updateButtonColor();
    }

    /**
     * 设置按钮的禁用状态
     *
     * @param isDisabled true:按钮禁用; false:按钮不禁用
     */
    public void setDisabled(boolean isDisabled) {
        mIsDisabled = isDisabled;
        updateButtonColor();
    }

    /**
     * 按钮的禁用状态
     *
     * @return true:按钮禁用; false:按钮不禁用
     */
    public boolean isDisabled() {
        return mIsDisabled;
    }

    /**
     * 按钮的色值，由其它相关状态决定用哪种色值
     */
    private void updateButtonColor() {
        // Disabled wins over focus, so a disabled button keeps its disabled color even while
        // hovered; focus only matters when enabled.
        if (mIsDisabled) {
            setColor(mDisableShowColor);
        } else if (isFocus()) {
            setColor(mHoverShowColor);
        } else {
            setColor(mNormalShowColor);
        }
    }

    private void setColor(Color color) {
        // A null color leaves the current bitmap color unchanged, so colors set before
        // setButtonStateColor is called are never cleared.
        Optional.ofNullable(color).ifPresent(this::setBitmapShowColor);
    }
}
