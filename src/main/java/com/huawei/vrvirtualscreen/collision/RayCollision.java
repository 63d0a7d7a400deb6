package com.huawei.vrvirtualscreen.collision;

/**
 * An interface to define collision between the ray and the rect.
 *
 */
public interface RayCollision extends Collision<RayInfo> {
    /**
     * Collision with rect. Input data is null if no collision is detected.
     *
     * @param val The value of the current collision intersection point
     * @param rectCollision The collision to detect collisions with
     */
    void onCollideWithRect(Intersection val, RectCollision rectCollision);
}
