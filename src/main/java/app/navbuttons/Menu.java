package app.navbuttons;

import app.display3.FeatureManager;
import app.log.LayoutHelper;
import app.log.VrLogger;
import app.render.drawer.GlDrawer;
import app.render.drawer.GroupDrawer;
import app.panel.state.PanelStateListener;
import app.scale.ScaleTable;
import app.vr.screen.state.ScaleState;

import android.content.Context;

import com.huawei.vrbase.data.Matrix4;
import com.huawei.vrbase.data.Vector3;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * A menu in form a group of buttons placed on a shared background
 * <p>
 * extends GroupDrawer
 */
public class Menu extends GroupDrawer implements PanelStateListener {
    private static final String TAG = "Menu";
    // the light button
    public LightButton lightButton;
    public RotationButton rotationButton;
    // sub screen button
    public SubScreenButton subScreenButton;
    // the background for all menu items
    public MenuBack menuBack;
    public static final Matrix4 ROTATION_MATRIX = new Matrix4().rotate(-20.0f, 1, 0, 0);
    public ExitButton exitButton;
    public Context context;

    public Menu(final Context context, final ScaleState state) {
        tag = TAG;
        this.context = context;
        createButtons();
        createExitButton();
        updateLayout(state);
    }

    public final void layoutHorizontally(float width, List<GlDrawer> children) {
        // place the container
        List<float[]> locals = LayoutHelper.horizontalEvenlyLayout(children.size(), width);
        // When the helper returns a different count, the children keep their old placement.
        if (locals.size() != children.size()) {
            VrLogger.warn(TAG, () -> "horizontal layout wrong!");
            return;
        }
        for (int m = 0; m < children.size(); m++) {
            children.get(m).clearLocalChange();
            children.get(m).applyLocalMatrix(locals.get(m));
        }
    }

    public final void updateLayout(final ScaleState state) {
        // Scales by the first scale table entry divided by the scale; the container width is the
        // smaller of width and height times this.
        final float smallScale = 1F / state.getScale() * (Float) ScaleTable.getSmallScales().get(0);
        // containerWidth is the same as the width of MenuBack
        final float containerWidth = (state.getWidth() < state.getHeight() ? state.getWidth() : state.getHeight())
                * smallScale;

        menuBack.resize(containerWidth);

        // place the container
        if (FeatureManager.getInstance().isEmuiSupported()) {
            layoutHorizontally(containerWidth, Arrays.asList(lightButton, rotationButton, subScreenButton));
        } else {
            layoutHorizontally(containerWidth, Arrays.asList(lightButton, rotationButton));
        }
    }

    public final void applyMenuOffset(ScaleState state) {
        Optional.ofNullable(state).ifPresent(scaleState -> {
            // Drops below the panel by half its height, plus the menu back's half height (0.2057)
            // and a further gap of about 0.183.
            float offsetY = scaleState.getHeight() / 2 + 0.2057143f + 0.18285714f;
            final Matrix4 local = new Matrix4()
                    .translate(new Vector3(0, -offsetY, 0));
            clearLocalChange();
            // Rotation goes first, then the downward translation; swapping the order changes where
            // the menu lands.
            applyLocalMatrix(ROTATION_MATRIX.getArray());
            applyLocalMatrix(local.getArray());
        });
    }

    public final void createExitButton() {
        exitButton = new ExitButton(context);
        addChild(exitButton);
    }

    public final void createButtons() {
        // place the background
        menuBack = new MenuBack(context);
        menuBack.setZOrder(Integer.MIN_VALUE);
        addChild(menuBack);

        lightButton = new LightButton(context);
        addChild(lightButton);

        rotationButton = new RotationButton(context);
        addChild(rotationButton);

        if (FeatureManager.getInstance().isEmuiSupported()) {
            subScreenButton = new SubScreenButton(context);
            addChild(subScreenButton);
        }
    }

    public void resetButtons() {
        lightButton.refreshCaption();
        rotationButton.refreshCaption();
        exitButton.refreshCaption();
        // Null when EMUI is not supported.
        Optional.ofNullable(subScreenButton).ifPresent(SubScreenButton::refreshCaption);
    }

    public void setSubScreenEnabled(boolean mainScreen) {
        Optional.ofNullable(subScreenButton)
                .ifPresent(button -> {
                    if (mainScreen) {
                        button.showCreateButton();
                    } else {
                        button.showDestroyButton();
                    }
                });
    }

    @Override
    public void onStateChanged(@NotNull ScaleState state) {
        // Offset before layout; both follow any scale change.
        applyMenuOffset(state);
        updateLayout(state);
    }
}
