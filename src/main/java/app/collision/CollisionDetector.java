package app.collision;

import app.log.VectorUtil;
import app.log.VectorUtil.Vec3;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class CollisionDetector {
    /**
     * A hit needs the ray to meet the plane from the front and the point to lie within the four
     * corners.
     */
    public static Optional<CollisionResult> intersect(RayHandler rayHandler, Collidable collidable) {
        if (Objects.isNull(rayHandler) || Objects.isNull(collidable)) {
            return Optional.empty();
        }
        // Corner data is read through get() on each use, so it reflects the collider's current
        // rectangle.
        Optional optional = intersectRay(rayHandler.get(), collidable.get()).filter(
                collisionResult -> isInsideRect(collisionResult.getPoint(), collidable.get()));
        optional.ifPresent((Consumer<CollisionResult>) collisionResult -> {
            computeHitCoords(collisionResult, collidable.get());
            collisionResult.setHandler(rayHandler);
            collisionResult.setCollidable(collidable);
        });
        return optional;
    }

    public static Vec3 computeNormal(RectInfo rectInfo) {
        // Normal is (rightUp - leftUp) cross (leftUp - leftDown); corner order decides which side
        // counts as front.
        return VectorUtil.cross(VectorUtil.subtract(rectInfo.getRightUp(), rectInfo.getLeftUp()),
                VectorUtil.subtract(rectInfo.getLeftUp(), rectInfo.getLeftDown()));
    }

    public static Optional<CollisionResult> intersectRay(Ray ray, RectInfo rectInfo) {
        CollisionResult collisionResult = new CollisionResult();
        Vec3 computeNormal = computeNormal(rectInfo);
        float dot = VectorUtil.dot(ray.getDirection(), computeNormal);
        // A ray parallel to the plane or reaching it from the back never hits.
        if (dot >= 0.0f) {
            return Optional.empty();
        }
        // Signed ray parameter t where origin + t*direction meets the plane; a negative t is a
        // point behind the origin, which is no hit.
        float dot2 = VectorUtil.dot(VectorUtil.subtract(ray.getOrigin(), rectInfo.getLeftUp()), computeNormal) / dot;
        if (dot2 < 0.0f) {
            return Optional.empty();
        }
        collisionResult.getPoint().setX(ray.getOrigin().getX() + (ray.getDirection().getX() * dot2));
        collisionResult.getPoint().setY(ray.getOrigin().getY() + (ray.getDirection().getY() * dot2));
        collisionResult.getPoint().setZ(ray.getOrigin().getZ() + (ray.getDirection().getZ() * dot2));
        // Distance is |t*direction|, the true distance only when direction has unit length.
        collisionResult.setDistance((float) Math.sqrt((ray.getDirection().getX() * dot2 * (ray.getDirection().getX() * dot2))
                + (ray.getDirection().getY() * dot2 * (ray.getDirection().getY() * dot2))
                + (ray.getDirection().getZ() * dot2 * (ray.getDirection().getZ() * dot2))));
        return Optional.of(collisionResult);
    }

    // The point is inside when it lies on the inner side of each pair of opposite edges.
    public static boolean isInsideRect(Vec3 vec3, RectInfo rectInfo) {
        // Each cross product gives the side of the point against one edge; opposite edges must
        // agree in sign.
        Vec3 subtract = VectorUtil.subtract(rectInfo.getLeftUp(), rectInfo.getRightUp());
        Vec3 subtract2 = VectorUtil.subtract(rectInfo.getLeftUp(), vec3);
        Vec3 cross = VectorUtil.cross(subtract, subtract2);
        Vec3 subtract3 = VectorUtil.subtract(rectInfo.getRightDown(), rectInfo.getLeftDown());
        Vec3 subtract4 = VectorUtil.subtract(rectInfo.getRightDown(), vec3);
        Vec3 cross2 = VectorUtil.cross(subtract3, subtract4);
        Vec3 cross3 = VectorUtil.cross(VectorUtil.subtract(rectInfo.getLeftUp(), rectInfo.getLeftDown()), subtract2);
        Vec3 cross4 = VectorUtil.cross(VectorUtil.subtract(rectInfo.getRightDown(), rectInfo.getRightUp()), subtract4);
        // Points exactly on an edge count as inside.
        return VectorUtil.dot(cross, cross2) >= 0.0f
                && VectorUtil.dot(cross3, cross4) >= 0.0f;
    }

    // Projects the hit point onto the half-axes through the top and left edge midpoints.
    public static void computeHitCoords(CollisionResult collisionResult, RectInfo rectInfo) {
        Vec3 vec3 = new Vec3();
        vec3.setX((rectInfo.getLeftUp().getX() + rectInfo.getRightUp().getX()) / 2.0f);
        vec3.setY((rectInfo.getLeftUp().getY() + rectInfo.getRightUp().getY()) / 2.0f);
        vec3.setZ((rectInfo.getLeftUp().getZ() + rectInfo.getRightUp().getZ()) / 2.0f);
        Vec3 vec32 = new Vec3();
        vec32.setX((rectInfo.getLeftUp().getX() + rectInfo.getLeftDown().getX()) / 2.0f);
        vec32.setY((rectInfo.getLeftUp().getY() + rectInfo.getLeftDown().getY()) / 2.0f);
        vec32.setZ((rectInfo.getLeftUp().getZ() + rectInfo.getLeftDown().getZ()) / 2.0f);
        // U is -0.5 at the left edge and 0.5 at the right; with top midpoint M, rightUp gives
        // (|R-M|^2/|R-M|^2)/2 = 0.5 (subtract(a, b) is b - a).
        collisionResult.setCoordU((VectorUtil.dot(VectorUtil.subtract(vec3, rectInfo.getRightUp()),
                VectorUtil.subtract(vec3, collisionResult.getPoint())) / ((vec3.getX() - rectInfo.getRightUp().getX())
                * (vec3.getX() - rectInfo.getRightUp().getX()) + (vec3.getY() - rectInfo.getRightUp().getY())
                * (vec3.getY() - rectInfo.getRightUp().getY()) + (vec3.getZ() - rectInfo.getRightUp().getZ())
                * (vec3.getZ() - rectInfo.getRightUp().getZ()))) / 2.0f);
        // V is 0.5 at the top edge and -0.5 at the bottom, scaled the same way from the left edge
        // midpoint.
        collisionResult.setCoordV((VectorUtil.dot(VectorUtil.subtract(vec32, rectInfo.getLeftUp()),
                VectorUtil.subtract(vec32, collisionResult.getPoint())) / ((vec32.getX() - rectInfo.getLeftUp().getX())
                * (vec32.getX() - rectInfo.getLeftUp().getX()) + (vec32.getY() - rectInfo.getLeftUp().getY())
                * (vec32.getY() - rectInfo.getLeftUp().getY()) + (vec32.getZ() - rectInfo.getLeftUp().getZ())
                * (vec32.getZ() - rectInfo.getLeftUp().getZ()))) / 2.0f);
    }
}
