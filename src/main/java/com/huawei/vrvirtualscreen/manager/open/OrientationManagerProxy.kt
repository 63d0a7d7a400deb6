package com.huawei.vrvirtualscreen.manager.open

/**
 * Forwards every member to the wrapped manager via Kotlin delegation.
 */
class OrientationManagerProxy(manager: OrientationManager) : OrientationManager by manager
