package com.huawei.vrvirtualscreen.collision;

import com.huawei.vrvirtualscreen.utils.VectorUtil;

/**
 * The class is used to set data for ray detection.
 *
 */
public final class RayInfo {

    // The start of ray
    private VectorUtil.Point3F mStart = new VectorUtil.Point3F();

    // The direction of ray
    private VectorUtil.Point3F mDirection = new VectorUtil.Point3F();

    public VectorUtil.Point3F getStart() {
        return mStart;
    }

    public void setStart(VectorUtil.Point3F start) {
        this.mStart = start;
    }

    public VectorUtil.Point3F getDirection() {
        return mDirection;
    }

    public void setDirection(VectorUtil.Point3F direction) {
        this.mDirection = direction;
    }
}
