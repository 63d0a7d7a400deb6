package com.huawei.vrvirtualscreen.collision;

import com.huawei.vrvirtualscreen.utils.VectorUtil;

import java.util.Optional;

/**
 * The class is used to set the data returned by CollisionUtil.
 *
 */
public final class Intersection {
    /**
     * Distance from the ray start, scaled by the ray direction length.
     */
    private float mDistance;
    /**
     * Horizontal position relative to the rect centre, in -0.5..0.5 when the hit is inside.
     */
    private float mScreenRatioX;
    private float mScreenRatioY;
    private RayCollision mRay;
    private RectCollision mRect;
    /**
     * Filled in place by the collision code, so a new Intersection always has a non-null location.
     */
    private VectorUtil.Point3F mLocation = new VectorUtil.Point3F();

    public float getScreenRatioX() {
        return mScreenRatioX;
    }

    public void setScreenRatioX(float screenRatioX) {
        this.mScreenRatioX = screenRatioX;
    }

    public float getScreenRatioY() {
        return mScreenRatioY;
    }

    public void setScreenRatioY(float screenRatioY) {
        this.mScreenRatioY = screenRatioY;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        this.mDistance = distance;
    }

    public Optional<RectCollision> getRect() {
        return Optional.ofNullable(mRect);
    }

    public void setRect(RectCollision mRect) {
        this.mRect = mRect;
    }

    public Optional<RayCollision> getRay() {
        return Optional.ofNullable(mRay);
    }

    public void setRay(RayCollision mRay) {
        this.mRay = mRay;
    }

    public void setLocation(VectorUtil.Point3F location) {
        this.mLocation = location;
    }

    public VectorUtil.Point3F getLocation() {
        return mLocation;
    }
}
