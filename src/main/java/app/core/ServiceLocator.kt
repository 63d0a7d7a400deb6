/*
 * Keeps one instance per Class key in a shared map: register replaces any earlier instance for
 * that key, and get returns null when none was registered.
 */
package app.core

import java.util.HashMap

/**
 * 服务定位器
 */
object ServiceLocator {
    private val services = HashMap<Class<*>, Any>()

    /**
     * 获取服务
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(clazz: Class<T>): T? {
        val service = services[clazz] ?: return null
        return service as? T
    }

    /**
     * 注册服务
     */
    @JvmStatic
    fun <T : Any> register(clazz: Class<T>, manager: T) {
        services[clazz] = manager
    }
}
