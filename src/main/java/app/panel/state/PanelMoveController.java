/*
 * Lets a pointer ray drag a Screen. enterMoveMode hijacks the handle controller, so each ray
 * update reaches updateMove, which turns the change in ray direction into a yaw about Y plus a
 * clamped Y shift. exitMoveMode hands control back. Rays are first multiplied by the inverse of
 * the RotationProvider rotation captured on entry, so motion is measured in that frame. Y is kept
 * in two fields: currentTransY, the offset already applied, and recordTransY, the saved base that
 * relative moves add to. While moving, the root node is pushed +0.2857143 along Z, and exit
 * applies the same amount negated.
 */
package app.panel.state;

import app.core.ServiceLocator;
import app.collision.Ray;
import app.handle.listener.HandleController;
import app.handle.listener.HandleStateListener;
import app.handle.listener.IntersectionSource;
import app.log.VectorUtil;
import app.log.VectorUtil.Vec3;
import app.log.VrLogger;
import app.render.drawer.GroupDrawer;
import app.rotation.api.RotationProvider;
import app.vr.screen.ScreenManager;
import app.vr.screen.state.ScaleState;
import app.vr.screen.state.ScreenRenderer;

import android.opengl.Matrix;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.vrbase.data.DataUtils;
import com.huawei.vrbase.data.Matrix4;
import com.huawei.vrbase.data.Vector3;

import java.util.Optional;

/**
 * Drags a panel: horizontal pointer motion yaws the whole panel, and vertical motion shifts it
 * along Y within a clamped range.
 */
public class PanelMoveController {
    /**
     * A ray closer than 20 degrees to +Y, or more than 140 degrees from it, ends the drag (see
     * isAngleInvalid).
     */
    private static final float TOP_ANGLE = 20.0f;
    private static final float BOTTOM_ANGLE = 140.0f;

    public Screen panel;
    public GroupDrawer transformNode;
    public ScreenRenderer panelData;
    public HandleController handleManager;
    /**
     * A method reference held in a field, so the same listener instance is handed to hijack on
     * every entry.
     */
    public HandleStateListener handleStateListener = this::updateMove;

    /**
     * Holds the inverse rotation read on entry. It stays identity when no RotationProvider is
     * registered, and rays are then used as given.
     */
    public Matrix4 transform = new Matrix4();

    public float currentTransY = 0;
    public float recordTransY = 0;
    /**
     * Holds the previous transformed ray direction. When it is null, the next update only records
     * a baseline and moves nothing.
     */
    public Vector3 lastPosition;

    public boolean moving;
    public String panelName;

    public PanelMoveController(@NonNull Screen panel, @NonNull GroupDrawer transformNode, @NonNull ScreenRenderer panelData) {
        this.panelName = panel.getTag();
        this.panel = panel;
        this.transformNode = transformNode;
        this.panelData = panelData;
        moving = false;
        lastPosition = null;
        handleManager = ServiceLocator.get(HandleController.class);
    }

    public void enterMoveMode(IntersectionSource source) {
        VrLogger.info(panelName, () -> "enterMoveMode");
        if (moving) {
            VrLogger.warn(panelName, () -> "already in move mode.");
            return;
        }
        // handleManager is looked up once, in the constructor. Without it no updates could arrive,
        // so entry is refused and moving stays false.
        if (handleManager == null) {
            VrLogger.warn(panelName, "handle manager is null! can't enter move mode.");
            return;
        }
        moving = true;
        lastPosition = null;

        // Re-clamps the saved Y against the current content height and stores it in both fields.
        // The step matrix it returns is not applied here.
        getMatrixByRelativeTranslation(0, true);
        handleManager.hijack(handleStateListener, source);
        float[] translation = new float[16];
        Matrix.setIdentityM(translation, 0);
        // Stays in place for the whole drag. exitMoveMode applies the exact negative, so the two
        // translations must stay paired.
        Matrix.translateM(translation, 0, 0.0f, 0f, 0.2857143f);
        transformNode.applyLocalMatrix(translation);

        RotationProvider rotationProvider = ServiceLocator.get(RotationProvider.class);
        if (rotationProvider != null) {
            transform = new Matrix4(rotationProvider.getRotation()).invert();
        }
    }

    public float getCurrentTranslationY() {
        return currentTransY;
    }

    /**
     * Always present. The step is added to recordTransY and saved, so successive drag updates
     * accumulate.
     */
    public final Optional<float[]> getTranslationOnAxisY(Vector3 lastPosition, Vector3 currentPosition) {
        float deltaY = getHandleTranslationY(lastPosition, currentPosition);
        return Optional.of(getMatrixByRelativeTranslation(deltaY, true).getArray());
    }

    /**
     * Both directions are flattened onto the XZ plane, and VectorUtil supplies the axis and angle
     * between them. If it gives none, the result is empty and no yaw is applied. The angle is
     * negated when the axis points down, then added to the panel's yawAngle so that value tracks
     * the rotation applied.
     */
    public final Optional<float[]> computeYawRotation(Vector3 lastPosition, Vector3 currentPosition) {
        Vec3 lastPositionYaw = new Vec3(lastPosition.getX(), 0, lastPosition.getZ());
        Vec3 currentPositionYaw = new Vec3(currentPosition.getX(), 0, currentPosition.getZ());
        Optional<Pair<Vec3, Float>> yawAngle = VectorUtil.planeNormalAndAngle(lastPositionYaw, currentPositionYaw);

        return yawAngle.map(n -> {
            float[] yawRotation = new float[16];
            Matrix.setIdentityM(yawRotation, 0);
            Matrix.rotateM(yawRotation, 0, n.second, n.first.getX(), n.first.getY(), n.first.getZ());
            panel.accumulateYaw(n.first.getY() < 0 ? -n.second : n.second);
            return yawRotation;
        });
    }

    /**
     * This is half the room left by the content's height, floored at zero. Example: a height of
     * 0.2857146 gives (4.2857146 - 0.2857146) / 2 = 2.0, so the shift is clamped to [-2, 2].
     */
    public final float computeMaxOffset() {
        ScaleState newScreenMatrix = panelData.copyScaleState();
        float offset = (4.2857146f - newScreenMatrix.getHeight()) / 2;
        return offset > 0 ? offset : 0f;
    }

    public Matrix4 getMatrixByRelativeTranslation(float y, boolean toSave) {
        return getMatrixByAbsoluteTranslation(recordTransY + y, toSave);
    }

    /**
     * A false continuous flag ends the drag. Otherwise the ray goes into the entry frame and its
     * angle to +Y is checked, and the first valid update only stores a baseline. Later updates
     * build one matrix from the yaw and the Y step, apply it to the panel, and make the new
     * direction the baseline.
     */
    public final void updateMove(boolean continuous, Ray ray) {
        if (continuous) {
            Vector3 direction = transform.times(ray.getDirection().toVector3());
            Optional<Float> optionalAngle = VectorUtil.angleBetween(new Vec3(direction),
                    new Vec3(0, 1, 0));
            Float angle = optionalAngle.orElse(null);
            if (angle == null || isAngleInvalid(angle)) {
                VrLogger.info(panelName, "the angle " + angle + " invalid, exit the moving mode.");
                exitMoveMode();
                return;
            }
            if (lastPosition == null) {
                lastPosition = direction;
                return;
            }
            float[] localTransform = new float[16];
            Matrix.setIdentityM(localTransform, 0);
            // Each factor is pre-multiplied onto a clone, so the result is T·R: the yaw acts
            // first, then the Y shift.
            computeYawRotation(lastPosition, direction)
                    .ifPresent(rotation -> Matrix.multiplyMM(localTransform, 0, rotation, 0, localTransform.clone(), 0));
            getTranslationOnAxisY(lastPosition, direction)
                    .ifPresent(translation -> Matrix.multiplyMM(localTransform, 0, translation, 0, localTransform.clone(), 0));
            panel.applyLocalMatrix(localTransform);
            lastPosition = direction;
            // Gives the panel the largest z-order during the drag; exitMoveMode sets it back to 0.
            panel.setZOrder(Integer.MAX_VALUE);
        } else {
            exitMoveMode();
        }
    }

    public Matrix4 getMatrixByAbsoluteTranslation(float y) {
        return getMatrixByAbsoluteTranslation(y, true);
    }

    /**
     * The negated comparisons also clamp NaN to +offset. Only the step from the previous position
     * is returned, and it is identity when that step is zero. With toSave false, recordTransY is
     * kept, so a later getMatrixByRelativeTranslation(0, false) returns to it.
     */
    public final Matrix4 getMatrixByAbsoluteTranslation(float y, boolean toSave) {
        float offset = computeMaxOffset();
        if (!(y <= offset)) {
            y = offset;
        }
        if (!(y >= -offset)) {
            y = -offset;
        }
        float deltaY = y - currentTransY;
        currentTransY = y;
        if (toSave) {
            recordTransY = currentTransY;
        }
        if (DataUtils.isEquals(deltaY, 0)) {
            return new Matrix4();
        }

        float[] translation = new float[16];
        Matrix.setIdentityM(translation, 0);
        Matrix.translateM(translation, 0, 0.0f, deltaY, 0f);
        return new Matrix4(translation);
    }

    /**
     * Each direction becomes y divided by its horizontal length, times 4. Example: (0, 0.5, -1)
     * gives 2 and (0, 1, -1) gives 4, so the step is 2. The angle check in updateMove keeps rays
     * away from vertical, so both lengths are nonzero there.
     */
    public final float getHandleTranslationY(Vector3 lastPosition, Vector3 currentPosition) {
        float dis1 = (float) Math.sqrt(lastPosition.getZ() * lastPosition.getZ() + lastPosition.getX() * lastPosition.getX());
        float dis2 = (float) Math.sqrt(currentPosition.getZ() * currentPosition.getZ() + currentPosition.getX() * currentPosition.getX());
        float len1 = 4f * lastPosition.getY() / dis1;
        float len2 = 4f * currentPosition.getY() / dis2;
        return len2 - len1;
    }

    public void exitMoveMode() {
        // Calls after the first return here, so release, stopMove and an invalid angle undo the Z
        // push only once.
        if (!moving) {
            return;
        }
        VrLogger.info(panelName, "exit move mode.");
        moving = false;
        lastPosition = null;
        if (handleManager != null) {
            handleManager.reset();
        }
        float[] translation = new float[16];
        Matrix.setIdentityM(translation, 0);
        Matrix.translateM(translation, 0, 0.0f, 0f, -0.2857143f);
        transformNode.applyLocalMatrix(translation);
        // ScreenManager repositions screens once the drag is over, with the panel passed as the
        // one that moved.
        ScreenManager.getInstance().adjustScreensLocation(panel, true, false);
        panel.setZOrder(0);
    }

    public final boolean isAngleInvalid(float angle) {
        return angle < TOP_ANGLE || angle > BOTTOM_ANGLE;
    }
}
