/*
 * Process-wide mutex and current callback config; ResumeRunnable's selector 8 sets config.
 */
package tasks

import channels.CallbackConfig
import kotlinx.coroutines.sync.Mutex

object CallbackState {
    val mutex = Mutex()
    var config: CallbackConfig? = null
}
