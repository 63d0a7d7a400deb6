/*
 * Combines one handle node with three helpers that share it: a state tracker, a selector for
 * collision picking, and a hijacker that hands handle logic to an external listener. The node
 * reports back through onHandleUpdate. That method first refreshes connection and pose, then, only
 * while connected, either applies the hijack or runs collision selection, never both. reset only
 * leaves hijack mode, while stop also clears the selection.
 */
package app.handle

import android.content.Context
import app.collision.CollisionResult
import app.collision.Collidable
import app.handle.control.HandleHijacker
import app.handle.control.HandleManager
import app.handle.control.HandleSelector
import app.handle.listener.HandleController
import app.handle.listener.HandleRotationListener
import app.handle.listener.HandleStateListener
import app.handle.listener.IntersectionSource
import app.handle2.HandleManagerNode
import app.render.drawer.GlDrawer
import com.huawei.vrbase.data.Matrix4
import java.util.function.Consumer

class HandleFacade(context: Context) : HandleController, HandleRotationListener {

    // 手柄节点
    private val handle = HandleManagerNode(context, this)

    // 跟踪手柄连接状态与姿态
    private val stateTracker = HandleManager(this, handle)

    /**
     * Picks the collidable the handle points at; its listeners receive the selected drawer, which
     * may be null.
     */
    private val selector = HandleSelector(handle)

    // 手柄劫持状态
    private val hijacker = HandleHijacker(handle)

    override fun addListener(listener: Consumer<GlDrawer?>) {
        selector.addListener(listener)
    }

    /**
     * 获取当前手柄节点
     */
    override val current: GlDrawer
        get() = handle

    fun stop() {
        selector.reset()
        // exitIfActive skips leaving hijack mode when it was never entered, unlike reset, which
        // calls exit every time.
        hijacker.exitIfActive()
    }

    /**
     * 劫持手柄，由状态监听器处理手柄逻辑。
     *
     * @param stateListener 劫持手柄时的状态回调
     * @param source 劫持手柄时的可选回调
     */
    override fun hijack(stateListener: HandleStateListener, source: IntersectionSource?) {
        hijacker.enter(stateListener, source)
    }

    override fun reset() {
        hijacker.exit()
    }

    // 选中碰撞命中的元件
    fun attachTo(result: CollisionResult?, collidable: Collidable?) {
        selector.select(result, collidable)
    }

    /**
     * 手柄状态更新时调用。
     */
    override fun onHandleUpdate(isConnected: Boolean, rotation: Matrix4) {
        stateTracker.onHandleUpdate(isConnected, rotation)

        // 仅仅处理手柄连接时
        if (!stateTracker.isConnected()) return

        if (hijacker.isActive()) {
            hijacker.applyHijack()
        } else {
            selector.computeCollision()
        }
    }
}
