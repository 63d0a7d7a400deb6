/*
 * Keeps a list of collidables and, for each ray, picks the nearest visible hit among them. It
 * tells that collidable through onCollide first, then reports to the ray handler, passing nulls
 * when nothing was hit. A shared instance comes from getInstance, but the public constructors also
 * allow separate managers.
 */
package app.collision;

import app.log.VrLogger;
import app.render.drawer.GlDrawer;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

public class CollisionManager {
    public ArrayList<Collidable> colliders = new ArrayList<>(10);

    private static class SingletonHolder {
        /**
         * The holder class defers creating the shared instance until getInstance is first called.
         */
        public static final CollisionManager instance = new CollisionManager((Token) null);

        public static CollisionManager get() {
            return instance;
        }
    }

    public CollisionManager(Token token) {
        this();
    }

    public CollisionManager() {
    }

    public static CollisionManager getInstance() {
        return SingletonHolder.get();
    }

    public void addCollidable(Collidable collidable) {
        this.colliders.add(collidable);
    }

    public void removeCollidable(Collidable collidable) {
        this.colliders.remove(collidable);
    }

    public void clear() {
        this.colliders.clear();
    }

    public void computeRayCollide(RayHandler rayHandler) {
        if (rayHandler == null) {
            VrLogger.error("VRVirtualScreen_CollisionManager", () -> "warning, computeRayCollide with ray null!");
            return;
        }
        // Only GlDrawer colliders that are visible in their tree are tested; when two distances
        // are equal, the reduce keeps the later one in list order.
        Optional<CollisionResult> reduce = this.colliders
                .stream()
                .filter(collider -> collider instanceof GlDrawer && ((GlDrawer) collider).isVisibleInTree())
                .map(collider -> CollisionDetector.intersect(rayHandler, collider).orElse(null))
                .filter(Objects::nonNull)
                .reduce((result1, result2) -> result1.getDistance() < result2.getDistance() ? result1 : result2);
        reduce.ifPresent(optional ->
                optional.getCollidable().ifPresent(collidable -> collidable.onCollide(optional, rayHandler)));
        rayHandler.onHit(reduce.orElse(null), reduce.map(
                result -> result.getCollidable().orElse(null)).orElse(null));
    }
}
