/*
 * Turns a helmet pose into a view matrix by multiplying its orientation matrix by a translation
 * built from its position.
 */
package app.vr.render

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Pose

object PoseToMatrix : (Pose) -> Matrix4 {
    /**
     * 头盔位姿数据构造观察矩阵
     */
    override fun invoke(helmetPose: Pose): Matrix4 {
        return Matrix4(helmetPose.orientation).times(Matrix4().translate(helmetPose.position))
    }
}
