package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryCasts {
    /** Wraps the handler in a proxy of the given interface; a null handler stays null. */
    fun castTo(type: Class<*>, handler: InvocationHandler?): Any? =
        handler?.let { Proxy.newProxyInstance(type.classLoader, arrayOf(type), it) }
}
