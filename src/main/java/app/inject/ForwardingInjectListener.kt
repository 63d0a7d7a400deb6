package app.inject

/**
 * 只暴露InjectListener接口的代理类，防止使用方访问实现类中的其他方法
 */
class ForwardingInjectListener(injectListener: InjectListener) :
        InjectListener by injectListener
