package com.huawei.vrvirtualscreen

import app.log.VrLogger

/**
 * ManagerPool, used to save global single managers.
 */
object ManagerPool {
    private const val TAG = "ManagerPool"
    /**
     * Keyed by class, so putting a second manager of the same class replaces the first; the map is
     * not synchronized.
     */
    private val managerMap = HashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> getManager(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return managerMap[clazz] as? T
    }

    @JvmStatic
    fun <T : Any> putManager(clazz: Class<T>, manager: T) {
        VrLogger.info(TAG, "putManager ${clazz}")
        managerMap[clazz] = manager
    }
}
