/*
 * Compares floats with an absolute tolerance of EQUAL_RANGE rather than exact equality.
 */
package com.huawei.vrbase.data

object DataUtils {
    const val EQUAL_RANGE = 0.0000001f
    @JvmStatic
    fun isEquals(first: Float, second: Float): Boolean {
        return kotlin.math.abs(first - second) < EQUAL_RANGE
    }
}
