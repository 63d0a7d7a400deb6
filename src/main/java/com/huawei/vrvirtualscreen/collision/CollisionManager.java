package com.huawei.vrvirtualscreen.collision;

import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer;
import app.log.VrLogger;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

/**
 * Manager of the collision entity. Provide methods to add or remove static collision entity, and
 * compute ray collision.
 *
 */
public class CollisionManager {
    private static final String TAG = "VRVirtualScreen_CollisionManager";
    private static final int DEFAULT_STATIC_COLLISION_SIZE = 10;
    private ArrayList<RectCollision> mStaticRectCollisions;

    private CollisionManager() {
        mStaticRectCollisions = new ArrayList<>(DEFAULT_STATIC_COLLISION_SIZE);
    }

    /**
     * Get a single instance of the collision manager
     *
     * @return the instance of the collision manager
     */
    public static CollisionManager getInstance() {
        return CollisionManager.Instance.INSTANCE;
    }

    /**
     * Add a new collision entity to be calculated for ray collision
     *
     * @param collision a new collision entity
     */
    public void addStaticCollision(RectCollision collision) {
        // Duplicates are not checked; the same entity added twice is tested twice.
        mStaticRectCollisions.add(collision);
    }

    /**
     * Remove a static collision entity, which does not participate in ray collision calculation
     * anymore
     *
     * @param collision the collision entity needed removing
     */
    public void removeStaticCollision(RectCollision collision) {
        mStaticRectCollisions.remove(collision);
    }

    /**
     * Remove all static collision entity
     */
    public void clearStaticCollisions() {
        mStaticRectCollisions.clear();
    }

    /**
     * Calculate the Ray collision entity and call the collision with the collision entity
     *
     * @param collision representation for collision of ray
     */
    public void computeRayCollide(RayCollision collision) {
        if (collision == null) {
            VrLogger.error(TAG, () -> "warning, computeRayCollide with ray null!");
            return;
        }
        // Only entities that are active GlDrawer instances take part; others are skipped.
        Optional<Intersection> intersection =
                mStaticRectCollisions
                        .stream()
                        .filter(
                                rectCollision ->
                                        rectCollision instanceof GlDrawer
                                                && ((GlDrawer) rectCollision).isActive())
                        .map(rectCollision -> CollisionUtil.calIntersect(collision, rectCollision))
                        .map(optional -> optional.orElse(null))
                        .filter(Objects::nonNull)
                        .reduce(
                                (intersection1, intersection2) ->
                                        intersection1.getDistance() < intersection2.getDistance()
                                                ? intersection1
                                                : intersection2);

        intersection.ifPresent(
                intersection1 ->
                        intersection1
                                .getRect()
                                .ifPresent(
                                        rect -> {
                                            // The nearest rect is told first, then the ray is
                                            // always told, with nulls when nothing was hit so it
                                            // can clear its state.
                                            rect.onCollide(intersection1, collision);
                                        }));
        collision.onCollideWithRect(
                intersection.orElse(null),
                intersection.map(in -> in.getRect().orElse(null)).orElse(null));
    }

    private static class Instance {
        private static final CollisionManager INSTANCE = new CollisionManager();
    }
}
