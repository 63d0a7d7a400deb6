package app.device.api

import com.huawei.vrbase.HandleEvent
import com.huawei.vrbase.data.Pose

/**
 * 描述：控制回调接口
 */
interface HandleCallback : Lifecycle {
    /**
     * dispatch of event
     */
    fun dispatchEvent(event: HandleEvent): Int

    /**
     * update pose
     */
    fun updatePose(valid: Boolean, pose: Pose)
}
