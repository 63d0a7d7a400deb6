/*
 * Groups the focus marker, the pointer line and the pad model into one drawable node that also
 * serves as the ray source for collision tests. The node is placed by a fixed translation, and get
 * builds each ray from that position and the current direction. setRotation keeps the direction,
 * the line geometry and the pad rotation in step. Hits reported to onHit are passed on to the
 * facade, and draw turns depth testing off around all children.
 */
package app.handle2

import android.content.Context
import android.opengl.GLES30
import app.collision.Collidable
import app.collision.CollisionResult
import app.collision.Ray
import app.collision.RayHandler
import app.handle.HandleFacade
import app.log.ShaderUtil
import app.log.VectorUtil
import app.render.drawer.GroupDrawer
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3

class HandleManagerNode(context: Context, private val facade: HandleFacade) :
    GroupDrawer(), RayHandler {
    val lineHandle: LineHandle

    private val padHandle: PadHandle

    val focusHandle: FocusHandle

    // where it is
    private var position: Vector3

    // where it points to
    private var direction: Vector3

    init {
        lineHandle = LineHandle(identityMatrix)
        padHandle = PadHandle(context, forward)
        focusHandle = FocusHandle(context)
        // Both start as the shared companion vectors; setRotation replaces the direction reference
        // instead of editing forward.
        position = handleOffset
        direction = forward
        tag = "Handle"
        setZOrder(Int.MAX_VALUE)
        // Starts hidden, so nothing is drawn until a caller shows the node.
        setVisible(false)
        initHandles()
        // Moves the whole group by handleOffset, (0.9, -2.8, 0), the same point get uses as the
        // ray origin.
        applyTranslation()
    }

    private fun initHandles() {
        // Children get ascending z orders, focus lowest and pad highest, and are added in that
        // same order.
        focusHandle.setZOrder(Int.MIN_VALUE)
        lineHandle.setZOrder(0)
        padHandle.setZOrder(Int.MAX_VALUE)
        addChild(focusHandle)
        addChild(lineHandle)
        addChild(padHandle)
    }

    private fun applyTranslation() {
        applyLocalMatrix(Matrix4().translate(Vector3(position)).array)
    }

    /**
     * Get a special ray to show the direction this handle pointing to
     *
     * @return a ray about this handle
     */
    override fun get(): Ray {
        val result = Ray()
        // New Vec3 objects are built for origin and direction, so the returned ray does not share
        // this node's vector objects.
        result.setOrigin(VectorUtil.Vec3(position))
        result.setDirection(VectorUtil.Vec3(direction))
        return result
    }

    override fun onHit(info: CollisionResult?, collidable: Collidable?) {
        facade.attachTo(info, collidable)
    }

    override fun draw(vpMatrixArray: Array<FloatArray>?) {
        ShaderUtil.checkGlError(tag, "drawSelf begin")
        // Children draw with depth testing off, so the marker, line and pad are not hidden by
        // scene geometry; the test is switched back on afterwards regardless of its earlier state.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        super.draw(vpMatrixArray)
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        ShaderUtil.checkGlError(tag, "drawSelf end")
    }

    /**
     * Change direction according to given matrix
     */
    fun setRotation(rotation: Matrix4) {
        // The identity rotation, for example, keeps direction at (0, 0, -1); the line is rebuilt
        // from its template vertices each time, so successive rotations do not stack.
        direction = rotation.times(forward)
        lineHandle.transformVertices(rotation)
        padHandle.applyRotation(rotation)
    }

    companion object {
        val handleOffset = Vector3(0.9f, -2.8f, 0f)
        val forward = Vector3(0f, 0f, -1f)
        val identityMatrix = Matrix4()
    }
}
