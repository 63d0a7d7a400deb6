package app.userguide

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import app.display3.FeatureManager
import app.log.VrLogger
import app.shared.screen.userguide.view.api.GuidePageView
import com.huawei.vrvirtualscreen.userguide.presenter.base.UserGuidePresenterInterface

/**
 * The presenter for the user guide.
 */
class UserGuidePresenter(view: GuidePageView) : UserGuidePresenterInterface {
    /**
     * The view also supplies the Activity used to register, unregister and send broadcasts, so it
     * must outlive this presenter until destroy() runs.
     */
    private var mView: GuidePageView = view

    /**
     * Always one of the five page constants. The show helpers set it only after the view call, so
     * it names the page last drawn.
     */
    private var mCurrentPage: Int = BOOT_PAGE

    private val mDestroyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only senders holding the private permission reach this receiver, and the filter
            // admits just this one action.
            if (ACTION_APP_DESTROY == intent?.action) {
                VrLogger.info(TAG, "Display destroy, finish activity.")
                mView.getActivity().finish()
            }
        }
    }

    init {
        // Registration happens here and is undone only in destroy(). Skipping destroy() leaks the
        // receiver along with the Activity.
        registerReceiver()
        mView.showFirstPage()
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(ACTION_APP_DESTROY)
        }
        mView.getActivity()
            .registerReceiver(mDestroyReceiver, intentFilter, RECEIVE_VR_VIRTUAL_SCREEN_PERMISSION, null)
    }

    override fun moveToBack() {
        val intent = Intent(ACTION_USER_GUIDE_DESTROY)
        // Only receivers holding the private permission get this broadcast.
        mView.getActivity().sendBroadcast(intent, RECEIVE_VR_VIRTUAL_SCREEN_PERMISSION)
    }

    override fun destroy() {
        unregisterReceiver()
    }

    private fun unregisterReceiver() {
        mView.getActivity().unregisterReceiver(mDestroyReceiver)
    }

    override fun clickPrevious() {
        when (mCurrentPage) {
            DISPLAY_OPERATION_PAGE -> showBootPage()
            SLIDE_OPERATION_PAGE -> showDisplayOperationPage()
            DISPLAY_EDIT_PAGE -> showSlideOperationPage()
            QUIT_PAGE -> quitPageClickPrevious()
            else -> VrLogger.warn(TAG, "Error current page $mCurrentPage in clickPrevious()")
        }
    }

    override fun clickNext() {
        when (mCurrentPage) {
            BOOT_PAGE -> showDisplayOperationPage()
            DISPLAY_OPERATION_PAGE -> showSlideOperationPage()
            // Without multi-display support the display edit page is skipped, so page 3 leads
            // straight to the quit page.
            SLIDE_OPERATION_PAGE -> slidePageClickNext()
            DISPLAY_EDIT_PAGE -> showGuideQuitPage()
            // On the last page, Next closes the guide instead of moving on.
            QUIT_PAGE -> mView.getActivity().finish()
            else -> VrLogger.warn(TAG, "Error current page $mCurrentPage in clickNext()")
        }
    }

    private fun quitPageClickPrevious() {
        // This mirrors slidePageClickNext() so that Previous retraces the same path Next took.
        if (FeatureManager.getInstance().isEmuiSupported) {
            showDisplayEditPage()
        } else {
            showSlideOperationPage()
        }
    }

    private fun slidePageClickNext() {
        if (FeatureManager.getInstance().isEmuiSupported) {
            showDisplayEditPage()
        } else {
            showGuideQuitPage()
        }
    }

    override fun onViewConfigChanged(newConfig: Configuration) {
        when (mCurrentPage) {
            // The view is redrawn without changing mCurrentPage, so the user stays on the same
            // page after a configuration change.
            BOOT_PAGE -> {
                mView.showFirstPage()
            }
            DISPLAY_OPERATION_PAGE -> {
                mView.showSecondPage()
            }
            SLIDE_OPERATION_PAGE -> {
                mView.showThirdPage()
            }
            DISPLAY_EDIT_PAGE -> {
                mView.showFourthPage()
            }
            QUIT_PAGE -> {
                mView.showFinalPage()
            }
            else -> VrLogger.warn(TAG, "Error current page $mCurrentPage in onViewConfigChanged()")
        }
    }

    private fun showBootPage() {
        mView.showFirstPage()
        mCurrentPage = BOOT_PAGE
    }

    private fun showDisplayOperationPage() {
        mView.showSecondPage()
        mCurrentPage = DISPLAY_OPERATION_PAGE
    }

    private fun showSlideOperationPage() {
        mView.showThirdPage()
        mCurrentPage = SLIDE_OPERATION_PAGE
    }

    private fun showDisplayEditPage() {
        mView.showFourthPage()
        mCurrentPage = DISPLAY_EDIT_PAGE
    }

    private fun showGuideQuitPage() {
        mView.showFinalPage()
        mCurrentPage = QUIT_PAGE
    }

    companion object {
        private const val TAG = "UserGuidePresenter"
        /**
         * Pages are numbered 1 to 5 in the order Next visits them.
         */
        private const val BOOT_PAGE = 1
        private const val DISPLAY_OPERATION_PAGE = 2
        private const val SLIDE_OPERATION_PAGE = 3
        private const val DISPLAY_EDIT_PAGE = 4
        private const val QUIT_PAGE = 5
        private const val ACTION_APP_DESTROY = "action_app_destroy"
        private const val ACTION_USER_GUIDE_DESTROY = "action_user_guide_destroy"
        private const val RECEIVE_VR_VIRTUAL_SCREEN_PERMISSION = "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST"
    }
}
