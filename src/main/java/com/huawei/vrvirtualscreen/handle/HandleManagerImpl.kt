package com.huawei.vrvirtualscreen.handle

import android.content.Context

import com.huawei.vrbase.data.Matrix4
import com.huawei.vrvirtualscreen.collision.Intersection
import com.huawei.vrvirtualscreen.collision.RectCollision
import com.huawei.vrvirtualscreen.gldrawer.base.GlDrawer
import com.huawei.vrvirtualscreen.handle.drawer.Handle
import com.huawei.vrvirtualscreen.handle.open.HandleDataReceiver
import com.huawei.vrvirtualscreen.handle.open.HandleFocusProvider
import com.huawei.vrvirtualscreen.handle.open.HandleManager
import com.huawei.vrvirtualscreen.handle.open.HandleStateListener
import com.huawei.vrvirtualscreen.handle.presenter.HandleBasePresenter
import com.huawei.vrvirtualscreen.handle.presenter.HandleFocusPresenter
import com.huawei.vrvirtualscreen.handle.presenter.HijackModePresenter

import java.util.function.Consumer

/**
 * Routes handle input to the base, focus and hijack presenters; the handle drawer receives itself
 * as data receiver through this manager.
 */
class HandleManagerImpl(context: Context) : HandleManager, HandleDataReceiver {
    /**
     * The handle is built before the presenters, since each of them takes it in its constructor.
     */
    private val mHandle = Handle(context, this)
    private val mBasePresenter = HandleBasePresenter(this, mHandle)
    private val mFocusPresenter = HandleFocusPresenter(mHandle)
    private val mHijackModePresenter = HijackModePresenter(mHandle)

    override val handleDrawer: GlDrawer
        get() = mHandle

    override fun registerFocusStateListener(listener: Consumer<GlDrawer?>) {
        mFocusPresenter.registerFocusStateListener(listener)
    }

    override fun unregisterFocusStateListener(listener: Consumer<GlDrawer?>) {
        mFocusPresenter.unregisterFocusStateListener(listener)
    }

    override fun enterHijackMode(stateListener: HandleStateListener,
            focusProvider: HandleFocusProvider?) {
        mHijackModePresenter.enterHijackMode(stateListener, focusProvider)
    }

    override fun exitHijackMode() {
        mHijackModePresenter.exitHijackMode()
    }

    /**
     * The base presenter updates liveness first, so the alive check below sees the new state.
     * Hijack mode and focus are exclusive: only one presenter gets each frame, and none when the
     * handle is not alive.
     */
    override fun onNewHandleData(isAlive: Boolean, rotation: Matrix4) {
        mBasePresenter.onNewHandleData(isAlive, rotation)
        if (mBasePresenter.isAlive) {
            if (mHijackModePresenter.isHijacking) {
                mHijackModePresenter.onNewHandleData()
            } else {
                mFocusPresenter.onNewHandleData()
            }
        }
    }

    /**
     * Collision results go only to the focus presenter, even while hijacking.
     */
    fun onCollideWithRect(intersection: Intersection?, rect: RectCollision?) {
        mFocusPresenter.onCollideWithRect(intersection, rect)
    }

    /**
     * Both presenters must drop their state on loss, since either may be active.
     */
    fun onHandleLost() {
        mFocusPresenter.onHandleLost()
        mHijackModePresenter.onHandleLost()
    }
}
