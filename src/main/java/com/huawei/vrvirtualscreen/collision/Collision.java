package com.huawei.vrvirtualscreen.collision;

/**
 * Generic interface of the Collision Detection
 *
 */
public interface Collision<T> {

    /**
     * The default collision type.
     */
    int INTERSECTION_TYPE_DEFAULT = 0;

    /**
     * Represents the collision type where the object is ready to move.
     */
    int INTERSECTION_TYPE_READY_MOVE = 1;

    /**
     * Represents the collision type where the collision is moving.
     */
    int INTERSECTION_TYPE_MOVING = 2;

    /**
     * Get the object being cast to T
     *
     * @return object being cast to T
     */
    T getInfo();
}
