/*
 * Mutable record of one ray hit: the point, its distance, its U and V offsets on the rectangle,
 * and which ray source and collidable produced it.
 */
package app.collision;

import app.log.VectorUtil.Vec3;

import java.util.Optional;

public final class CollisionResult {
    public float coordU;
    public float coordV;
    public Collidable collidable;
    public float distance;
    public RayHandler handler;
    /**
     * The point is allocated up front because intersectRay writes its coordinates in place through
     * getPoint.
     */
    public Vec3 point = new Vec3();

    public float getDistance() {
        return this.distance;
    }

    public void setCoordU(float f) {
        this.coordU = f;
    }

    public void setCoordV(float f) {
        this.coordV = f;
    }

    public float getCoordU() {
        return this.coordU;
    }

    public float getCoordV() {
        return this.coordV;
    }

    public void setDistance(float f) {
        this.distance = f;
    }

    public Vec3 getPoint() {
        return this.point;
    }

    /**
     * Empty until intersect attaches the collidable.
     */
    public Optional<Collidable> getCollidable() {
        return Optional.ofNullable(this.collidable);
    }

    public void setCollidable(Collidable collidable) {
        this.collidable = collidable;
    }

    public void setHandler(RayHandler rayHandler) {
        this.handler = rayHandler;
    }

    public void setPoint(Vec3 vec3) {
        this.point = vec3;
    }
}
