/*
 * Supplies the collision result the hijacker moves the focus marker to.
 */
package app.handle.listener

import app.collision.CollisionResult

/**
 * 交互源接口
 */
fun interface IntersectionSource {
    fun getIntersection(): CollisionResult
}
