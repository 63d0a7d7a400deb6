package com.huawei.vrvirtualscreen.camera

import android.opengl.Matrix
import com.huawei.vrbase.data.Matrix4
import com.huawei.vrbase.data.Vector3
import com.huawei.vrvirtualscreen.GlToJniLib
import com.huawei.vrvirtualscreen.camera.open.CameraManager
import com.huawei.vrvirtualscreen.utils.VrLog

/**
 * Create matrix for camera.
 */
class CameraManagerImpl : CameraManager {
    private val mHeadNeckMatrix: Matrix4 = Matrix4().translate(HEAD_NECK_MODEL_VECTOR)
    /**
     * Index 0 is the single centered eye, 1 the left eye and 2 the right eye, each offset by half
     * of EYE_DISTANCE, that is 0.0315.
     */
    private val mEyeMatrixArray: Array<Matrix4> = Array(3) { i ->
        when (i) {
            0 -> createEyeMatrix(Vector3(0f, 0f, 0f))
            1 -> createEyeMatrix(Vector3(-EYE_DISTANCE / 2, 0f, 0f))
            2 -> createEyeMatrix(Vector3(EYE_DISTANCE / 2, 0f, 0f))
            else -> createEyeMatrix(Vector3(0f, 0f, 0f))
        }
    }

    private fun createEyeMatrix(eyePosition: Vector3): Matrix4 {
        val matrixArray = FloatArray(16)

        // init matrix for look
        Matrix.setLookAtM(
                matrixArray, 0,
                eyePosition.x, eyePosition.y, eyePosition.z,
                0f, 0f, -1f,
                0f, 1f, 0f
        )

        val eyeMatrix = Matrix4(matrixArray)

        // correct the view angle according to the helmet type
        var correctAngle = DEFAULT_CORRECT_VIEW_ANGLE

        // Read once when each eye matrix is built, so a helmet change later is not picked up.
        if (GlToJniLib.getHelmetType() == HELMET_TYPE_HALLIDAY) {
            correctAngle += HALLIDAY_CORRECT_VIEW_ANGLE
        }
        // Tilts the view about the x axis: 3 degrees by default, 8 for the Halliday helmet.
        return Matrix4().rotate(-correctAngle, 1f, 0f, 0f) * eyeMatrix
    }

    /**
     * getViewMatrix.
     *
     * @param eye eye mode
     * @param helmetRotation helmet rotate
     *
     * @return matrix for header
     */
    override fun getViewMatrix(eye: Int, helmetRotation: Matrix4): Matrix4 {
        // Any eye index outside 0 to 2 falls back to the centered eye instead of throwing.
        return if (eye in 0..(mEyeMatrixArray.size - 1)) {
            // Applied right to left: eye offset first, then the neck offset, then the helmet
            // rotation, so the eyes turn about the neck.
            helmetRotation * mHeadNeckMatrix * mEyeMatrixArray[eye]
        } else {
            VrLog.w("CameraManager", "Error eye index $eye in getViewMatrix, use single eye instead.")
            helmetRotation * mHeadNeckMatrix * mEyeMatrixArray[0]
        }
    }

    companion object {
        private const val DEFAULT_CORRECT_VIEW_ANGLE = 3f /* less: looking-up */
        private const val HALLIDAY_CORRECT_VIEW_ANGLE = 5f /* less: looking-up */

        // for helmet type id defined in native
        private const val HELMET_TYPE_HALLIDAY = 6

        // eye distance is about 63 mm
        private const val EYE_DISTANCE = 0.063f

        // fake eye depth, negative is forward
        private const val EYE_DEPTH = -0.0805f

        // neck to eye height is about 75 mm
        private const val NECK_EYE_DISTANCE = 0.075f

        /**
         * Puts the eyes 0.075 above and 0.0805 in front of the neck pivot.
         */
        private val HEAD_NECK_MODEL_VECTOR = Vector3(0f, NECK_EYE_DISTANCE, EYE_DEPTH)
    }
}
