/*
 * A mutable 3D vector whose arithmetic returns new instances. Equality compares each component
 * against DataUtils.isEquals, and the origin and same-vector checks in the rotation helpers rely
 * on that tolerance. getVectorRotation pairs the unnormalized cross product as the axis with the
 * angle in degrees from getVectorRotationAngle.
 */
package com.huawei.vrbase.data

import kotlin.math.sqrt

/**
 * @class Vector3
 * Vector3座標.
 */
class Vector3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f) {
    constructor(vector: Vector3) : this(vector.x, vector.y, vector.z)
    /**
     * Gives end minus start, so going from (1, 1, 1) to (2, 3, 4) yields (1, 2, 3).
     */
    constructor(start: Vector3, end: Vector3) : this(end.x - start.x, end.y - start.y, end.z - start.z)

    fun plus(other: Vector3): Vector3 {
        return Vector3(x + other.x, y + other.y, z + other.z)
    }

    fun times(value: Float): Vector3 {
        return Vector3(x * value, y * value, z * value)
    }

    fun dot(other: Vector3): Float {
        return x * other.x + y * other.y + z * other.z
    }

    fun cross(other: Vector3): Vector3 {
        return Vector3(y * other.z - other.y * z,
                z * other.x - other.z * x,
                x * other.y - other.x * y)
    }

    fun length(): Float {
        return sqrt(dot(this))
    }

    fun div(value: Float): Vector3 {
        // Division by zero returns an unchanged copy, so getUnitVector of the origin returns the
        // origin instead of NaN components.
        return if (value != 0f) {
            Vector3(x / value, y / value, z / value)
        } else {
            Vector3(x, y, z)
        }
    }

    fun getUnitVector(): Vector3 {
        return div(length())
    }

    fun getVectorRotation(afterVector: Vector3): Pair<Vector3, Float> {
        // When either vector is the origin or both are equal, returns the fallback axis (0, 1, 0)
        // with angle 0.
        return if (this.isCoordinateOrigin() || afterVector.isCoordinateOrigin()
                || this.equals(afterVector)) {
            Pair(Vector3(0f, 1f, 0f), 0f)
        } else {
            Pair(this.cross(afterVector), this.getVectorRotationAngle(afterVector))
        }
    }

    fun getVectorRotationAngle(afterVector: Vector3): Float {
        return if (isCoordinateOrigin() || afterVector.isCoordinateOrigin()) {
            0f
        } else {
            // Derives the angle from the dot product over both lengths; (1, 0, 0) against (0, 1,
            // 0) gives cos 0 and therefore 90 degrees.
            val cosValue: Float = this.dot(afterVector) / this.length() / afterVector.length()
            // Rounding can push cosValue slightly past ±1, where acos would return NaN; such
            // vectors are opposite (180) or parallel (0).
            if (cosValue < -1) {
                180f
            } else if (cosValue > 1) {
                0f
            } else {
                (kotlin.math.acos(cosValue) * 180 / Math.PI).toFloat()
            }
        }
    }

    fun isCoordinateOrigin(): Boolean {
        return this.equals(Vector3(0f, 0f, 0f))
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is Vector3) {
            false
        } else DataUtils.isEquals(x, other.x)
                && DataUtils.isEquals(y, other.y)
                && DataUtils.isEquals(z, other.z)
    }

    override fun hashCode(): Int {
        // Hashes the product of the components, so any vector with a zero component shares the
        // hash of 0.
        return (x * y * z).hashCode()
    }

    override fun toString(): String {
        return "($x, $y, $z)"
    }
}
