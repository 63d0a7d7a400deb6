package com.huawei.vrvirtualscreen.collision;

/**
 * An interface used to define collisions of a rectilinear type.
 *
 */
public interface RectCollision extends Collision<RectInfo> {
    /**
     * Collide detection for ray casting
     *
     * @param val The value of the current collision intersection point
     * @param collision The current object of the intersecting ray
     */
    void onCollide(Intersection val, Collision collision);

    /**
     * Returns the collision type of the collision object
     *
     * @return collision type of the collision object
     */
    default int getIntersectionType() {
        return INTERSECTION_TYPE_DEFAULT;
    }
}
