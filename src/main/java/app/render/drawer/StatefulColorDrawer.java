package app.render.drawer;

import app.collision.RectInfo;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import java.util.Optional;

public class StatefulColorDrawer extends TextureDrawer {
    public boolean highlighted = false;
    public Color defaultColor = null;
    public Color activeColor = null;
    public Color highlightColor = null;

    public StatefulColorDrawer(String tag, @NonNull RectInfo shape, Bitmap bitmap) {
        super(tag, shape, bitmap);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public final void applyColor() {
        // Highlight wins over the focus, and the focus wins over the default.
        if (highlighted) {
            setColor(highlightColor);
            return;
        }
        if (isFocused()) {
            setColor(activeColor);
            return;
        }
        setColor(defaultColor);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        applyColor();
    }

    public final void setColor(Color c) {
        // A null colour leaves the current show colour as it is, so unset colours are ignored.
        Optional.ofNullable(c).ifPresent(this::setShowColor);
    }

    public void setHighlighted(boolean b) {
        highlighted = b;
        applyColor();
    }

    public void setColors(Color d, Color a, Color h) {
        defaultColor = d;
        activeColor = a;
        highlightColor = h;
        applyColor();
    }
}
