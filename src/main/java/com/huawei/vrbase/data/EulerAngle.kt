/*
 * Holds yaw, pitch and roll in radians and converts between them and Quaternion. The secondary
 * constructor derives the three angles from a quaternion's components, toQuaternion passes this
 * object to the Quaternion constructor, and toString prints the angles in degrees.
 */
package com.huawei.vrbase.data

import java.text.DecimalFormat
import kotlin.math.asin
import kotlin.math.atan2

/**
 * @class EulerAngle
 * class EulerAngle.
 *
 * オイラー角情報を管理するクラス
 * yaw：   y軸周りの回転角を示すヨー（Yaw）角
 * pitch： x軸周りの回転角を示すピッチ（Pitch）角
 * roll：  z軸周りの回転角を示すロール（Roll）角
 */

class EulerAngle(var yaw: Float = 0.0f, var pitch: Float = 0.0f, var roll: Float = 0.0f) {

    constructor(quaternion: Quaternion) : this() {
        val sqw = quaternion.w * quaternion.w
        val sqx = quaternion.x * quaternion.x
        val sqy = quaternion.y * quaternion.y
        val sqz = quaternion.z * quaternion.z
        // test is the sine of the pitch, built from the raw components with no normalizing; for
        // the identity quaternion (0, 0, 0, 1) it is 0, and all three angles come out as 0.
        val test: Double = ((-2.0) * (quaternion.y * quaternion.z - quaternion.w * quaternion.x))
        // Within 1e-7 of -1 or +1 the pitch is pinned at -90 or +90 degrees, yaw is set to 0 and
        // only roll is computed, because yaw and roll cannot be told apart there. The else branch
        // therefore only calls asin on values strictly inside its domain.
        when {
            test < (-1F + 1.0E-7F) -> {
                yaw = 0F
                pitch = (- Math.PI / 2).toFloat()
                roll = atan2(2F * (quaternion.w * quaternion.z - quaternion.x * quaternion.y), sqw + sqx - sqy - sqz)
            }
            test > (1F - 1.0E-7F) -> {
                yaw = 0F
                pitch = (Math.PI / 2F).toFloat()
                roll = atan2(2F * (quaternion.w * quaternion.z - quaternion.x * quaternion.y), sqw + sqx - sqy - sqz)
            }
            else -> {
                yaw = -atan2(
                        -2F * (quaternion.w * quaternion.y + quaternion.x * quaternion.z), sqw + sqz - sqy - sqx).toFloat()
                pitch = asin(test).toFloat()
                roll = atan2(2F * (quaternion.w * quaternion.z + quaternion.x * quaternion.y), sqw + sqy - sqx - sqz).toFloat()
            }
        }
    }

    override fun toString(): String {
        // Radians are shown as degrees with at most one decimal, so a pitch of PI/2 prints as 90.
        val format = DecimalFormat("#.#")
        return "(yaw " + format.format(yaw * 180 / Math.PI) +
                ", pitch " + format.format(pitch * 180 / Math.PI) +
                ", roll " + format.format(roll * 180 / Math.PI) + ")"
    }

    fun toQuaternion(): Quaternion = Quaternion(this)
}
