package app.usb

import app.log.VrLogger
import com.huawei.vrvirtualscreen.nolo.NoloDialogActivity

import android.content.DialogInterface

/**
 * 监听对话框按钮点击事件，点击后关闭页面
 */
class FinishOnClickListener internal constructor(private val activity: NoloDialogActivity) :
    DialogInterface.OnClickListener {

    /**
     * finish the activity on click
     *
     * @param dialog dialog
     * @param which which
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any button press closes the whole activity, not only the dialog.
        VrLogger.info(NoloDialogActivity.tag, "user click know button, finish activity")
        activity.finish()
    }
}
