package com.huawei.vrvirtualscreen.collision;

import com.huawei.vrvirtualscreen.utils.VectorUtil;
import com.huawei.vrvirtualscreen.utils.VectorUtil.Point3F;
import app.log.VrLogger;

import java.util.Optional;

/**
 * The class is used to set the data for plane detection.
 *
 */
public final class RectInfo {
    private static final String TAG = "RectInfo";

    // Upper left corner of the rectangle
    private VectorUtil.Point3F mLeftUp;

    // Upper right corner of the rectangle
    private VectorUtil.Point3F mRightUp;

    // Lower left corner of the rectangle
    private VectorUtil.Point3F mLeftDown;

    // Lower right corner of the rectangle
    private VectorUtil.Point3F mRightDown;

    public RectInfo() {
        mLeftUp = new VectorUtil.Point3F();
        mRightUp = new VectorUtil.Point3F();
        mLeftDown = new VectorUtil.Point3F();
        mRightDown = new VectorUtil.Point3F();
    }

    /**
     * Corners are copied, so later changes to the arguments do not move this rect.
     */
    public RectInfo(Point3F mLeftUp, Point3F mRightUp, Point3F mLeftDown, Point3F mRightDown) {
        this.mLeftUp = new Point3F(mLeftUp);
        this.mRightUp = new Point3F(mRightUp);
        this.mLeftDown = new Point3F(mLeftDown);
        this.mRightDown = new Point3F(mRightDown);
    }

    /**
     * Gets the upper left corner of the rectangle.
     *
     * @return The get the vector of the upper left corner of the rectangle
     */
    public VectorUtil.Point3F getLeftUp() {
        // Returns a copy, so changing the result does not alter the rect; use the setter instead.
        return mLeftUp.copy();
    }

    /**
     * Sets the upper left corner of the rectangle.
     *
     * @param mLeftUp The vector for set the top left corner of the rectangle
     */
    public void setLeftUp(VectorUtil.Point3F mLeftUp) {
        // Copies the values into the existing point, so the caller keeps ownership of the
        // argument.
        this.mLeftUp.copyForm(mLeftUp);
    }

    /**
     * Get the upper right corner of the rectangle
     *
     * @return Get the vector of the upper right corner of the rectangle
     */
    public VectorUtil.Point3F getRightUp() {
        return mRightUp.copy();
    }

    /**
     * Set the upper right corner of the rectangle
     *
     * @param mRightUp The vector for set the upper right corner of the rectangle
     */
    public void setRightUp(VectorUtil.Point3F mRightUp) {
        this.mRightUp.copyForm(mRightUp);
    }

    /**
     * Get the lower left corner of the rectangle
     *
     * @return Gets the vector of the lower left corner of the rectangle
     */
    public VectorUtil.Point3F getLeftDown() {
        return mLeftDown.copy();
    }

    /**
     * Set the lower left corner of the rectangle
     *
     * @param mLeftDown The vector for set the lower left corner of the rectangle
     */
    public void setLeftDown(VectorUtil.Point3F mLeftDown) {
        this.mLeftDown.copyForm(mLeftDown);
    }

    /**
     * Get the lower right corner of the rectangle
     *
     * @return Gets the vector of the lower right corner of the rectangle
     */
    public VectorUtil.Point3F getRightDown() {
        return mRightDown.copy();
    }

    /**
     * Sets the vector for set the lower right corner of the rectangle
     *
     * @param mRightDown Set the vector of the lower right corner of the rectangle
     */
    public void setRightDown(VectorUtil.Point3F mRightDown) {
        this.mRightDown.copyForm(mRightDown);
    }

    /**
     * Create a new RectInfo object from the object passed in
     *
     * @param copy The RectInfo object used to create the RectInfo object
     * @return Returns a new RectInfo after being copied
     */
    public static RectInfo createFrom(RectInfo copy) {
        // Makes a deep copy of all four corners; a null argument is logged and yields a rect with
        // all corners at the default point.
        return Optional.ofNullable(copy).flatMap(rectInfo -> {
            RectInfo target = new RectInfo();
            target.mLeftUp = new Point3F(rectInfo.mLeftUp);
            target.mLeftDown = new Point3F(rectInfo.mLeftDown);
            target.mRightUp = new Point3F(rectInfo.mRightUp);
            target.mRightDown = new Point3F(rectInfo.mRightDown);
            return Optional.of(target);
        }).orElseGet(() -> {
            VrLogger.info(TAG, () -> "error in createFrom(), parameters is null.");
            return new RectInfo();
        });
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("[left up ")
                .append(mLeftUp)
                .append(", left down ")
                .append(mLeftDown)
                .append(", right up ")
                .append(mRightUp)
                .append(", right down ")
                .append(mRightDown)
                .append("]")
                .toString();
    }
}
