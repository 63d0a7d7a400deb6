package com.huawei.vrbase.data

/**
 * This class contains the [position] and [orientation] of an object.
 */
class Pose {

    /**
     * The default pose is at the origin with the identity orientation (w = 1).
     */
    var position = Vector3(0f, 0f, 0f)
    var orientation = Quaternion(0f, 0f, 0f, 1f)

    override
            /**
             * This function refines how we output this class as string.
             * @return String.
             */
    fun toString(): String {
        return "{position" + position + ", orientation" + orientation + "}"
    }

    /**
     * This function models how we set the [orientation].
     * @param x: x coordinate. y: y coordinate. z: z coordinate.
     * @param w: w parameter
     */
    fun setOrientation(x: Float, y: Float, z: Float, w: Float) {
        orientation.x = x
        orientation.y = y
        orientation.z = z
        orientation.w = w
    }
    /**
     * This function models how we set the [position].
     * @param x: x coordinate. y: y coordinate. z: z coordinate.
     */
    fun setPosition(x: Float, y: Float, z: Float) {
        position.x = x
        position.y = y
        position.z = z
    }
}
