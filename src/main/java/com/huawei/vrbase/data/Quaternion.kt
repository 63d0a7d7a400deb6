/*
 * Stores a rotation as imaginary parts x, y, z and real part w, starting at the identity (0, 0, 0,
 * 1). Instances can be built from components, a vector, Euler angles in radians, or an axis with
 * degrees. times composes rotations through the Hamilton product and rotates a vector as
 * q·v·conjugate(q). toEulerAngle and toMatrix4 pass this object to the EulerAngle and Matrix4
 * constructors, and isDataValid checks the length.
 */
package com.huawei.vrbase.data

import java.text.DecimalFormat
import kotlin.math.cos
import kotlin.math.sin

/**
 * @class Quaternion
 * [ w ]
 * [ x ]
 * [ y ]
 * [ z ] .
 *
 * Quaternion係数。
 */
class Quaternion {
    /**
     * The components are public and mutable, so changing a shared instance changes it for every
     * holder.
     */
    var x: Float = 0f
    var y: Float = 0f
    var z: Float = 0f
    var w: Float = 1f

    private fun setData(x: Float, y: Float, z: Float, w: Float) {
        this.x = x
        this.y = y
        this.z = z
        this.w = w
    }

    /**
     * 新規クォータニオンの作成
     *
     * @param x X
     * @param y Y
     * @param z Z
     * @param w W
     */
    constructor(x: Float, y: Float, z: Float, w: Float) {
        setData(x, y, z, w)
    }

    /**
     * 新規クォータニオンの作成
     *
     * @param vector Vector3
     * @param w W
     */
    constructor(vector: Vector3, w: Float = 0f) {
        // The default w of 0 makes a pure quaternion, which is the form times(Vector3) uses to
        // carry a vector.
        setData(vector.x, vector.y, vector.z, w)
    }

    /**
     * 新規クォータニオンの作成
     *
     * @param eulerAngle EulerAngle
     */
    constructor(eulerAngle: EulerAngle) {
        // Works with half angles of yaw, pitch and roll in radians; all zero angles give sy = sp =
        // sr = 0 and cy = cp = cr = 1, which produce (0, 0, 0, 1).
        val sy = sin(eulerAngle.yaw / 2)
        val cy = cos(eulerAngle.yaw / 2)
        val sp = sin(eulerAngle.pitch / 2)
        val cp = cos(eulerAngle.pitch / 2)
        val sr = sin(eulerAngle.roll / 2)
        val cr = cos(eulerAngle.roll / 2)
        setData(
                (sy * cp) * sr + (cy * sp) * cr,
                (sy * cp) * cr - (cy * sp) * sr,
                (cy * cp) * sr - (sy * sp) * cr,
                (cy * cp) * cr + (sy * sp) * sr
        )
    }

    constructor(axis: Axis, degree: Float) {
        // Only the chosen axis slot gets sin(half angle) and the others stay 0; Axis.Z with 90
        // degrees gives (0, 0, 0.7071, 0.7071).
        val a = FloatArray(Axis.values().size)
        a[axis.ordinal] = sin(((degree / 180f * Math.PI).toFloat() / 2).toDouble()).toFloat()
        setData(a[Axis.X.ordinal], a[Axis.Y.ordinal], a[Axis.Z.ordinal],
                cos(((degree / 180f * Math.PI).toFloat() / 2).toDouble()).toFloat())
    }

    val imaginary: Vector3
        get() = Vector3(x, y, z)

    /**
     * 数値のクォータニオンの符号反転の生成
     */
    fun inverse(): Quaternion {
        // Returns the conjugate, which equals the inverse only when the length is 1.
        return Quaternion(-x, -y, -z, w)
    }

    /**
     * クォータニオンの乗算
     *
     * @param quaternion クォータニオン
     */
    fun times(quaternion: Quaternion): Quaternion {
        // Hamilton product this x quaternion; it is not commutative, and as a rotation the
        // argument acts first and this acts second.
        return Quaternion(
                w * quaternion.x + x * quaternion.w + y * quaternion.z - z * quaternion.y,
                w * quaternion.y - x * quaternion.z + y * quaternion.w + z * quaternion.x,
                w * quaternion.z + x * quaternion.y - y * quaternion.x + z * quaternion.w,
                w * quaternion.w - x * quaternion.x - y * quaternion.y - z * quaternion.z)
    }

    fun times(vector: Vector3): Vector3 {
        // Sandwiches the vector as q·(v, 0)·conjugate(q) and keeps the imaginary part; a 90-degree
        // rotation about Z takes (1, 0, 0) to about (0, 1, 0).
        return ((this.times(Quaternion(vector))).times(this.inverse())).imaginary
    }

    /**
     * @return EulerAngle
     */
    fun toEulerAngle(): EulerAngle {
        return EulerAngle(this)
    }

    /**
     * @return Matrix4
     */
    fun toMatrix4(): Matrix4 {
        return Matrix4(this)
    }

    override fun toString(): String {
        // Each component is shown with at most three decimals.
        val format = DecimalFormat("#.###")
        return "(x " + format.format(x * 1f) +
                ", y " + format.format(y * 1f) +
                ", z " + format.format(z * 1f) +
                ", w " + format.format(w * 1f) + ")"
    }

    companion object Utils {
        /**
         * @param data Quaternion
         */
        fun isDataValid(data: Quaternion): Boolean {
            // Accepts a quaternion whose length is within 0.1 of 1, so a length of 1.05 passes and
            // 0.85 fails; NaN is rejected explicitly, and an infinite length fails the comparison.
            val fLen2 = data.x * data.x +
                    data.y * data.y +
                    data.z * data.z +
                    data.w * data.w
            return !fLen2.isNaN() && kotlin.math.abs(kotlin.math.sqrt(fLen2) - 1f) < 0.1f
        }
    }
}
