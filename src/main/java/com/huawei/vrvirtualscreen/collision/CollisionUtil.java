package com.huawei.vrvirtualscreen.collision;

import com.huawei.vrvirtualscreen.utils.VectorUtil;

import java.util.Objects;
import java.util.Optional;

class CollisionUtil {
    private CollisionUtil() {}

    /**
     * Gets the value of the collision detection intersection point,
     *
     * @param collision ray collision
     * @param collisions rect collision the rect collision
     * @return the Optional object of the intersection point
     */
    public static Optional<Intersection> calIntersect(
            RayCollision collision, RectCollision collisions) {
        if (Objects.isNull(collision) || Objects.isNull(collisions)) {
            return Optional.empty();
        }
        // The plane hit is computed first, then dropped if it lies outside the four corners;
        // ratios are set only for kept hits.
        return calIntersectPoint(collision.getInfo(), collisions.getInfo())
                .filter(intersection -> isPointInRange(intersection.getLocation(), collisions.getInfo()))
                .map(intersection -> {
                    calculateIntersectionRatio(intersection, collisions.getInfo());
                    intersection.setRay(collision);
                    intersection.setRect(collisions);
                    return intersection;
                });
    }

    /**
     * Normal is (leftUp-rightUp) × (leftDown-leftUp), so its sign depends on corner order;
     * swapping corners flips which side faces the ray.
     */
    private static VectorUtil.Point3F getRectNormal(RectInfo rect) {
        VectorUtil.Point3F vector1 =
                VectorUtil.getVector(rect.getRightUp(), rect.getLeftUp());
        VectorUtil.Point3F vector2 =
                VectorUtil.getVector(rect.getLeftUp(), rect.getLeftDown());
        return VectorUtil.getCross(vector1, vector2);
    }

    private static Optional<Intersection> calIntersectPoint(RayInfo data, RectInfo point) {
        Intersection intersection = new Intersection();
        VectorUtil.Point3F normal = getRectNormal(point);
        float dot = VectorUtil.getDot(data.getDirection(), normal);
        // Rays parallel to the plane or hitting it from the back give no hit, which also avoids
        // dividing by zero.
        if (dot >= 0) {
            return Optional.empty();
        }
        VectorUtil.Point3F connectVector = VectorUtil.getVector(data.getStart(), point.getLeftUp());
        float connectDot = VectorUtil.getDot(connectVector, normal);
        // Plane parameter t along the direction; a negative t puts the hit behind the ray start,
        // which is no hit.
        float ratio = connectDot / dot;
        if (ratio < 0) {
            return Optional.empty();
        }
        intersection.getLocation().setX(data.getStart().getX() + data.getDirection().getX() * ratio);
        intersection.getLocation().setY(data.getStart().getY() + data.getDirection().getY() * ratio);
        intersection.getLocation().setZ(data.getStart().getZ() + data.getDirection().getZ() * ratio);
        // Distance is |direction·t|, so it equals t only for a unit direction; the manager
        // compares these distances, so rays should be scaled consistently.
        intersection.setDistance(
                (float)
                        Math.sqrt(
                                data.getDirection().getX()
                                                * ratio
                                                * (data.getDirection().getX() * ratio)
                                        + data.getDirection().getY()
                                                * ratio
                                                * (data.getDirection().getY() * ratio)
                                        + data.getDirection().getZ()
                                                * ratio
                                                * (data.getDirection().getZ() * ratio)));
        return Optional.of(intersection);
    }

    /**
     * The point is inside when it lies between the top and bottom edges and between the left and
     * right edges, tested by pairs of cross products pointing the same way; points on an edge
     * count as inside.
     */
    private static boolean isPointInRange(VectorUtil.Point3F p, RectInfo point) {
        VectorUtil.Point3F ab = VectorUtil.getVector(point.getLeftUp(), point.getRightUp());
        VectorUtil.Point3F ap = VectorUtil.getVector(point.getLeftUp(), p);
        VectorUtil.Point3F result1 = VectorUtil.getCross(ab, ap);
        VectorUtil.Point3F dc = VectorUtil.getVector(point.getRightDown(), point.getLeftDown());
        VectorUtil.Point3F dp = VectorUtil.getVector(point.getRightDown(), p);
        VectorUtil.Point3F result2 = VectorUtil.getCross(dc, dp);
        VectorUtil.Point3F ac = VectorUtil.getVector(point.getLeftUp(), point.getLeftDown());
        VectorUtil.Point3F result3 = VectorUtil.getCross(ac, ap);
        VectorUtil.Point3F db = VectorUtil.getVector(point.getRightDown(), point.getRightUp());
        VectorUtil.Point3F result4 = VectorUtil.getCross(db, dp);
        return VectorUtil.getDot(result1, result2) >= 0 && VectorUtil.getDot(result3, result4) >= 0;
    }

    /**
     * Ratios run from -0.5 to 0.5 around the centre: X toward the right edge, Y toward the top
     * edge. A point at the right-up corner gives X = 0.5 and Y = 0.5.
     */
    private static void calculateIntersectionRatio(Intersection intersection, RectInfo rect) {
        VectorUtil.Point3F midAB = new VectorUtil.Point3F();
        midAB.setX((rect.getLeftUp().getX() + rect.getRightUp().getX()) / 2F);
        midAB.setY((rect.getLeftUp().getY() + rect.getRightUp().getY()) / 2F);
        midAB.setZ((rect.getLeftUp().getZ() + rect.getRightUp().getZ()) / 2F);
        VectorUtil.Point3F midAC = new VectorUtil.Point3F();
        midAC.setX((rect.getLeftUp().getX() + rect.getLeftDown().getX()) / 2F);
        midAC.setY((rect.getLeftUp().getY() + rect.getLeftDown().getY()) / 2F);
        midAC.setZ((rect.getLeftUp().getZ() + rect.getLeftDown().getZ()) / 2F);

        VectorUtil.Point3F vectorAbRu = VectorUtil.getVector(midAB, rect.getRightUp());
        VectorUtil.Point3F vectorAbIntersection = VectorUtil.getVector(midAB, intersection.getLocation());
        float dotX = VectorUtil.getDot(vectorAbRu, vectorAbIntersection);
        float squaredLengthX =
                (midAB.getX() - rect.getRightUp().getX()) * (midAB.getX() - rect.getRightUp().getX())
                                + (midAB.getY() - rect.getRightUp().getY())
                                        * (midAB.getY() - rect.getRightUp().getY())
                                + (midAB.getZ() - rect.getRightUp().getZ())
                                        * (midAB.getZ() - rect.getRightUp().getZ());

        // Dot over squared half-width is the projected fraction of the half-width; dividing by 2
        // maps the edge to 0.5. A degenerate rect with zero width gives NaN or infinity.
        intersection.setScreenRatioX(dotX / squaredLengthX / 2F);
        VectorUtil.Point3F vectorAcLu = VectorUtil.getVector(midAC, rect.getLeftUp());
        VectorUtil.Point3F vectorAcIntersection = VectorUtil.getVector(midAC, intersection.getLocation());
        float dotY = VectorUtil.getDot(vectorAcLu, vectorAcIntersection);
        float squaredLengthY =
                (midAC.getX() - rect.getLeftUp().getX()) * (midAC.getX() - rect.getLeftUp().getX())
                                + (midAC.getY() - rect.getLeftUp().getY())
                                        * (midAC.getY() - rect.getLeftUp().getY())
                                + (midAC.getZ() - rect.getLeftUp().getZ())
                                        * (midAC.getZ() - rect.getLeftUp().getZ());
        intersection.setScreenRatioY(dotY / squaredLengthY / 2F);
    }
}
