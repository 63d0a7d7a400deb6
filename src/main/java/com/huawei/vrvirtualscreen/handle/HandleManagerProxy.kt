package com.huawei.vrvirtualscreen.handle

import com.huawei.vrvirtualscreen.handle.open.HandleManager

/**
 * 只暴露HandleManager接口的代理类，防止使用方访问实现类中的其他方法
 */
class HandleManagerProxy(handleManager: HandleManager) :
        HandleManager by handleManager
