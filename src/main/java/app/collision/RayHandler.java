/*
 * A ray source that CollisionManager tells about the nearest hit, or passes nulls.
 */
package app.collision;

public interface RayHandler extends Provider<Ray> {
    void onHit(CollisionResult collisionResult, Collidable collidable);
}
