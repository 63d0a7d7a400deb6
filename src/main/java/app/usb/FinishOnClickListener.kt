package app.usb

import app.log.VrLogger
import com.huawei.vrvirtualscreen.vr6dof.common.activity.VrDialogActivity

import android.content.DialogInterface

/**
 * 监听对话框按钮点击事件，点击后关闭页面
 */
class FinishOnClickListener internal constructor(private val activity: VrDialogActivity) :
    DialogInterface.OnClickListener {

    /**
     * finish the activity on click
     *
     * @param dialog dialog
     * @param which which
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any button press closes the whole activity, not only the dialog.
        VrLogger.info(activity.logTag, "user click know button, finish activity")
        activity.finish()
    }
}
