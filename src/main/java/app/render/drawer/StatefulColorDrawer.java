/*
 * Texture drawer that picks one of three colors from its disabled and focused flags. Every setter
 * that changes focus, the disabled flag or the colors applies the result at once.
 */
package app.render.drawer;

import app.collision.RectInfo;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import java.util.Optional;

public class StatefulColorDrawer extends TextureDrawer {
    public boolean disabled = false;
    public Color defaultColor = null;
    public Color hoverColor = null;
    public Color disabledColor = null;

    public StatefulColorDrawer(String tag, @NonNull RectInfo shape, Bitmap bitmap) {
        super(tag, shape, bitmap);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public final void applyColor() {
        // Disabled wins over the focus, and the focus wins over the default.
        if (disabled) {
            setColor(disabledColor);
            return;
        }
        if (isFocused()) {
            setColor(hoverColor);
            return;
        }
        setColor(defaultColor);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        applyColor();
    }

    /**
     * A null color is skipped rather than passed to setShowColor, so the color shown before stays.
     */
    public final void setColor(Color c) {
        Optional.ofNullable(c).ifPresent(this::setShowColor);
    }

    public void setDisabled(boolean b) {
        disabled = b;
        applyColor();
    }

    /**
     * For example, setColors(white, blue, lightGray) on an enabled, focused drawer shows blue at
     * once.
     */
    public void setColors(Color defaultColor, Color hoverColor, Color disabledColor) {
        this.defaultColor = defaultColor;
        this.hoverColor = hoverColor;
        this.disabledColor = disabledColor;
        applyColor();
    }
}
