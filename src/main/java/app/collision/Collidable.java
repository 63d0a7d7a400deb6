/*
 * Something a ray can hit: it supplies its corner rectangle and reacts to hits.
 */
package app.collision;

public interface Collidable extends Provider<RectInfo> {
    default int getPriority() {
        return 0;
    }

    void onCollide(CollisionResult collisionResult, Provider<Ray> provider);
}
