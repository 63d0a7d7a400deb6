package com.huawei.vrvirtualscreen.camera.open

import com.huawei.vrbase.data.Matrix4

/**
 * Camera manager interface which provides getting different view matrix
 */
interface CameraManager {

    /**
     * Get single/left/right eye view matrix by helmet rotation matrix
     *
     * @param eye Left, right or single eye view matrix: LEFT_EYE, RIGHT_EYE or SINGLE_EYE
     * @param helmetRotation Helmet rotation matrix
     * @return Eye view matrix
     */
    fun getViewMatrix(eye: Int, helmetRotation: Matrix4): Matrix4

    companion object {
        const val TAG = "CameraManager"
        /**
         * Eye selectors passed as the eye argument of getViewMatrix; SINGLE_EYE is 0, the left and
         * right eyes are 1 and 2.
         */
        const val SINGLE_EYE = 0
        const val LEFT_EYE = 1
        const val RIGHT_EYE = 2
    }
}
