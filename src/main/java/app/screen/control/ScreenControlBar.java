package app.screen.control;

import app.collision.CollisionResult;
import app.collision.Provider;
import app.collision.RectInfo;
import app.handle.listener.IntersectionSource;
import app.log.LayoutHelper;
import app.log.VectorUtil;
import app.log.VectorUtil.Vec3;
import app.log.VrLogger;
import app.render.drawer.GroupDrawer;
import app.vr.screen.ScreenManager;
import app.panel.state.PanelStateListener;
import app.panel.state.Screen;
import app.vr.screen.state.ScaleState;
import app.report.event.FloatAngleEvent;

import android.content.Context;
import android.opengl.Matrix;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * The bar widget above Screen window.
 */
public class ScreenControlBar extends GroupDrawer implements PanelStateListener, IntersectionSource {
    public ControlBarBackground background;
    public Screen screenPanel; // the screen whose attached to the bar
    public HelpButton helpButton;
    public ScaleButton scaleButton;
    public boolean handleHeld = false;
    public CollisionResult lastTarget = null;
    public Context context;

    /**
     * Builds the children before laying them out, since layoutChildren and applyOffsetMatrix
     * dereference background, helpButton and scaleButton.
     */
    public ScreenControlBar(final Context context, final ScaleState scaleState, String tag) {
        this.context = context;
        this.tag = "ScreenControlBar" + tag;
        createBackground(scaleState, tag);
        createHelpButton();
        createScaleButton();
        layoutChildren(scaleState);
        applyOffsetMatrix(scaleState);
    }

    @Override
    public void onStateChanged(@NotNull ScaleState state) {
        applyOffsetMatrix(state);
        float width = state.getWidth();
        background.resize(width);
        layoutChildren(state);
        scaleButton.updateIcon();
    }

    public final void layoutChildren(ScaleState state) {
        float width = state.getWidth();
        // Two slots laid out right to left: slot 0 goes to the scale button, slot 1 to the help
        // button.
        List<float[]> matrices = LayoutHelper.rightToLeftLayout(2, width);
        // Clearing the local change before applying keeps repeated layouts from stacking
        // translations.
        scaleButton.clearLocalChange();
        scaleButton.applyLocalMatrix(matrices.get(0));

        helpButton.clearLocalChange();
        helpButton.applyLocalMatrix(matrices.get(1));
    }

    public final void applyOffsetMatrix(ScaleState state) {
        // Half the panel's height plus 0.5/3.5 (about 0.142857), which equals the background's
        // half height, so the bar's lower edge sits at the panel's top edge.
        float offsetY = state.getHeight() / 2 + (0.5f / 3.5f);
        float[] local = new float[16];
        Matrix.setIdentityM(local, 0);
        Matrix.translateM(local, 0, 0, offsetY, 0);
        clearLocalChange();
        applyLocalMatrix(local);
    }

    // transform the intersection point to the background's local region
    public final Vec3 computeTransform() {
        // With no hit recorded yet, the origin is returned rather than a point on the bar.
        if (lastTarget == null) {
            return new Vec3();
        }
        RectInfo rect = background.get();
        // bar's width and height
        Vec3 width = VectorUtil.getVector(rect.getLeftUp(), rect.getRightUp());
        Vec3 height = VectorUtil.getVector(rect.getLeftDown(), rect.getLeftUp());
        // the center
        Vec3 p0 = rect.getLeftDown();
        Vec3 halfWidth = width.copy();
        VectorUtil.scale(halfWidth, 0.5f);
        Vec3 p1 = VectorUtil.add(p0, halfWidth);
        Vec3 halfHeight = height.copy();
        VectorUtil.scale(halfHeight, 0.5f);
        Vec3 p2 = VectorUtil.add(p1, halfHeight);
        // the intersection
        Vec3 u = width.copy();
        VectorUtil.scale(u, lastTarget.getCoordU());
        Vec3 v = height.copy();
        VectorUtil.scale(v, lastTarget.getCoordV());
        return VectorUtil.add(p2, VectorUtil.add(u, v));
    }

    public final void createHelpButton() {
        helpButton = new HelpButton(context);
        // The background takes MIN_VALUE, so both buttons draw above it, with the scale button
        // above the help button.
        helpButton.setZOrder(Integer.MIN_VALUE + 1);
        addChild(helpButton);
    }

    public final void createScaleButton() {
        scaleButton = new ScaleButton(context);
        scaleButton.setZOrder(Integer.MIN_VALUE + 2);
        addChild(scaleButton);
    }

    public final void createBackground(final ScaleState scaleState, String tag) {
        background = new ControlBarBackground(context, scaleState.getWidth(), tag);
        // The event handler receives hold and release input; the collide callback records each
        // collision hit for getIntersection.
        background.setEventHandler(this::onControlBarEvent);
        background.setCollideCallback(this::onTargetSelected);
        background.setZOrder(Integer.MIN_VALUE);
        addChild(background);
    }

    public final void onTargetSelected(CollisionResult target, Provider provider) {
        lastTarget = target;
    }

    /**
     * react by event
     * <p>
     * means:
     * 1. holdDown the handle.
     * 2. release the handle and broadcast the angle
     *
     * @param type the type from the input event
     */
    public final void onControlBarEvent(int type) {
        // Events arriving before bindScreenPanel, or after unbinding with null, are dropped.
        if (screenPanel == null) {
            VrLogger.warn(tag, () -> "onControlBarHandleEvent no valid screen panel, return.");
            return;
        }
        // Type 11 only counts as a release while held, so a stray release does not broadcast an
        // angle.
        if (handleHeld && type == 11) {
            // the handle is being held and a release event is received
            VrLogger.info(tag, () -> "handle release.");
            handleHeld = false;
            background.setHeld(false);
            screenPanel.stopMove();
            boolean isMainPanel = ScreenManager.getInstance().isMainPanel(screenPanel);
            // The angle is reported once per release, tagged with whether this is the main panel.
            new FloatAngleEvent(isMainPanel, screenPanel.getYawAngle()).report();
            return;
        }
        // A hold needs the pointer on the background; the panel then reads its intersection from
        // this bar while dragging.
        if (background.isFocused() && type == 9) {
            // the handle is hit by collision and a hold-down event is received
            VrLogger.info(tag, () -> "handle hold down.");
            handleHeld = true;
            background.setHeld(true);
            screenPanel.startMove(this);
        }
    }

    public void bindScreenPanel(Screen panel) {
        screenPanel = panel;
        // A null panel only clears the field; the buttons keep their previous display id and
        // panel.
        if (screenPanel != null) {
            helpButton.setDisplayId(screenPanel.getDisplayId());
            scaleButton.setPanel(panel);
        }
    }

    @NotNull
    @Override
    public CollisionResult getIntersection() {
        // A fresh result is always returned, empty when nothing was hit, so the non-null contract
        // holds.
        return Optional.ofNullable(lastTarget)
                .map(result -> {
                    CollisionResult temp = new CollisionResult();
                    temp.setPoint(computeTransform());
                    temp.setCollidable(background);
                    return temp;
                })
                .orElse(new CollisionResult());
    }
}
