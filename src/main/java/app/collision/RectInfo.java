/*
 * Four corners of a quad in 3D, used for ray hits. Getters go through copy() and setters through
 * copyFrom(), so no setter replaces a stored Vec3 reference; only the public fields and the
 * constructors assign them. createFrom builds a new RectInfo with a fresh Vec3 object for each
 * corner.
 */
package app.collision;

import app.log.VectorUtil.Vec3;
import app.log.VrLogger;

import java.util.Optional;

public final class RectInfo {
    public Vec3 leftDown;
    public Vec3 leftUp;
    public Vec3 rightDown;
    public Vec3 rightUp;

    public Vec3 getLeftDown() {
        return this.leftDown.copy();
    }

    public Vec3 getLeftUp() {
        return this.leftUp.copy();
    }

    public Vec3 getRightDown() {
        return this.rightDown.copy();
    }

    public Vec3 getRightUp() {
        return this.rightUp.copy();
    }

    public String toString() {
        return "[left up " + this.leftUp + ", left down " + this.leftDown + ", right up " + this.rightUp + ", right down " + this.rightDown + "]";
    }

    public void setLeftDown(Vec3 vec3) {
        this.leftDown.copyFrom(vec3);
    }

    public void setLeftUp(Vec3 vec3) {
        this.leftUp.copyFrom(vec3);
    }

    public void setRightDown(Vec3 vec3) {
        this.rightDown.copyFrom(vec3);
    }

    public void setRightUp(Vec3 vec3) {
        this.rightUp.copyFrom(vec3);
    }

    /**
     * A null argument is logged and answered with a RectInfo whose corners are default Vec3
     * objects, so callers never get null back.
     */
    public static RectInfo createFrom(RectInfo rectInfo) {
        return Optional.ofNullable(rectInfo).flatMap(rectInfo2 -> {
            RectInfo rectInfo3 = new RectInfo();
            rectInfo3.leftUp = new Vec3(rectInfo2.leftUp);
            rectInfo3.leftDown = new Vec3(rectInfo2.leftDown);
            rectInfo3.rightUp = new Vec3(rectInfo2.rightUp);
            rectInfo3.rightDown = new Vec3(rectInfo2.rightDown);
            return Optional.of(rectInfo3);
        }).orElseGet(() -> {
            VrLogger.info("RectInfo", () -> "error in createFrom(), parameters is null.");
            return new RectInfo();
        });
    }

    /**
     * Arguments come in the order leftUp, rightUp, leftDown, rightDown, which differs from both
     * the field order and the toString order.
     */
    public RectInfo(Vec3 vec3, Vec3 vec32, Vec3 vec33, Vec3 vec34) {
        this.leftUp = new Vec3(vec3);
        this.rightUp = new Vec3(vec32);
        this.leftDown = new Vec3(vec33);
        this.rightDown = new Vec3(vec34);
    }

    public RectInfo() {
        this.leftUp = new Vec3();
        this.rightUp = new Vec3();
        this.leftDown = new Vec3();
        this.rightDown = new Vec3();
    }
}
