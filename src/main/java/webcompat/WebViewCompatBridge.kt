/*
 * Loads the WebView glue class by name on first use, then lazily reads its supported feature names
 * and wraps its converter handler in a proxy of the converter interface, held by one shared
 * bridge.
 */
package webcompat

import boundary.BoundaryCasts
import java.lang.reflect.InvocationHandler
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

class WebViewCompatBridge(val boundary: Any?) {
    companion object {
        // The glue comes with the installed WebView package, so it is only reached at run time.
        private val glue: Class<*> by lazy { Class.forName("org.chromium.support_lib_glue.WebViewGlue") }

        val features: List<String> by lazy {
            (glue.getMethod("getSupportedFeatures").invoke(null) as Array<*>).map { it as String }
        }

        val converter: WebViewCompatBridge by lazy {
            val handler = glue.getMethod("getWebkitToCompatConverter").invoke(null) as InvocationHandler
            WebViewCompatBridge(BoundaryCasts.castTo(WebkitToCompatConverterBoundaryInterface::class.java, handler))
        }
    }
}
