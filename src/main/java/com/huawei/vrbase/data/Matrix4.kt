/*
 * Wraps a 16-float column-major array that is passed straight to android.opengl.Matrix. scale,
 * translate, rotate and invert change this instance in place and return it for chaining, so every
 * holder of the reference sees the change. The times overloads and the array getter build new
 * objects instead. A Quaternion can be turned into a rotation matrix through the quaternion
 * constructor.
 */
package com.huawei.vrbase.data

import android.opengl.Matrix
import app.log.VrLogger

/**
 * Matrix4 class.
 *
 * 4次行列の計算を提供するクラス
 *
 */
class Matrix4 {

    private var mArray = FloatArray(MATRIX_SIZE)

    constructor() {
        Matrix.setIdentityM(mArray, 0)
    }

    constructor(array: FloatArray) {
        mArray = FloatArray(MATRIX_SIZE)
        // An input array of any other length is ignored, which leaves an all-zero matrix rather
        // than the identity.
        if (array.size == MATRIX_SIZE) {
            array.copyInto(mArray)
        }
    }

    constructor(matrix: Matrix4) {
        mArray = FloatArray(MATRIX_SIZE)
        matrix.mArray.copyInto(mArray)
    }

    /**
     * Writes the standard rotation matrix column by column, with no translation. For (0, 0, 0, 1)
     * every diagonal term is 2 * (0 + 1) - 1 = 1 and every other term is 0, which gives the
     * identity.
     */
    constructor(quaternion: Quaternion) {
        mArray = FloatArray(MATRIX_SIZE)
        // q should be a Unit Quaternion
        val xx = quaternion.x * quaternion.x
        val yy = quaternion.y * quaternion.y
        val zz = quaternion.z * quaternion.z
        val ww = quaternion.w * quaternion.w
        val xy = quaternion.x * quaternion.y
        val xz = quaternion.x * quaternion.z
        val xw = quaternion.x * quaternion.w
        val yz = quaternion.y * quaternion.z
        val yw = quaternion.y * quaternion.w
        val zw = quaternion.z * quaternion.w

        val m = FloatArray(MATRIX_SIZE)
        m[0] = 2f * (xx + ww) - 1f
        m[1] = 2f * (xy + zw)
        m[2] = 2f * (xz - yw)
        m[3] = 0f

        m[4] = 2f * (xy - zw)
        m[5] = 2f * (yy + ww) - 1f
        m[6] = 2f * (yz + xw)
        m[7] = 0f

        m[8] = 2f * (xz + yw)
        m[9] = 2f * (yz - xw)
        m[10] = 2f * (zz + ww) - 1f
        m[11] = 0f

        m[12] = 0f
        m[13] = 0f
        m[14] = 0f
        m[15] = 1f

        m.copyInto(mArray)
    }

    val array: FloatArray
        get() = mArray.clone()

    fun scale(x: Float, y: Float, z: Float): Matrix4 {
        Matrix.scaleM(mArray, 0, x, y, z)
        return this
    }

    fun translate(vector: Vector3): Matrix4 {
        Matrix.translateM(mArray, 0, vector.x, vector.y, vector.z)
        return this
    }

    /**
     * The angle is in degrees, as android.opengl.Matrix.rotateM expects.
     */
    fun rotate(angle: Float, x: Float, y: Float, z: Float): Matrix4 {
        Matrix.rotateM(mArray, 0, angle, x, y, z)
        return this
    }

    fun invert(): Matrix4 {
        // If inversion fails, a warning is logged and a fresh identity is returned in place of
        // this instance.
        if (Matrix.invertM(mArray, 0, mArray, 0)) {
            return this
        } else {
            VrLogger.warn("Matrix4", "Warning, matrix invert failed!")
            return Matrix4()
        }
    }

    /**
     * Computes this x matrix into a new Matrix4, so when the result is applied to a vector, matrix
     * acts first and this acts second; neither operand is changed.
     */
    fun times(matrix: Matrix4): Matrix4 {
        val r = FloatArray(MATRIX_SIZE)
        Matrix.multiplyMM(r, 0, mArray, 0, matrix.mArray, 0)
        return Matrix4(r)
    }

    fun times(vector: Vector3): Vector3 {
        val r = FloatArray(4)
        // A w of 1 treats the vector as a point, so translation applies; the resulting w is
        // dropped with no perspective divide.
        val v = floatArrayOf(vector.x, vector.y, vector.z, 1f)
        Matrix.multiplyMV(r, 0, mArray, 0, v, 0)
        return Vector3(r[0], r[1], r[2])
    }

    override fun toString(): String {
        var str = ""
        // Because storage is column-major, reading index i, i+4, i+8 and i+12 prints one row of
        // the matrix per line.
        for (i in 0..3) {
            str += ("\n" + mArray[i] + ", " + mArray[i + 4] + ", "
                    + mArray[i + 8] + ", " + mArray[i + 12])
        }
        return str
    }

    companion object {
        const val MATRIX_SIZE = 16
        const val TAG = "Matrix4"
    }
}
