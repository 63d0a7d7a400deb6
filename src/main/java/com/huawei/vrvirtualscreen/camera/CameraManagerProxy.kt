package com.huawei.vrvirtualscreen.camera

import com.huawei.vrvirtualscreen.camera.open.CameraManager

/**
 * camera proxy
 */
class CameraManagerProxy(cameraManager: CameraManager) : CameraManager by cameraManager
