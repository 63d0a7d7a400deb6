/*
 * Holds a ray's origin and direction; both start as new Vec3 objects, and the setters swap in the
 * given references.
 */
package app.collision;

import app.log.VectorUtil.Vec3;

public final class Ray {
    public Vec3 direction = new Vec3();
    public Vec3 origin = new Vec3();

    public Vec3 getDirection() {
        return this.direction;
    }

    public Vec3 getOrigin() {
        return this.origin;
    }

    public void setDirection(Vec3 vec3) {
        this.direction = vec3;
    }

    public void setOrigin(Vec3 vec3) {
        this.origin = vec3;
    }
}
