// Stand-in for the engine that runs the calling app's own callbacks: a callback is a function
// registered by name in `callbacks`, which takes the JSON arguments and returns a JSON reply.
package engine

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class CallbackEngine(val context: Context) {
    /** Runs the callback registered under the name, or gives null where none is. */
    fun invokeMethod(name: String, arguments: String): String? = callbacks[name]?.invoke(arguments)

    companion object {
        val callbacks: MutableMap<String, (String) -> String?> = ConcurrentHashMap()
    }
}
