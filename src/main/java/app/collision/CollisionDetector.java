/*
 * Hit-tests a ray against a flat four-cornered shape. intersectRay finds where the ray meets the
 * shape's plane and how far away that is. isInsideRect drops points outside the corners, and
 * computeHitCoords turns the point into U and V offsets along the top and left edges. intersect
 * chains the three and stamps the result with the ray source and the collidable. All methods are
 * static and keep no state.
 */
package app.collision;

import app.log.VectorUtil;
import app.log.VectorUtil.Vec3;

import java.util.Objects;
import java.util.Optional;

public class CollisionDetector {
    /**
     * Returns empty for a null argument, for a ray parallel to or facing away from the plane, for
     * a plane behind the origin, or for a point outside the corners; only a surviving hit gets its
     * coordinates and owners filled in.
     */
    public static Optional<CollisionResult> intersect(RayHandler rayHandler, Collidable collidable) {
        if (Objects.isNull(rayHandler) || Objects.isNull(collidable)) {
            return Optional.empty();
        }
        Optional<CollisionResult> optional = intersectRay(rayHandler.get(), collidable.get()).filter(
                collisionResult -> isInsideRect(collisionResult.getPoint(), collidable.get()));
        optional.ifPresent(collisionResult -> {
            computeHitCoords(collisionResult, collidable.get());
            collisionResult.setHandler(rayHandler);
            collisionResult.setCollidable(collidable);
        });
        return optional;
    }

    /**
     * The normal is (leftUp - rightUp) x (leftDown - leftUp). It is not normalised, but its length
     * scales both the numerator and the denominator of t, so it cancels out.
     */
    public static Vec3 computeNormal(RectInfo rectInfo) {
        return VectorUtil.cross(VectorUtil.getVector(rectInfo.getRightUp(), rectInfo.getLeftUp()),
                VectorUtil.getVector(rectInfo.getLeftUp(), rectInfo.getLeftDown()));
    }

    public static Optional<CollisionResult> intersectRay(Ray ray, RectInfo rectInfo) {
        CollisionResult collisionResult = new CollisionResult();
        Vec3 normal = computeNormal(rectInfo);
        float dot = VectorUtil.dot(ray.getDirection(), normal);
        // A dot of zero means the ray is parallel, and returning here also keeps the division
        // below from dividing by zero; a positive dot is rejected too, so only rays travelling
        // against the normal can hit.
        if (dot >= 0.0f) {
            return Optional.empty();
        }
        // Signed ray parameter t where origin + t*direction meets the plane; a negative t is a
        // point behind the origin, which is no hit.
        float t = VectorUtil.dot(VectorUtil.getVector(ray.getOrigin(), rectInfo.getLeftUp()), normal) / dot;
        if (t < 0.0f) {
            return Optional.empty();
        }
        collisionResult.getPoint().setX(ray.getOrigin().getX() + (ray.getDirection().getX() * t));
        collisionResult.getPoint().setY(ray.getOrigin().getY() + (ray.getDirection().getY() * t));
        collisionResult.getPoint().setZ(ray.getOrigin().getZ() + (ray.getDirection().getZ() * t));
        // The distance is the length of t times the direction, so with a unit direction it equals
        // t; for example, direction (0, 0, 2) with t = 3 gives 6.
        collisionResult.setDistance((float) Math.sqrt((ray.getDirection().getX() * t * (ray.getDirection().getX() * t))
                + (ray.getDirection().getY() * t * (ray.getDirection().getY() * t))
                + (ray.getDirection().getZ() * t * (ray.getDirection().getZ() * t))));
        return Optional.of(collisionResult);
    }

    // The point is inside when it lies on the inner side of each pair of opposite edges.
    public static boolean isInsideRect(Vec3 point, RectInfo rectInfo) {
        Vec3 topEdge = VectorUtil.getVector(rectInfo.getLeftUp(), rectInfo.getRightUp());
        Vec3 leftUpToPoint = VectorUtil.getVector(rectInfo.getLeftUp(), point);
        Vec3 cross = VectorUtil.cross(topEdge, leftUpToPoint);
        Vec3 bottomEdge = VectorUtil.getVector(rectInfo.getRightDown(), rectInfo.getLeftDown());
        Vec3 rightDownToPoint = VectorUtil.getVector(rectInfo.getRightDown(), point);
        Vec3 cross2 = VectorUtil.cross(bottomEdge, rightDownToPoint);
        Vec3 cross3 = VectorUtil.cross(VectorUtil.getVector(rectInfo.getLeftUp(), rectInfo.getLeftDown()), leftUpToPoint);
        Vec3 cross4 = VectorUtil.cross(VectorUtil.getVector(rectInfo.getRightDown(), rectInfo.getRightUp()), rightDownToPoint);
        // A point exactly on an edge gives a zero cross product and counts as inside; the test
        // expects the point to lie in the rectangle's plane already, as intersectRay's points do.
        return VectorUtil.dot(cross, cross2) >= 0.0f
                && VectorUtil.dot(cross3, cross4) >= 0.0f;
    }

    // Projects the hit point onto the half-axes through the top and left edge midpoints.
    public static void computeHitCoords(CollisionResult collisionResult, RectInfo rectInfo) {
        // The top and left edge midpoints are the origins for U and V. For a top edge from x = -1
        // to x = 1, a hit at x = 0.5 gives dot 0.5 over squared half-width 1, halved to U = 0.25.
        // Coincident corners make the divisor zero, and float division then gives infinity or NaN
        // without throwing.
        Vec3 topMiddle = new Vec3();
        topMiddle.setX((rectInfo.getLeftUp().getX() + rectInfo.getRightUp().getX()) / 2.0f);
        topMiddle.setY((rectInfo.getLeftUp().getY() + rectInfo.getRightUp().getY()) / 2.0f);
        topMiddle.setZ((rectInfo.getLeftUp().getZ() + rectInfo.getRightUp().getZ()) / 2.0f);
        Vec3 leftMiddle = new Vec3();
        leftMiddle.setX((rectInfo.getLeftUp().getX() + rectInfo.getLeftDown().getX()) / 2.0f);
        leftMiddle.setY((rectInfo.getLeftUp().getY() + rectInfo.getLeftDown().getY()) / 2.0f);
        leftMiddle.setZ((rectInfo.getLeftUp().getZ() + rectInfo.getLeftDown().getZ()) / 2.0f);
        // U is -0.5 at the left edge and 0.5 at the right; with top midpoint M, rightUp gives
        // (|R-M|^2/|R-M|^2)/2 = 0.5 (getVector(a, b) is b - a).
        collisionResult.setCoordU((VectorUtil.dot(VectorUtil.getVector(topMiddle, rectInfo.getRightUp()),
                VectorUtil.getVector(topMiddle, collisionResult.getPoint())) / ((topMiddle.getX() - rectInfo.getRightUp().getX())
                * (topMiddle.getX() - rectInfo.getRightUp().getX()) + (topMiddle.getY() - rectInfo.getRightUp().getY())
                * (topMiddle.getY() - rectInfo.getRightUp().getY()) + (topMiddle.getZ() - rectInfo.getRightUp().getZ())
                * (topMiddle.getZ() - rectInfo.getRightUp().getZ()))) / 2.0f);
        // V is 0.5 at the top edge and -0.5 at the bottom, scaled the same way from the left edge
        // midpoint.
        collisionResult.setCoordV((VectorUtil.dot(VectorUtil.getVector(leftMiddle, rectInfo.getLeftUp()),
                VectorUtil.getVector(leftMiddle, collisionResult.getPoint())) / ((leftMiddle.getX() - rectInfo.getLeftUp().getX())
                * (leftMiddle.getX() - rectInfo.getLeftUp().getX()) + (leftMiddle.getY() - rectInfo.getLeftUp().getY())
                * (leftMiddle.getY() - rectInfo.getLeftUp().getY()) + (leftMiddle.getZ() - rectInfo.getLeftUp().getZ())
                * (leftMiddle.getZ() - rectInfo.getLeftUp().getZ()))) / 2.0f);
    }
}
